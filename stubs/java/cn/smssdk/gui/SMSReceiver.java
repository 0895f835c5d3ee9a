// Stand-in for SMSSDK's SMS receiver (cn.smssdk.gui.SMSReceiver): only its listener type, as no
// code is ever sent.
package cn.smssdk.gui;

public class SMSReceiver {
	public interface SMSVerifyCodeListener {
		void receiveVerifyCode(String code);
	}
}
