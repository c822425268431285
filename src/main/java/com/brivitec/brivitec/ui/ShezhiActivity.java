/*
 * Sets up the activity_shezhi layout and the shared top bar in onCreate, and calls initView again
 * on every onStart.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;

import com.brivitec.brivitec.R;

public class ShezhiActivity extends BaseActivity implements View.OnClickListener{
	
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
	
	private void initView(){
		
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
