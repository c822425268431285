/*
 * Reads a phone number, checks that it is non-empty and passes CommonUtils.isMobileNO, then asks
 * the server for a verification code. When the response code is 200, it opens
 * RegisterVerifyActivity with the number and closes itself; otherwise it shows the server's
 * message.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.utils.CommonUtils;

/**
 * 手机号码输入界面
 */
public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdt;
    /**
     * Kept in a field so the callback forwards the number that was actually requested.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_telphone);
        findViewById(R.id.top_bar_next_btn).setOnClickListener(this);
        phoneEdt = (EditText) findViewById(R.id.register_phone_edt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_next_btn:
                getVerifyCode();
                break;
        }
    }

    private void getVerifyCode() {
        phone = phoneEdt.getText().toString();
        if (phone == null || phone.length() == 0) {
            showToast("请输入您的手机号");
            return;
        }
        if (!CommonUtils.isMobileNO(phone)) {
            showToast("手机号码格式不正确");
            // A badly formatted number is cleared, so the user must retype it.
            phoneEdt.setText("");
            return;
        }

        // The callback dismisses this dialog before it checks anything.
        showProgressDialog("正在获取验证码 ...");
        NetworkController.getVerifyCode(this, phone, new ITaskFinishListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                dismissProgressDialog();
                // A null result or a missing response object counts as a network error.
                if (taskResult == null || taskResult.retObj == null) {
                    showToast(R.string.network_error);
                    return;
                }
                BaseResponse response = (BaseResponse) taskResult.retObj;
                if (response.getCode() != 200) {
                    showToast(response.getMsg());
                } else {
                    Intent intent = new Intent(RegisterPhoneActivity.this, RegisterVerifyActivity.class);
                    intent.putExtra(RegisterVerifyActivity.INTENT_PHONE, phone);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack.
                    // overridePendingTransition, called right after, sets the slide animation for
                    // the switch.
                    finish();
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                }
            }
        });
    }
}
