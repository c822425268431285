/*
 * Lists accounts page by page in a pull-to-refresh XListView and opens an account's news list when
 * a row is tapped. onCreate wires this activity as the list's listener and calls getNearbyData for
 * page 1; onTaskFinished appends the Pet entries from the NearbyResponse to nearbyPets and redraws
 * through NearbyAdapter. onRefresh and onLoadMore share the page counter and the nearbyPets field
 * with the adapter. The top-bar button opens a popup menu whose single handled item loads a web
 * page.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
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
 * 公众号列表页面
 * 
 */
public class GongzhonghaoListActivity extends BaseActivity implements
		ITaskFinishListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,View.OnClickListener,PopupMenu.OnMenuItemClickListener{

	/**
	 * Reads the nearbyPets field on each call, so replacing the list in onRefresh is seen on the
	 * next redraw.
	 */
	private NearbyAdapter adapter;
	private ArrayList<Pet> nearbyPets;
	private XListView listView;
	/**
	 * Page last requested; raised in onLoadMore and lowered again when a request fails.
	 */
	private int page = 1;
	private static final int PAGE_SIZE = 20;
	private RelativeLayout  top_bar_map_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_gongzhuanghao);
		
		top_bar_map_btn=(RelativeLayout) findViewById(R.id.top_bar_map_btn);
		// The top-bar button only opens the popup menu in showPopup.
		top_bar_map_btn.setOnClickListener(this);
		
		listView = (XListView) findViewById(R.id.nearby_pull_refresh_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(this);
		adapter = new NearbyAdapter();
		listView.setAdapter(adapter);
		initTopBar();
	
		showProgressDialog("数据载入中  ...");
		// Created after the adapter is attached; until then getCount returns 0 for the null list.
		nearbyPets = new ArrayList<Pet>();
		getNearbyData();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the header gives index -1 and a footer tap gives an index past the end; the
		// exception is swallowed, so nothing opens.
		try{
			// position 0 is the list header
			Pet pet=nearbyPets.get(position-1);
			Intent intent=new Intent(GongzhonghaoListActivity.this, GongzhonghaoDongtaiListActivity.class);
			// These are the "userid" and "titlestring" extras that GongzhonghaoDongtaiListActivity
			// reads in its onCreate; an account with no gongzhonghao value passes null.
			intent.putExtra("userid", pet.getUid());
			intent.putExtra("titlestring",pet.getGongzhonghao());
			startActivity(intent);
		
		}catch(Exception e){}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_map_btn:
			showPopup(v);
			break;
		}
		
	}	   
    public void showPopup(View v) {
        // The menu is anchored to the tapped view and is built fresh on each tap.
        PopupMenu popup = new PopupMenu(this, v);
        //菜单点击由本Activity的onMenuItemClick处理。
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.gongzhuanghao);
        //启动显示Popup菜单。
        popup.show();
    }

	@Override  //实现PopupMenu.OnMenuItemClickListener接口中的成员函数onMenuItemClick
	public boolean onMenuItemClick(MenuItem item) {
		// Only jiaru is handled; returning true marks the click as consumed, and false leaves any
		// other item to default handling.
		switch (item.getItemId()) {
	    case R.id.jiaru:
	    	Intent intent=new Intent(GongzhonghaoListActivity.this, WebviewActivity.class);
	    	intent.putExtra("url", "http://app2.portal.example/index.php?m=content&c=index&a=jiarugongzhonghao");
	    	intent.putExtra("title", "成为公众号");
	    	startActivity(intent);
	        return true;
	    default:
	        return false;
	    }
	}
	
	/**
	 * 加载公众号数据
	 * 
	 */
	private void getNearbyData() {
		// Current coordinates, page and PAGE_SIZE go into the request; this activity receives the
		// result in onTaskFinished.
		String lat = DianzhuangApplication.getLatitude();
		String lng = DianzhuangApplication.getLongitude();
		NetworkController.getGongzhonghao(this, this, lat, lng, page,
				PAGE_SIZE);
	}
	
	@Override
	public void onTaskFinished(TaskResult taskResult) {

		// Indicators are stopped and the refresh time is set to now before the result is checked,
		// so even a failed request updates them.
		dismissProgressDialog();
		
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System
				.currentTimeMillis()));
				
		if (taskResult == null || taskResult.retObj == null) {
			// The failed page is asked for again by the next load-more.
			page--;
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}		 
		// retObj is expected to be a NearbyResponse; its getPets list is appended to what earlier
		// pages loaded.
		NearbyResponse response = (NearbyResponse) taskResult.retObj;
		
		nearbyPets.addAll(response.getPets());
		adapter.notifyDataSetChanged();
		return;
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		// Rows are cleared at once, and page 1 then repopulates the list when the response
		// arrives.
		nearbyPets = new ArrayList<Pet>();
		adapter.notifyDataSetChanged();
		getNearbyData();
		
	}

	@Override
	public void onLoadMore() {
		// For example, with page 2 shown, the next load-more asks for page 3.
		page++;
		getNearbyData();
	}

	/**
	 * 附近的公众号适配器
	 */
	private class NearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nearbyPets != null ? nearbyPets.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return nearbyPets != null ? nearbyPets.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions index nearbyPets directly, with no header offset.
			final Pet pet = nearbyPets.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {// 产生view
				convertView = LayoutInflater.from(GongzhonghaoListActivity.this).inflate(
						R.layout.view_item_gongzhonghao, null);
				viewHolder = new ViewHolder();
				viewHolder.headImg = (SyncCircleImageView) convertView
						.findViewById(R.id.nearby_item_head_img);
				viewHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.nearby_item_name_txt);
				viewHolder.qiyemingcheng = (TextView) convertView
						.findViewById(R.id.qiyemingcheng);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();

			// A null or empty profile URL shows the default icon without starting a download.
			if (pet.getProfile_url() == null
					|| pet.getProfile_url().length() == 0) {
				viewHolder.headImg
						.setImageResource(R.drawable.default_pet_icon);
			} else {
				viewHolder.headImg.loadImageFromURL(
						pet.getProfile_url(),R.drawable.default_pet_icon);
			}
			viewHolder.nameTxt.setText(pet.getGongzhonghao());// 名字
			// A null or empty company name shows the 企业名称未完善 placeholder instead.
			if ((pet.getQiyemingcheng()==null)||(pet.getQiyemingcheng().equals(""))) {
				viewHolder.qiyemingcheng.setText("企业名称未完善");
			} else {
				viewHolder.qiyemingcheng.setText(pet.getQiyemingcheng());
			}

			return convertView;
		}

		private class ViewHolder {
			public SyncCircleImageView headImg;
			public TextView nameTxt;
			public TextView qiyemingcheng;
		}
	}
}
