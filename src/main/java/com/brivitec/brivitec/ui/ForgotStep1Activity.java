/*
 * First step of password recovery: requests a verification code for a phone number. Tapping next
 * with an empty number shows a toast and stops. Otherwise getPasswordVerifyCode runs while a
 * progress dialog is shown. A code of 200 opens ForgotStep2Activity with the number under its
 * INTENT_PHONE key. Any other code shows the server's message and clears the field, and a missing
 * result shows the network error.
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

public class ForgotStep1Activity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_code);

        phoneEdt = (EditText) findViewById(R.id.forget_phone_edt);

        findViewById(R.id.top_bar_next_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_bar_next_btn:
            // Declared final so that the callback can pass the number on to the next screen.
            final String phone = phoneEdt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast("号码不能为空~");
                return;
            }
            showProgressDialog("正在获取验证码...");

            NetworkController.getPasswordVerifyCode(this, phone, new ITaskFinishListener() {
                @Override
                public void onTaskFinished(TaskResult taskResult) {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse response = (BaseResponse) taskResult.retObj;
                        if (response.getCode() != 200) {
                            showToast(response.getMsg());
                            // Clearing the field makes the user type the number again after a
                            // rejection.
                            phoneEdt.setText("");
                        } else {
                            Intent starter = new Intent(ForgotStep1Activity.this, ForgotStep2Activity.class);
                            starter.putExtra(ForgotStep2Activity.INTENT_PHONE, phone);
                            // With CLEAR_TOP, if step 2 is already in the task, the activities
                            // above it are closed rather than stacking another copy on top.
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
