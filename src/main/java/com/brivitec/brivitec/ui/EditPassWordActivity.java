/*
 * Lets a logged-in user set a new password. onStart binds the submit button and the two fields. On
 * submit, the entries are checked locally, and then both are sent with the current user's id
 * through NetworkController while a progress dialog is shown. A response code of 200 shows the
 * server's message and closes the screen. Any other code shows the message and leaves the screen
 * open, and a missing result shows the network error.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

/**
 * 修改密码
 */
public class EditPassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText password;
	private EditText repassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaimima);
		initTopBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs on every onStart, the fields and the listener are bound again each
		// time the screen comes back into view.
		initView();
	}

	private void initView() {
		findViewById(R.id.tijiaoanniu).setOnClickListener(this);
		password = (EditText) findViewById(R.id.mima);
		repassword = (EditText) findViewById(R.id.chongfumima);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tijiaoanniu: //提交
			if (password.getText().toString().equals("")){
				showToast("新密码不能为空！");
			}else if (!password.getText().toString().equals(repassword.getText().toString())){
				showToast("两次输入密码不一致！");
			}else{
				String userid = DianzhuangApplication.getdUserInfo().getUid();
				showProgressDialog("请稍后...");
				// Both entries are sent, even though they have just been checked to be equal.
				NetworkController.Editpasword(this, userid, password.getText().toString(), repassword.getText().toString(), new ITaskFinishListener() {
					@Override
					public void onTaskFinished(TaskResult taskResult) {
						dismissProgressDialog();
						if (taskResult != null && taskResult.retObj != null) {
							BaseResponse response = (BaseResponse) taskResult.retObj;
							if (response.getCode() != 200) {
								showToast(response.getMsg());
							} else {
								showToast(response.getMsg());
								EditPassWordActivity.this.finish();
							}

						} else {
							showToast(R.string.network_error);
						}
					}
				});
			}
				break;
		}
	}
}
