/*
 * Shows the user's friend list from a local database cache, going to the network only when the
 * cache is empty or on pull-to-refresh, and filters it locally as the user types. initData reads
 * FriendDBManager and either binds the cached list or calls getDatas, whose
 * NetworkController.getTongxunlu response arrives in onTaskFinished; that callback replaces pets,
 * rebinds the adapter and writes the list back to the database on a background thread. The search
 * watcher copies matching pets into searchResult, and PetsAdapter shows either pets or
 * searchResult. Tapping a row returns the Pet to a calling activity or opens a chat, while tapping
 * the avatar opens the detail screen.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.FriendDBManager;
import com.brivitec.brivitec.model.NearbyResponse;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseActivity implements ITaskFinishListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	public static final int FROM_MESSAGE = 10;
	public static final String INTENT_FROM = "intent_from";
	/**
	 * Extra key under which onItemClick returns the chosen Pet to a caller that started this
	 * screen for a result.
	 */
	public static final String RESULT_DATA = "result_data";
	private XListView listView;
	private PetsAdapter adapter;
	/**
	 * Full friend list and the source for every search, replaced wholesale by the database load or
	 * by each network response.
	 */
	private ArrayList<Pet> pets;
	private View progressbar;
	/**
	 * Only onCreate assigns this, so every request made here asks for page 1.
	 */
	private int page;
	private EditText searchEdt;
	private FriendDBManager dbManager;
	private InputMethodManager inputMethodManager;
	private List<EMGroup> groups;
	private String searchText;
	/**
	 * Reused buffer that is cleared on each search; while a query is active the adapter points at
	 * this same list.
	 */
	private ArrayList<Pet> searchResult = new ArrayList<Pet>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		// initView has to run first because it creates the adapter that initData binds.
		initView();
		initTopBar();
		// Set before initData, which may call getDatas and send this page.
		page = 1;
		initData();

	}

	private void initData() {
		dbManager = new FriendDBManager(this);
		pets = dbManager.getPets();
		// Null or empty cache goes to the network; otherwise the cached friends are shown with no
		// request at all.
		if (pets == null || pets.size() == 0) {
			getDatas();
		} else {
			adapter.setDatas(pets);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always refetches from the server, even when the cache is full.
		getDatas();
	}

	@Override
	public void onLoadMore() {
	}

	private void initView() {
		progressbar = findViewById(R.id.rl_progress);
		listView = (XListView) findViewById(R.id.pet_list_listview);
		listView.setPullRefreshEnable(true);
		// Load-more is switched off, which is why onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		adapter = new PetsAdapter();
		listView.setAdapter(adapter);
		searchEdt = (EditText) findViewById(R.id.query);
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				// Kept in a field so the posted runnable reads the text as it stands when it runs.
				searchText = s.toString();

				// A Handler created here uses the UI thread's looper, so the filter runs on the UI
				// thread after this callback returns.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing the query puts the full list back.
						if (searchText == null || searchText.length() <= 0) {
							adapter.setDatas(pets);
							adapter.notifyDataSetChanged();
							return;
						}
						searchResult.clear();
						int size = pets != null ? pets.size() : 0;
						for (int i = 0; i < size; i++) {
							Pet pet = pets.get(i);
							// Case-sensitive substring match: the query "mi" matches "Mimi" but
							// "MI" does not.
							if (pet.getName().contains(searchText)) {
								searchResult.add(pet);
							}
						}
						// The adapter keeps a reference to searchResult rather than a copy, so the
						// next clear changes what it shows until notify is called.
						adapter.setDatas(searchResult);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		hideSoftKeyboard();
	}

	private void getDatas() {
		String uid = DianzhuangApplication.getdUserInfo().getUid();
		String latitude = DianzhuangApplication.getLatitude();
		String longitude = DianzhuangApplication.getLongitude();
		NetworkController.getTongxunlu(this, this, uid, page, latitude, longitude);
	}
	void hideSoftKeyboard() {
		// Hiding needs a focused view for its window token and is skipped when the window already
		// starts with the keyboard hidden.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onTaskFinished(TaskResult task) {

		// Both indicators stop and the refresh time is stamped whether or not the request
		// succeeded.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
		// On failure the current list stays on screen.
		if (task == null || task.retObj == null) {
			showToast(R.string.network_error);
			return;
		}
		NearbyResponse res = (NearbyResponse) task.retObj;
		// The new list is bound directly, so any filtered view is replaced even if the search box
		// still holds text.
		pets = res.getPets();
		adapter.setDatas(pets);
		adapter.notifyDataSetChanged();
	

		Runnable pushPets = new Runnable() {
			public void run() {
				dbManager.addPets(pets); //将用户信息 添加到 数据库中
			}
		};
		// The database write runs off the UI thread; the runnable reads the pets field when it
		// runs, not when it was created.
		new Thread(pushPets).start();
	

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header row, so adapter positions are shifted by one
		position = position - 1;
		// getItem reads the list currently shown, so in a filtered view the tapped row maps to the
		// matching search result.
		Pet pet = (Pet) adapter.getItem(position);
		// started for a result (the @ friend picker of PublishActivity): hand the friend back
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_DATA, pet));
			finish();
			return;
		}
		// Opened normally, the tap starts a chat with the friend's uid.
		ChatActivity.StartChat(this, pet.getUid());
	}

	/**
	 * Holds whichever list it was last given, either pets or searchResult.
	 */
	private class PetsAdapter extends BaseAdapter {

		private ArrayList<Pet> datas;

		public void setDatas(ArrayList<Pet> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return (datas == null) ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return (datas == null) ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated and their holder built only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendListActivity.this).inflate(
						R.layout.view_item_users_list, null);
				ViewHolder holder = new ViewHolder();
				holder.genderImg = (ImageView) convertView
						.findViewById(R.id.pet_list_item_head_sex_img);
				holder.headImg = (SyncCircleImageView) convertView
						.findViewById(R.id.pet_list_item_head_img);
				holder.signatureTxt = (TextView) convertView
						.findViewById(R.id.pet_list_item_signature_txt);
				holder.nameTxt = (TextView) convertView
						.findViewById(R.id.pet_list_item_name_txt);
				convertView.setTag(holder);
			}

			final Pet pet = datas.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// head img
			String profileUrl = pet.getProfile_url();
			if (profileUrl == null || profileUrl.length() == 0) {
				holder.headImg.setImageResource(R.drawable.default_pet_icon);
			} else {
				holder.headImg.loadImageFromURL(profileUrl);
			}

			// geneder img
			String gender = pet.getGender();
			// Any gender other than exactly "male", null included, shows the female icon.
			if ("male".equals(gender)) {
				holder.genderImg.setImageResource(R.drawable.nearby_sexicon_male);
			} else {
				holder.genderImg.setImageResource(R.drawable.nearby_sexicon_female);
			}

			// name txt
			holder.nameTxt.setText(pet.getName());

			// signature txt
			if (pet.getSignature() == null || pet.getSignature().equals("")) {
				// A fixed placeholder text is shown when the signature is null or empty.
				holder.signatureTxt.setText("暂无签名");
			} else {
				holder.signatureTxt.setText(pet.getSignature());
			}
			// A new listener is set on every bind so it captures this row's pet; the avatar tap
			// opens the detail screen and the row tap does not.
			holder.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendListActivity.this,
							PetDetailActivity.class);
					intent.putExtra("userid", pet.getUid());
					FriendListActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public SyncCircleImageView headImg;
			public ImageView genderImg;
			public TextView nameTxt;
			public TextView signatureTxt;
		}

	}

}
