/*
 * Second registration step: checks the SMS code, nickname and matching passwords, sends them with
 * the phone number from the intent, and on code 200 stores login and user details and closes. The
 * resend link starts a once-per-second countdown on a daemon Timer thread and asks for a fresh
 * code. The shared time field both blocks new requests and drives the label, which is redrawn
 * through a Handler because Timer tasks run off the UI thread. onDestroy stops the Timer.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.model.LoginResponse;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.utils.LoginUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册：填写验证码、昵称和密码
 * 
 */
public class RegisterVerifyActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * handleMessage does not read the message, so any message redraws the label.
	 */
	private static final int HANDLER_TIMER = 100;
	
	public static final String INTENT_PHONE = "intent_phone";
	
	private EditText pwdEdt;
	
	private EditText verifyCodeEdt;
	
	private EditText pwdVerifyEdt;
	
	private TextView resendTxt;
	
	private static final int MAX_RESEND_TIME = 120;//120s后发送
	
	/**
	 * Seconds left in the resend countdown, written on the Timer thread and read on the UI thread;
	 * it starts at 0, so the first tap is allowed.
	 */
	private int time;
	
	private TextView phoneHint;
	
	private EditText nicknameEdt;

	
	private Timer timer;
	
	private String phone;
	
	/**
	 * Built during construction, so it is bound to the UI thread and may touch resendTxt; after
	 * the first tick it shows 重新发送(119).
	 */
	private Handler handler   = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			resendTxt.setText("重新发送(" + time  + ")");
			return true;
		}
	}); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_verify);
		
		phone = getIntent().getStringExtra(INTENT_PHONE);
		verifyCodeEdt = (EditText) findViewById(R.id.register_verify_code_edt);
		pwdEdt = (EditText) findViewById(R.id.register_verify_pwd_edt);
		nicknameEdt = (EditText) findViewById(R.id.nickname);
		pwdVerifyEdt = (EditText) findViewById(R.id.register_verify_pwd_verify_edt);
		resendTxt = (TextView) findViewById(R.id.register_verify_resend);
		phoneHint = (TextView) findViewById(R.id.register_verify_hint_txt);
		
		// The phone extra must be present and at least four characters long, or this throws; only
		// its last four characters follow the fixed mask.
		int length = phone.length();
		phoneHint.setText("验证码已经发送至：*******" + phone.substring(length - 4, length));
		
		
		resendTxt.setOnClickListener(this);
		findViewById(R.id.top_bar_next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_next_btn:
			doRegister();
			break;
		case R.id.register_verify_resend:// 发送验证码
			reSendVerifyCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注册
	 */
	private void doRegister(){
		// 校验验证码是否已填写
		String verifyCode = verifyCodeEdt.getText().toString();
		// Checks run in form order and stop at the first failure, so one toast shows per tap; text
		// is not trimmed, so spaces count as filled.
		if (TextUtils.isEmpty(verifyCode)) {
			showToast("请输入短信验证码~");
			return;
		}
		String nickname=nicknameEdt.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			showToast("请输入您的昵称");
			return;
		}
		
		// 校验密码是否已经填写
		String pwd = pwdEdt.getText().toString();
		if(TextUtils.isEmpty(pwd)){
			showToast("请输入密码~");
			return;
		}
		
		// 校验重复密码是否已经填写
		String pwdVerify = pwdVerifyEdt.getText().toString();
		if(TextUtils.isEmpty(pwdVerify)){
			showToast("请再次输入你的密码~");
			return;
		}
		
		// 校验重复密码是否与密码是否一致
		if(!pwd.equals(pwdVerify)){
			showToast("两次密码输入不一样~");
			return;
		}
		
		// 提交
		showProgressDialog("数据提交中，请稍后 ...");
		
		// The dialog is dismissed first in the callback so every outcome, including a null result,
		// removes it.
		NetworkController.doRegister(this, phone, verifyCode, pwd,nickname,
				new ITaskFinishListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				dismissProgressDialog();
				
				if (result == null || result.retObj == null) {
					showToast(R.string.network_error);
					return;
				}
				
				LoginResponse loginResponse = (LoginResponse)result.retObj;

				
				// 200 means success; any other code shows the server's message instead.
				if(loginResponse.getCode()==200){// 注册成功
					// 保存登录信息
					LoginInfo loginInfo = new LoginInfo();
					// The saved login info holds type 100 and the phone number as its nick name.
					loginInfo.setLoginType(100);
					loginInfo.setNickName(phone);
					LoginUtil.saveLoginInfo(loginInfo);
					DianzhuangApplication.setLoginInfo(loginInfo);
					DUserInfo userInfo=loginResponse.getdUserInfo();
					// The user record from the response goes into the local database and is also
					// kept on the application.
					new UserDBManager(RegisterVerifyActivity.this).addUserInof(userInfo);
					DianzhuangApplication.setdUserInfo(userInfo);
					DianzhuangApplication.setLoginInfo(loginInfo);
					showToast("注册成功，请登录");
					finish();
				}else{
					showToast(loginResponse.getMsg());
				}
			}
		});
	}
	
	/**
	 * 发送短信验证码
	 */
	private void reSendVerifyCode(){
		// While a countdown runs time is positive and taps are ignored; once it has dropped to 0
		// or below, a new code can be requested.
		if(time>0)
			return;
		
		//开始倒计时，已取消的任务不能再次调度，每次新建
		timerTask = createTimerTask();
		// A tick lowers the count from 120 and redraws until 0 is shown. The next tick reaches -1
		// and cancels, which lets a later tap start again. The count is set before the first tick
		// can run.
		time = MAX_RESEND_TIME;
		// A new daemon Timer is made per countdown, so its thread never keeps the process alive;
		// the previous countdown's Timer is stopped first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		timer.schedule(timerTask, 0, 1000);
		
		// The request goes out after the countdown starts, so a failed request still blocks
		// resending until the count runs out.
		showProgressDialog("正在获取验证码 ...");
		
		NetworkController.getVerifyCode(this, phone, new ITaskFinishListener() {
			
			@Override
			public void onTaskFinished(TaskResult result) {
				dismissProgressDialog();
				
				if (result == null || result.retObj == null) {
					showToast(R.string.network_error);
					return;
				}
				
				BaseResponse response = (BaseResponse)result.retObj;
				if (response.getCode() != 200) {// 获取验证码 出错
					showToast(response.getMsg());
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown thread so no ticks reach the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Gives a task before any resend; run reads this field, so after reassignment a tick cancels
	 * the task that is currently scheduled.
	 */
	private TimerTask  timerTask  = createTimerTask();
	
	/** 倒计时任务，每秒刷新重新发送按钮 */
	private TimerTask createTimerTask() {
		return new TimerTask() {
			
			@Override
			public void run() {
				time--;
				if(time<0){
					timerTask.cancel();
					return;
				}
				// Posting instead of setting text here keeps view access on the UI thread.
				handler.sendEmptyMessage(HANDLER_TIMER);
			}
		};
	}
}
