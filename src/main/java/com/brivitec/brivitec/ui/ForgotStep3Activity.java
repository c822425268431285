/*
 * Final recovery step: sets a new password for the phone number carried over from the earlier
 * steps. Both password fields must be non-empty. They are not compared here, and both values go to
 * forgotModifyPwd while a progress dialog is shown. A code of 200 opens LoginUsernameActivity. Any
 * other code shows the server's message and leaves the user on this screen, and a missing result
 * shows the network error.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

public class ForgotStep3Activity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_PHONE = "intent_phone";
    private String phone;
    private EditText pwdEdt;
    private EditText pwdVerifyEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_modify);

        phone = getIntent().getStringExtra(INTENT_PHONE);

        pwdEdt = (EditText) findViewById(R.id.forget_pwd_edt);
        pwdVerifyEdt = (EditText) findViewById(R.id.forget_pwd_verify_edt);

        findViewById(R.id.top_bar_next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_bar_next_btn:
            final String pwd = pwdEdt.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请输入新密码~");
                return;
            }
            // The second field is checked only after the first has passed, so at most one toast
            // appears per tap.
            final String pwdVerify = pwdVerifyEdt.getText().toString();
            if (TextUtils.isEmpty(pwdVerify)) {
                showToast("请确认新密码~");
                return;
            }

            showProgressDialog("请稍候...");

            // Both values are sent as typed, and the response code alone decides whether the flow
            // moves on.
            NetworkController.forgotModifyPwd(this, phone, pwd, pwdVerify, new ITaskFinishListener() {
                @Override
                public void onTaskFinished(TaskResult taskResult) {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse response = (BaseResponse) taskResult.retObj;
                        if (response.getCode() != 200) {
                            showToast(response.getMsg());
                        } else {
                            Intent starter = new Intent(ForgotStep3Activity.this, LoginUsernameActivity.class);
                            // With CLEAR_TOP, if the login screen is already in the task, the
                            // recovery screens above it are closed rather than left on the back
                            // stack.
                            starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(starter);
                            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                        }
                    } else {
                        showToast(R.string.network_error);
                    }
                }
            });
            break;
        }
    }
}
