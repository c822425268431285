/*
 * Incoming voice call screen that only displays the caller name from the "username" extra; the
 * hang-up button just finishes the activity and calls no call API.
 */
package com.brivitec.brivitec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitec.brivitec.R;

/**
 * 语音来电：显示来电的用户，挂断即关闭
 */
public class VoiceCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_call);
		((TextView) findViewById(R.id.voice_call_name_txt)).setText(getIntent().getStringExtra("username"));
		findViewById(R.id.voice_call_hangup_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
