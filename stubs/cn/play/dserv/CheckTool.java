// Stand-in for the telecom game SDK's exit dialog and more-games page (not in this project).
package cn.play.dserv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class CheckTool {
	public static void exit(Activity activity, final ExitCallBack callBack) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callBack.exit())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callBack.cancel())
				.show();
	}

	public static void more(Activity activity) {
		// no store is reached here: the address is this stand-in's own
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/moregames")));
	}
}
