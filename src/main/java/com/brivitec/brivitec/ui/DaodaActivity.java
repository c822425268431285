/*
 * Sends feedback on one Dianzhuang received as the serializable "dianzhuang" extra. The user picks
 * one of two radio options, types text and taps submit. dotijiao() maps the checked radio to
 * action "1" or "2" and refuses empty text. It then sends the user id, the item's id, the action,
 * the current location and the text through NetworkController.Dianzhuangfankui while a progress
 * dialog shows. A response code of 200 shows the server message and closes the screen; any other
 * code only shows the message.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

public class DaodaActivity extends BaseActivity implements View.OnClickListener {
	private Dianzhuang dianzhuang;
	private RadioButton radioButton1,radioButton2;
	private TextView tijiaoxinxi;
	private EditText editText;

	private String action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daoda);
		// The item is read once here, and dotijiao() later sends its id.
		dianzhuang = (Dianzhuang)getIntent().getSerializableExtra("dianzhuang");
		initTopBar();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	private void initView() {
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		tijiaoxinxi = ( TextView)findViewById(R.id.tijiaoxinxi);
		tijiaoxinxi.setOnClickListener(this);
		editText= (EditText)findViewById(R.id.editText);
		// "1" stays in effect if neither radio button is checked at submit time.
		action="1";

    }
	
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tijiaoxinxi:
			dotijiao();
			break;
		default:
			break;
		}
    }
    private void dotijiao() {

    	if (radioButton1.isChecked()) {
			action="1";
		}else if (radioButton2.isChecked()){
			action="2";
		}
    	// Empty text shows a toast and sends nothing. Text made only of spaces still passes.
    	if (editText.getText().toString().equals("")) {
			showToast("请填写您的评价信息！");
			return;
		}else{
			String beizhu =editText.getText().toString();
			
			showProgressDialog("请稍后...");
			NetworkController.Dianzhuangfankui(this, DianzhuangApplication.getdUserInfo().getUid(), dianzhuang.getId(), 
					action, DianzhuangApplication.sLocation, beizhu, new ITaskFinishListener() {
						
						@Override
						public void onTaskFinished(TaskResult taskResult) {
							// The dialog is closed before the result is checked, so it also closes
							// when the request fails. A null result or retObj then shows nothing
							// more.
							dismissProgressDialog();
							if (taskResult != null&&taskResult.retObj!=null) {
								BaseResponse baseResponse =	(BaseResponse)taskResult.retObj;
								// Only code 200 closes the screen. Other codes keep the input in
								// place so the user can submit again.
								if(baseResponse.getCode() == 200){
									showToast(baseResponse.getMsg());
									finish();
								}else{
									showToast(baseResponse.getMsg());
								}
							}
						}
					});
    	
		}
	}
}
