/*
 * Checks that both fields are non-empty, shows a progress dialog and calls
 * NetworkController.phoneLogin with itself as listener. onTaskFinished then dismisses the dialog
 * and, for a LoginResponse with code 200, saves login state through LoginUtil and
 * DianzhuangApplication, stores the user through UserDBManager, starts the EMChatManager login,
 * and opens either ModifyInfoForRegActivity or MainTabActivity.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.model.LoginResponse;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.utils.LoginUtil;
import com.easemob.chat.EMChatManager;

/**
 * 手机号登录
 */
public class LoginUsernameActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {

	private EditText phoneEdt;
	private EditText pwdEdt;
	/**
	 * Copied at click time and reused in onTaskFinished as the nickname, so edits to the field
	 * after pressing login do not change what is saved.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_username);
		initTopBar();
		phoneEdt = (EditText) findViewById(R.id.login_phone_edt);
		pwdEdt = (EditText) findViewById(R.id.login_pwd_edt);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_btn).setOnClickListener(this);
		findViewById(R.id.login_forgot_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			phone = phoneEdt.getText().toString();
			String pwd = pwdEdt.getText().toString();
			// Only emptiness is checked; whitespace-only input passes and is sent as typed.
			if (phone.length() == 0 || pwd.length() == 0) {
				showToast("请输入手机号和密码");
				return;
			}
			showProgressDialog("正在登录 ...");
			NetworkController.phoneLogin(this, phone, pwd, this);
			break;
		case R.id.login_register_btn:
			startActivity(new Intent(this, RegisterPhoneActivity.class));
			break;
		case R.id.login_forgot_btn:
			startActivity(new Intent(this, ForgotStep1Activity.class));
			break;
		}
	}

	@Override
	public void onTaskFinished(TaskResult result) {
		dismissProgressDialog();
		// Any failed request arrives with a null retObj, so every such failure shows the same
		// network_error toast.
		if (result == null || result.retObj == null) {
			showToast(R.string.network_error);
			return;
		}
		LoginResponse response = (LoginResponse) result.retObj;
		// A non-200 code shows the server's message; showToast skips a null message, so in that
		// case nothing appears.
		if (response.getCode() != 200) {
			showToast(response.getMsg());
			return;
		}
		// 保存登录信息，与注册成功时相同
		LoginInfo loginInfo = new LoginInfo();
		// 100 is the loginType this screen records; the token and expiry fields are never set, so
		// expires_time stays at 0.
		loginInfo.setLoginType(100);
		loginInfo.setNickName(phone);
		LoginUtil.saveLoginInfo(loginInfo);
		DianzhuangApplication.setLoginInfo(loginInfo);
		// A 200 response must carry a DUserInfo, because the chat login and the signature test
		// below both dereference it.
		DUserInfo userInfo = response.getdUserInfo();
		new UserDBManager(this).addUserInof(userInfo);
		DianzhuangApplication.setdUserInfo(userInfo);
		// The chat login gets a null callback, so its outcome is not observed and navigation goes
		// on either way.
		EMChatManager.getInstance().login(userInfo.getIm_username(), userInfo.getJid_pwd(), null);
		// 还没填写个人信息的用户先去填写
		Class<?> next = TextUtils.isEmpty(userInfo.getSignature()) ? ModifyInfoForRegActivity.class : MainTabActivity.class;
		startActivity(new Intent(this, next));
		// finish removes this screen from the back stack; overridePendingTransition right after it
		// sets the slide animation for this switch.
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}
}
