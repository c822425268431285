package com.brivitec.brivitec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.ui.LoginUsernameActivity;
import com.brivitec.brivitec.ui.MainTabActivity;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.utils.LoginUtil;
import com.brivitec.brivitec.utils.PreferencesManager;

/**
 * One page of the guide. loadImage and showNextBtn must be called before onCreateView, which reads
 * the stored URL and flag only at that moment.
 */
public class GuideFragment extends Fragment
{
	private String imageUrl;
	private SYNCImageView imageView;
	private boolean isShowNext = false;
	private View nextBtn;

	/** 加載圖片 */
	public void loadImage(String url)
	{
		imageUrl = url;
	}
	
	/** 顯示下一步按鈕 */
	public void showNextBtn()
	{
		isShowNext = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guide, null);
		imageView = (SYNCImageView) view.findViewById(R.id.guide_item_img);
		imageView.loadImageFromURL(imageUrl);
		nextBtn = view.findViewById(R.id.guide_to_main_btn);
		// The button is only ever made visible here. Its starting visibility comes from the
		// layout.
		if (isShowNext) {
			nextBtn.setVisibility(View.VISIBLE);
		}
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginInfo info = LoginUtil.getLoginInfo(getActivity());
				UserDBManager dbManager = new UserDBManager(getActivity());
				DUserInfo duserInfo = dbManager.getUser();
				// Missing login info, no stored user, or a user with an empty pet list all go to
				// the login screen. The guide flag is cleared first so the guide is not shown
				// again.
				if (info == null || duserInfo == null || duserInfo.getPets().size() == 0) {
					PreferencesManager.getInstance(getActivity()).setIsShowGuideView(false);
					getActivity().finish();
					Intent intent = new Intent(getActivity(),LoginUsernameActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.anim_right_in,R.anim.anim_left_out);
				}else{
					jumpToMain();
					DianzhuangApplication.setLoginInfo(info);
				}
			}
		});
		return view;
	}

	/** 顯示進入主頁按鈕 */
	public void showJumpToMainBtn()
	{
		nextBtn.setVisibility(View.VISIBLE);
	}
	
	/** 跳入主頁 */
	private void jumpToMain()
	{
		Intent intent = new Intent(getActivity(), MainTabActivity.class);
		startActivity(intent);
		getActivity().finish();
	}
}
