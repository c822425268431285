/*
 * Shows the first pet in the signed-in user's pet list. Every onStart reads that pet again from
 * the application's user info and binds the views again, so changes show on return. The edit
 * button opens ModifyPetInfoActivity without finishing this screen, so going back lands here
 * again.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.VarietyDBManager;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.utils.TimeUtils;

// 宠物详细资料
public class MyPetDetailActivity extends BaseActivity {

	private SYNCImageView headImg;
	private TextView nameTxt, ageTxt, genderTxt, kindTxt, signatureTxt;
	private ImageView genderImg;
	private Pet pet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pet);
		initTopBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The user info must hold at least one pet; the pet at index 0 is always the one shown.
		pet = DianzhuangApplication.getdUserInfo().getPets().get(0);
		initView();
	}

	private void initView() {
		headImg = (SYNCImageView) findViewById(R.id.my_pet_head_img);
		nameTxt = (TextView) findViewById(R.id.my_pet_name_txt);
		ageTxt = (TextView) findViewById(R.id.my_pet_age_txt);
		genderTxt = (TextView) findViewById(R.id.my_pet_gender_txt);
		kindTxt = (TextView) findViewById(R.id.my_pet_kind_txt);
		signatureTxt = (TextView) findViewById(R.id.my_pet_signature_txt);
		genderImg = (ImageView) findViewById(R.id.my_pet_gender_img);
		findViewById(R.id.top_bar_edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyPetDetailActivity.this,ModifyPetInfoActivity.class));
			}
		});

		headImg.loadImageFromURL(pet.getProfile_url());
		nameTxt.setText(pet.getName());
		// The age text uses the years value with 岁 when it is non-zero; otherwise it falls back to
		// TimeUtils.getMonth with 个月.
		int age = TimeUtils.getAge(pet.getBirthday());
		if (age != 0){
			ageTxt.setText(age + "岁");
		} else {
						int ageMonth = TimeUtils.getMonth(pet.getBirthday());
			ageTxt.setText(ageMonth + "个月");
		}
		// Any gender other than "male", null included, is shown as 母.
		if("male".equals(pet.getGender())) {
			genderTxt.setText("公");
			genderImg.setImageResource(R.drawable.nearby_sexicon_male);
		} else {
			genderTxt.setText("母");
			genderImg.setImageResource(R.drawable.nearby_sexicon_female);
		}
		// The pet's kind is turned into a display name through a new VarietyDBManager each time
		// the views are bound.
		kindTxt.setText(new VarietyDBManager(this).getVarietyNameById(pet.getKind()));
		signatureTxt.setText(pet.getSignature());
	}

	
}
