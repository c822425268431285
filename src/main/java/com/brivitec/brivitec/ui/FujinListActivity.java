/*
 * Shows a paged list of pets near the location stored in DianzhuangApplication. getNearbyData
 * requests the current page of PAGE_SIZE items, and onTaskFinished appends each response to
 * nearbyPets, which NearbyAdapter reads directly. Pull-to-refresh resets page to 1 and starts a
 * new empty list; load-more increments page, and a failed request rolls it back. Tapping a row
 * opens PetDetailActivity with the pet's uid.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.NearbyResponse;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 附近的
 * 
 */
public class FujinListActivity extends BaseActivity implements ITaskFinishListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Number of pets requested per page.
	 */
	private static final int PAGE_SIZE = 20;
	private XListView listView;
	private NearbyAdapter adapter;
	/**
	 * One-based number of the page most recently requested.
	 */
	private int page = 1;
	/**
	 * The adapter reads this field on every call, so swapping in a new list in onRefresh is picked
	 * up at the next notify.
	 */
	private ArrayList<Pet> nearbyPets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nearby);
		listView = (XListView) findViewById(R.id.nearby_pull_refresh_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new NearbyAdapter();
		listView.setAdapter(adapter);
		initTopBar();
		page = 1;
		nearbyPets = new ArrayList<Pet>();
		getNearbyData();
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The header row takes position 0, so tapping it gives index -1; that throws and the
			// catch ignores it.
			Pet pet = nearbyPets.get(position - 1);
			Intent intent = new Intent(this, PetDetailActivity.class);
			intent.putExtra("userid", pet.getUid());
			this.startActivity(intent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private void getNearbyData() {
		String lat = DianzhuangApplication.getLatitude();
		String lng = DianzhuangApplication.getLongitude();
		// Sends the current page together with PAGE_SIZE, so the caller must set page before
		// calling.
		NetworkController.getNearbyPets(this, this, lat, lng, page, PAGE_SIZE);
	}

	@Override
	public void onTaskFinished(TaskResult result) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
		if (result == null || result.retObj == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			// a failed load-more asks for the same page next time
			if (page > 1) {
				// For example, if page 2 fails it drops back to 1 and the next load-more asks for
				// page 2 again; a failed page 1 stays at 1.
				page--;
			}
			return;
		} else {
			NearbyResponse nearbyResponse = (NearbyResponse) result.retObj;
			// Pages accumulate: each response is appended, so page 2 lands after page 1's twenty
			// items.
			nearbyPets.addAll(nearbyResponse.getPets());
			adapter.notifyDataSetChanged();

		}
	}

	private class NearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nearbyPets != null ? nearbyPets.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return nearbyPets != null ? nearbyPets.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Pet pet = nearbyPets.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FujinListActivity.this).inflate(
						R.layout.view_item_nearby, null);

				holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.nearby_item_head_img);
				holder.sexImg = (ImageView) convertView.findViewById(R.id.nearby_item_head_sex_img);
				holder.distanceTxt = (TextView) convertView.findViewById(R.id.nearby_item_distance_txt);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.nearby_item_name_txt);
				holder.singnatureTxt = (TextView) convertView.findViewById(R.id.nearby_item_signature_txt);
				holder.timeTxt = (TextView) convertView.findViewById(R.id.nearby_item_time_txt);
				holder.biaoshi = (TextView) convertView.findViewById(R.id.biaoshi);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();
			// A null or empty URL shows the default icon; otherwise the default icon is passed
			// along with the URL.
			if (pet.getProfile_url() != null) {
				if (pet.getProfile_url().length() != 0) {
					holder.headImg.loadImageFromURL(pet.getProfile_url(),R.drawable.default_pet_icon );
				}else {
					holder.headImg.setImageResource(R.drawable.default_pet_icon);
				}
			} else {
				holder.headImg.setImageResource(R.drawable.default_pet_icon);
			}
			// Compared ignoring case, so "Male" counts as male; every other value shows the female
			// icon.
			holder.sexImg.setImageResource(pet.getGender().equalsIgnoreCase(
					"male") ? R.drawable.nearby_sexicon_male
					: R.drawable.nearby_sexicon_female);
			holder.nameTxt.setText(pet.getName());
			holder.timeTxt.setText(pet.getLast_time());
			holder.distanceTxt.setText(pet.getDistance());
			String signature = pet.getSignature();
			if (signature != null && signature.length() > 0) {
				holder.singnatureTxt.setText(signature);
			} else {
				holder.singnatureTxt.setText("");
			}
			// Pets whose model id is 24 show the biaoshi label instead of the gender icon; both
			// branches set both views because recycled rows keep the previous row's visibility.
			if (pet.getModelid() == 24) {
				holder.biaoshi.setVisibility(View.VISIBLE);
				holder.sexImg.setVisibility(View.GONE);
			} else {
				holder.biaoshi.setVisibility(View.GONE);
				holder.sexImg.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			public SyncCircleImageView headImg;
			public ImageView sexImg;
			public TextView distanceTxt;
			public TextView nameTxt;
			public TextView singnatureTxt;
			public TextView timeTxt;
			public TextView biaoshi;
		}

	}
	@Override
	public void onRefresh() {
		page = 1;
		// Replacing the list, followed by notify, empties the screen until the first page returns.
		nearbyPets = new ArrayList<Pet>();
		adapter.notifyDataSetChanged();
		getNearbyData();
				
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; onTaskFinished undoes it when the request fails.
		page++;
		getNearbyData();
	}

}
