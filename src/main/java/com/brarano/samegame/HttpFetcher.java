/*
 * Downloads the body at a URL through HttpURLConnection, copying 8 KB chunks into memory until end
 * of stream and decoding them as UTF-8; the connection is disconnected even when reading throws.
 */
package com.brarano.samegame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpFetcher {
	static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] readBuffer = new byte[8192];
			int n;
			while ((n = is.read(readBuffer)) != -1) {
				body.write(readBuffer, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
