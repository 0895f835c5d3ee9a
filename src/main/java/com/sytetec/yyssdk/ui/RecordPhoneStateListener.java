package com.sytetec.yyssdk.ui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A ringing or active call pauses the recording and the listening; the end of the call resumes
 * neither.
 */
class RecordPhoneStateListener extends PhoneStateListener {
	private final YYSSDKRecord owner;

	RecordPhoneStateListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state != TelephonyManager.CALL_STATE_IDLE) {
			if (owner.mState == YYSSDKRecord.STATE.RECORD) {
				owner.stop();
			}
			if (owner.mAudioPlayer != null && owner.mAudioPlayer.isPlay()) {
				owner.record_stop();
			}
		}
	}
}
