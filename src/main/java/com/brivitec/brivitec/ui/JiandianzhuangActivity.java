/*
 * Shows the activity_shezhi layout under the top bar that initTopBar sets up; onCreate sets the
 * content once, while onStart calls initView each time the activity becomes visible.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;

import com.brivitec.brivitec.R;

/**
 * 建立店铺页面
 * 
 */
public class JiandianzhuangActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		initTopBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
