/*
 * Shows the user's own posts layout with the common top bar; initView, called on every onStart,
 * and the click handler have empty bodies, so no view is bound.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;

import com.brivitec.brivitec.R;

// 我的动态
public class MyDongtaiActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodedongtai_list);
		initTopBar();
		

	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// 初始化组件
		initView();
	}

	private void initView() {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		

		}
	}

	

}
