/*
 * Shows a paged, pull-to-refresh list of news items for one account, plus three buttons that open
 * web pages or a chat for the same userid. onCreate makes this activity the XListView's refresh,
 * load-more and item-click listener, then calls getNearbyData for page 1. NetworkController
 * reports back through onTaskFinished, which stops the list's spinners, appends the returned
 * Gongzhuanghao items to dongtaiList and tells NearbyAdapter to redraw. onRefresh resets page and
 * replaces dongtaiList before fetching again, while onLoadMore moves page forward; the adapter
 * reads the dongtaiList field on every call, so it always sees the list currently held.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Gongzhuanghao;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 公众号动态列表页面
 * 
 */
public class GongzhonghaoDongtaiListActivity extends BaseActivity implements
		ITaskFinishListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,View.OnClickListener{

	/**
	 * Shows one account's news. It is opened from GongzhonghaoListActivity with the "userid" and
	 * "titlestring" extras. userid picks the news and is appended to the web page URLs below.
	 */
	private NearbyAdapter adapter;
	private ArrayList<Gongzhuanghao> dongtaiList;
	private XListView listView;
	/**
	 * Number of the page last requested; onLoadMore raises it before asking and onTaskFinished
	 * lowers it again when the request fails.
	 */
	private int page = 1;
	/**
	 * Sent with page on every request, so the server is asked for blocks of 20 items.
	 */
	private static final int PAGE_SIZE = 20;
	private TextView titletxt;
	private TextView dianhua;
	private TextView liaotian;
	private TextView guanwang;
	private String titlestring;
	private String userid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_gongzhuanghaodongtai);
		
		listView = (XListView) findViewById(R.id.nearby_pull_refresh_list);

		titletxt=(TextView)findViewById(R.id.titletxt);
		
		liaotian=(TextView)findViewById(R.id.liaotian);
		guanwang=(TextView)findViewById(R.id.guanwang);
		dianhua=(TextView)findViewById(R.id.dianhua);
		liaotian.setOnClickListener(this);
		guanwang.setOnClickListener(this);
		dianhua.setOnClickListener(this);

		
		// Enables pull-to-refresh, the load-more footer and automatic load-more; XListView calls
		// back into onRefresh and onLoadMore through the listener set below.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(this);
		adapter = new NearbyAdapter();
		listView.setAdapter(adapter);
		page = 1;
		// The adapter was attached while dongtaiList was still null; getCount returns 0 for null,
		// so the list stays empty until this list exists.
		dongtaiList = new ArrayList<Gongzhuanghao>();

		initTopBar();		
		
		// userid selects the news in every request and is also appended to the web page URLs and
		// passed to the chat in onClick.
		userid = getIntent().getStringExtra("userid");
		titlestring=getIntent().getStringExtra("titlestring");
		// A missing "titlestring" extra would make equals throw here; an empty string keeps the
		// title that the layout already shows.
		if(!titlestring.equals("")){
			titletxt.setText(titlestring);
		}
		// The dialog is dismissed in onTaskFinished whether the request succeeds or fails.
		showProgressDialog("载入中 ...");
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
		// Tapping the header gives index -1, and a footer row gives an index past the end; both
		// throw inside the try and are ignored, so nothing opens.
		try{
			// position 0 is the list header
			Gongzhuanghao dongtai=dongtaiList.get(position-1);
			Intent intent=new Intent(GongzhonghaoDongtaiListActivity.this, WebviewActivity.class);
			intent.putExtra("url", dongtai.getUrl());
			intent.putExtra("title", "内容详情");
			startActivity(intent);
		
		}catch(Exception e){}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dianhua:			
			Intent intent2=new Intent(GongzhonghaoDongtaiListActivity.this, WebviewActivity.class);
			intent2.putExtra("url", "http://app2.portal.example/index.php?m=content&c=index&a=gongshangxinxi&userid="+userid);
			intent2.putExtra("title", "工商信息");
			startActivity(intent2);
			break;
		case R.id.liaotian:
			try{
				// If StartChat throws, a toast tells the user that this account does not support
				// chat yet.
				ChatActivity.StartChat(GongzhonghaoDongtaiListActivity.this, userid);
			}catch(Exception e){showToast("公众号暂时不支持聊天");}
			break;
		case R.id.guanwang:
			Intent intent=new Intent(GongzhonghaoDongtaiListActivity.this, WebviewActivity.class);
			intent.putExtra("url", "http://app2.portal.example/index.php?m=content&c=api&a=website&userid="+userid);
			// The page title is titlestring followed by the 商城 suffix.
			intent.putExtra("title", titlestring+"商城");
			startActivity(intent);
			break;
		}
	}
	/**
	 * 加载公众号动态数据
	 * 
	 */
	private void getNearbyData() {
		// The current coordinates from the application are sent with userid and page; this
		// activity is passed for both leading arguments, so the result arrives in onTaskFinished.
		String lat = DianzhuangApplication.getLatitude();
		String lng = DianzhuangApplication.getLongitude();
		NetworkController.getGongzhonghaoNewsList(this, this, userid, lat, lng, page,
				PAGE_SIZE);
	}
	
	@Override
	public void onTaskFinished(TaskResult taskResult) {

		// Runs for every outcome, so the first-load dialog and whichever refresh or load-more
		// spinner started the request are all stopped before the result is checked.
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
		// The cast is unchecked: the code relies on the news request putting an ArrayList of
		// Gongzhuanghao in retObj.
		@SuppressWarnings("unchecked")
		ArrayList<Gongzhuanghao> response = (ArrayList<Gongzhuanghao>) taskResult.retObj;

		// Items are appended, so page 2 lands after page 1; after a refresh, the list was replaced
		// first, so appending starts from empty.
		dongtaiList.addAll(response);
		adapter.notifyDataSetChanged();
		return;
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		// A new empty list with an immediate notify clears the visible rows while the page 1
		// request is still in flight.
		dongtaiList = new ArrayList<Gongzhuanghao>();
		adapter.notifyDataSetChanged();
		getNearbyData();
		
	}

	@Override
	public void onLoadMore() {
		// For example, with page 1 loaded, scrolling to the end asks for page 2.
		page++;
		getNearbyData();
	}

	/**
	 * 附近的公众号适配器
	 */
	private class NearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dongtaiList != null ? dongtaiList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return dongtaiList != null ? dongtaiList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Adapter positions have no header offset, so position indexes dongtaiList directly.
			final Gongzhuanghao dongtai = dongtaiList.get(position);
			ViewHolder viewHolder = null;
			// A row layout is inflated only when there is no recycled view; its holder is stored
			// in the tag so reused rows skip the findViewById lookups.
			if (convertView == null) {// 产生view
				convertView = LayoutInflater.from(GongzhonghaoDongtaiListActivity.this).inflate(
						R.layout.view_item_gongzhonghaolist, null);
				viewHolder = new ViewHolder();
				viewHolder.nearby_item_head_img = (SYNCImageView) convertView
						.findViewById(R.id.nearby_item_head_img);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.datetext = (TextView) convertView
						.findViewById(R.id.datetext);
				viewHolder.desc = (TextView) convertView
						.findViewById(R.id.desc);
				viewHolder.chakanquanwen = (TextView) convertView
						.findViewById(R.id.chakanquanwen);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.title.setText(dongtai.getTitle());// 标题
			viewHolder.datetext.setText(dongtai.getInputtime());
			viewHolder.desc.setText(dongtai.getDescription());
			// dongtai is final, so this listener opens the item bound in this call even
			// after the view is reused.
			viewHolder.chakanquanwen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					Intent intent=new Intent(GongzhonghaoDongtaiListActivity.this, WebviewActivity.class);
					intent.putExtra("url", dongtai.getUrl());
					intent.putExtra("title", "内容详情");
					startActivity(intent);
				}
			});

			// Each bind passes the item's thumb URL along with the gongzhuanghaothumb drawable to
			// loadImageFromURL.
			viewHolder.nearby_item_head_img.loadImageFromURL(
					dongtai.getThumb(),R.drawable.gongzhuanghaothumb);
			return convertView;
		}

		private class ViewHolder {
			public SYNCImageView nearby_item_head_img;
			public TextView title;
			public TextView datetext;
			public TextView desc;
			public TextView chakanquanwen;
		}
	}
}
