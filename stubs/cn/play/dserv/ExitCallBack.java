// Stand-in for the telecom game SDK's exit callback (not in this project).
package cn.play.dserv;

public interface ExitCallBack {
	void cancel();

	void exit();
}
