/*
 * Hosts three lazily created fragments for the first three tabs and a plain view for the fourth.
 * selectTab hides every created fragment, adds or shows the chosen one, toggles mineView and marks
 * the chosen tab selected. The fourth tab's rows are built from MINE_TITLES, tagged with their
 * positions, and share onClick with the tab buttons, which tells them apart by tag. A
 * VoiceCallReceiver is registered in onCreate and unregistered in onDestroy.
 */
package com.brivitec.brivitec.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.receiver.VoiceCallReceiver;
import com.brivitec.brivitec.ui.fragment.IndexFragment;
import com.brivitec.brivitec.ui.fragment.MapFragment;
import com.brivitec.brivitec.ui.fragment.MessageFragment;
import com.brivitec.brivitec.utils.LoginUtil;
import com.easemob.chat.EMChatManager;

/**
 * 主界面：首页、地图、消息、我的 四个标签
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A tab's position here is its index in fragments and in selectTab, so position 3 is the tab
	 * with no fragment.
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_index, R.id.main_tab_map, R.id.main_tab_message, R.id.main_tab_mine };
	/** “我的”页里的各项，与 MINE_SCREENS 一一对应，最后一项为退出登录 */
	private static final int[] MINE_TITLES = { R.string.title_my_info_detail, R.string.title_my_pet_detail,
			R.string.title_my_info_edit, R.string.title_wodeche, R.string.title_my_active_list, R.string.title_my_dongtai,
			R.string.title_publish, R.string.title_my_yuyue, R.string.title_my_shoudao_yuyue, R.string.title_shoucang,
			R.string.title_jiandianzhuang, R.string.title_edit_password, R.string.title_shezhi, R.string.logout };
	/**
	 * Holds one entry fewer than MINE_TITLES, 13 screens for 14 titles, so the last row's index 13
	 * falls past this array and onClick treats it as logout.
	 */
	private static final Class<?>[] MINE_SCREENS = { MyInfoDetailActivity.class, MyPetDetailActivity.class,
			MyInfoEditActivity.class, WodecheActivity.class, MyActiveListActivity.class, MyDongtaiActivity.class,
			PublishActivity.class, MyyueyueActivity.class, MyShoudaoyueyueActivity.class, ShoucangActivity.class,
			JiandianzhuangActivity.class, EditPassWordActivity.class, ShezhiActivity.class };

	/**
	 * One slot for each of the first three tabs; a slot stays null until its tab is first
	 * selected, after which the same instance is hidden and shown.
	 */
	private final Fragment[] fragments = new Fragment[3];
	private View mineView;
	private VoiceCallReceiver voiceCallReceiver = new VoiceCallReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		mineView = findViewById(R.id.main_mine);
		LinearLayout mineList = (LinearLayout) findViewById(R.id.main_mine_list);
		for (int i = 0; i < MINE_TITLES.length; i++) {
			TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.view_item_mine, mineList, false);
			row.setText(MINE_TITLES[i]);
			// The Integer tag is the row's position, which onClick uses to pick from MINE_SCREENS;
			// a new title needs a screen at the same position unless it is meant to log out.
			row.setTag(i);
			row.setOnClickListener(this);
			mineList.addView(row);
		}
		// RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; it is registered
		// for the activity's lifetime and matched by the unregister in onDestroy.
		registerReceiver(voiceCallReceiver,
				new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction()),
				Context.RECEIVER_NOT_EXPORTED);
		// Tab 0 is selected only after the rows and receiver are set up, so the index fragment is
		// the first one added.
		selectTab(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(voiceCallReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any view tagged with an Integer is treated as a row of the list.
		if (v.getTag() instanceof Integer) {
			int index = (Integer) v.getTag();
			if (index < MINE_SCREENS.length) {
				startActivity(new Intent(this, MINE_SCREENS[index]));
			} else {
				// Reached for the logout row, index 13; logout is called with true, then this
				// activity finishes.
				LoginUtil.logout(this, true);
				finish();
			}
			return;
		}
		// Finds the tab position by matching the clicked id against TAB_IDS; an id that matches
		// nothing changes nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	/**
	 * Builds one transaction per call: hide all existing fragments, then add or show the chosen
	 * one; for index 3 nothing is added or shown, so only mineView is visible.
	 */
	private void selectTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		if (index < fragments.length) {
			// The first visit creates the fragment and adds it to main_content; later visits only
			// show it, so each fragment keeps its state while hidden.
			if (fragments[index] == null) {
				fragments[index] = index == 0 ? new IndexFragment() : index == 1 ? new MapFragment() : new MessageFragment();
				transaction.add(R.id.main_content, fragments[index]);
			} else {
				transaction.show(fragments[index]);
			}
		}
		// commit schedules the fragment change, while the mineView visibility and tab selection
		// below change at once.
		transaction.commit();
		mineView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}
}
