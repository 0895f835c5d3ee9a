/*
 * Sends free-text feedback: the right title button checks that the field is not empty, shows a
 * loading dialog and posts the text with FeedbackCallback.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

public class Feedback extends BaseActivity implements View.OnClickListener{

	EditText feedbackInput;
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_right:
			if(checkInput()){
				LoadingDialog.show(this);
				String text = feedbackInput.getText().toString();
				ApiClient.getInstance().sendFeedback(text,new FeedbackCallback(this));
			}
			break;
		}
	}
	
	/**
	 * On empty input it shows a toast, focuses the field and returns false. Text made only of
	 * spaces counts as non-empty.
	 */
	boolean checkInput(){
		boolean result = false;
		
		if(TextUtils.isEmpty(feedbackInput.getText().toString())){
			CustomToast.createToast(this, R.string.input_feedback_tips, Toast.LENGTH_SHORT).show();
			feedbackInput.requestFocus();
		}else{
			result = true;
		}
		
		return result;
	}

	boolean loaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedbackInput = (EditText)findViewById(R.id.ed_input);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title, back button and send button are set up only on the first resume.
		if(!loaded){
			loaded = true;
			setTitleText(getString(R.string.title_feedback));
			setBackEnabled(true);
			setRightButton(getString(R.string.btn_send),this);
		}
	}
	
	

}
