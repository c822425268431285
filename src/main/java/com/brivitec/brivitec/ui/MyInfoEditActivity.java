/*
 * Loads the same my-info layout and top bar as the detail screen and reads the application's user
 * info again on each onStart; initView is empty, so none of the view fields are bound and the
 * layout shows its own text.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;

public class MyInfoEditActivity extends BaseActivity {
	private SyncCircleImageView headImg;
	private TextView nameTxt, ageTxt, genderTxt, kindTxt, signatureTxt;
	private ImageView genderImg;
	private DUserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initTopBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		userInfo= DianzhuangApplication.getdUserInfo();
		initView();
	}

	private void initView() {
	}
}
