// Stand-in for SMSSDK (cn.smssdk.SMSSDK): no SMS service stands behind it, so asking for or
// submitting a code ends in each registered handler's afterEvent with RESULT_ERROR and a Throwable
// whose message is the SDK's JSON error ("detail" holds the text to show).
package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		fail(EVENT_GET_VERIFICATION_CODE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		fail(EVENT_SUBMIT_VERIFICATION_CODE);
	}

	private static void fail(int event) {
		Throwable error = new Throwable("{\"status\":-1,\"detail\":\"短信验证服务不可用\"}");
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, RESULT_ERROR, error);
		}
	}
}
