/*
 * Shows the signed-in user's profile without editing. Every onStart reads the application's user
 * info again and binds all views again, so changes saved in ModifyPetInfoActivity show on return.
 * The edit button opens ModifyPetInfoActivity and finishes this screen, so leaving the editor does
 * not come back here.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;

public class MyInfoDetailActivity extends BaseActivity {
	private SyncCircleImageView headImg;
	private TextView nameTxt, ageTxt, genderTxt, kindTxt, signatureTxt,chexingTxt;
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
		headImg = (SyncCircleImageView) findViewById(R.id.my_pet_head_img);
		nameTxt = (TextView) findViewById(R.id.my_pet_name_txt);
		ageTxt = (TextView) findViewById(R.id.my_pet_age_txt);
		genderTxt = (TextView) findViewById(R.id.my_pet_gender_txt);
		kindTxt = (TextView) findViewById(R.id.my_pet_kind_txt);
		// chexingTxt is bound to the same view as ageTxt, and it shows the car model.
		chexingTxt=(TextView) findViewById(R.id.my_pet_age_txt);
		signatureTxt = (TextView) findViewById(R.id.my_pet_signature_txt);
		genderImg = (ImageView) findViewById(R.id.my_pet_gender_img);
		findViewById(R.id.top_bar_edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(	MyInfoDetailActivity.this,ModifyPetInfoActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		headImg.loadImageFromURL(userInfo.getProfile_image_url(),R.drawable.icon_default_store);
		nameTxt.setText(userInfo.getNickname());
		//这里设置性别
		if("male".equals(userInfo.getGender())) {
			genderTxt.setText("男");
			genderImg.setImageResource(R.drawable.nearby_sexicon_male);
		} else {
			genderTxt.setText("女");
			genderImg.setImageResource(R.drawable.nearby_sexicon_female);
		}
		kindTxt.setText(userInfo.getChongdianleixing());
		chexingTxt.setText(userInfo.getChexing());
		// A null or empty signature is replaced by placeholder text.
		if (userInfo.getSignature()!=null && userInfo.getSignature().length() > 0) {
			signatureTxt.setText(userInfo.getSignature());
		}else {
				signatureTxt.setText("暂无签名 ...");
		}
	
	

	}
}
