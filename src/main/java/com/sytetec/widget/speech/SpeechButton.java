package com.sytetec.widget.speech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Hold to speak: pressing starts the speech, releasing finishes it. A speech cancelled while
 * held (the recording could not start, or was stopped elsewhere) finishes without a call.
 */
public class SpeechButton extends Button {

	public interface OnSpeechListener {
		void onSpeechStart();

		void onSpeechFinish();
	}

	OnSpeechListener listener;
	boolean speaking;

	public SpeechButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSpeechListener(OnSpeechListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		speaking = false;
		setPressed(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			speaking = true;
			setPressed(true);
			if (listener != null) {
				listener.onSpeechStart();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (speaking) {
				speaking = false;
				if (listener != null) {
					listener.onSpeechFinish();
				}
			}
			break;
		}
		return true;
	}
}
