/*
 * Second recovery step: sends the code the user typed together with the phone number passed from
 * step 1. The phone number is read once in onCreate. On next, an empty code shows a toast and
 * stops, and otherwise forgotGetVerify runs while a progress dialog is shown. A code of 200 opens
 * ForgotStep3Activity and forwards the phone number. Any other code shows the server's message and
 * keeps the typed code, and a missing result shows the network error.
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

public class ForgotStep2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Step 1 writes the phone number under this key. It has the same string value as
     * ForgotStep3Activity.INTENT_PHONE.
     */
    public static final String INTENT_PHONE = "intent_phone";
    private String phone;
    private EditText codeEdt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_verify);

        codeEdt = (EditText) findViewById(R.id.forgot_verify_code_edt);

        findViewById(R.id.top_bar_next_btn).setOnClickListener(this);

        // This is null if the screen was started without the extra, and it is passed to the
        // request without a check.
        phone = getIntent().getStringExtra(INTENT_PHONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_bar_next_btn:
            final String code = codeEdt.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码~");
                return;
            }

            showProgressDialog("请稍候...");

            NetworkController.forgotGetVerify(this, phone, code, new ITaskFinishListener() {
                @Override
                public void onTaskFinished(TaskResult taskResult) {
                    dismissProgressDialog();
                    if (taskResult != null && taskResult.retObj != null) {
                        BaseResponse response = (BaseResponse) taskResult.retObj;
                        if (response.getCode() != 200) {
                            showToast(response.getMsg());
                        } else {
                            Intent starter = new Intent(ForgotStep2Activity.this, ForgotStep3Activity.class);
                            // The phone number is forwarded so step 3 can send it without asking
                            // the user for it again.
                            starter.putExtra(ForgotStep3Activity.INTENT_PHONE, phone);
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
