/*
 * Lists news items filtered by the category, keyword and model extras in the launching Intent,
 * with pull-to-refresh and paging. getData asks NetworkController for the current page and passes
 * this activity as the listener. onTaskFinished appends the rows to newsList, redraws them through
 * StoreListAdapter, and turns pull-up loading on or off depending on whether the page had rows.
 * Tapping a row opens its URL in WebviewActivity.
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

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.News;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class NewsListActivity extends BaseActivity implements
        ITaskFinishListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener, View.OnClickListener {

	private XListView listView;
	private View progressbar;
	private StoreListAdapter adapter;
	private int page = 1;
	private String catid;
	private String key;
	private String modelid;
	private String title;
	private TextView titletxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		// initView must run first because it finds titletxt, which the title code below sets.
		initView();
		initTopBar();

		catid = getIntent().getStringExtra("catid");
		key = getIntent().getStringExtra("key");
		modelid = getIntent().getStringExtra("modelid");
		title = getIntent().getStringExtra("title");
		// A null or empty title extra falls back to the default heading.
		if(title!=null&& !title.equals("")){
			titletxt.setText(title);
		}else{
			titletxt.setText("信息列表");
		}

		page = 1;
		newsList = new ArrayList<News>();
		getData();

	}


	private void getData(){
		// Replies go straight to onTaskFinished and are appended to whichever newsList is current
		// when they arrive.
		NetworkController.getNewsList(this, this, page, catid, key, modelid);
	}
	
	private void initView() {
		progressbar = findViewById(R.id.rl_progress);
		// The spinner shows until the first reply arrives; onTaskFinished hides it.
		progressbar.setVisibility(View.VISIBLE);

		listView = (XListView) findViewById(R.id.store_list_pull_refresh_list);
		listView.setPullRefreshEnable(true);
		// Pull-up loading starts off, and onTaskFinished turns it on once a page comes back with
		// rows.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new StoreListAdapter();
		listView.setAdapter(adapter);
		titletxt = (TextView)findViewById(R.id.titletxt);
	}
	
	@Override
	public void onTaskFinished(TaskResult result) {
		progressbar.setVisibility(View.GONE);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System
				.currentTimeMillis()));
		if (result != null && result.retObj != null) {
			newsList.addAll((ArrayList<News>) result.retObj);
			adapter.notifyDataSetChanged();
			// Loading more is enabled only after a reply with rows. A failed or empty reply turns
			// it off until a refresh succeeds.
			boolean more = !((ArrayList<News>) result.retObj).isEmpty();
			listView.setPullLoadEnable(more);
			listView.setAutoLoadEnable(more);
		} else {
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);
			showToast(R.string.network_error);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// index counts the list's header row, so the row data is at index - 1. The catch keeps a
		// tap with no matching row from crashing; for example, the header at index 0 gives
		// get(-1).
		try{
			News news = newsList.get(index - 1);
			Intent intent = new Intent(NewsListActivity.this, WebviewActivity.class);
			intent.putExtra("url", news.getUrl());
			intent.putExtra("title", "内容详情");
			NewsListActivity.this.startActivity(intent);
		}catch (Exception e){

		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Swapping in a new list empties the screen at once, and the reply then fills it from page
		// 1.
		newsList = new ArrayList<News>();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Each call asks for the next page, and onTaskFinished appends its rows.
		page = page + 1;
		getData();

	}

	/**
	 * Assigned in onCreate after initView has set the adapter, so getCount checks it for null.
	 */
	private ArrayList<News> newsList;

	private class StoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsList != null ? newsList.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			// This always returns null. Code that needs a row's data reads newsList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled, and its two text views are cached
			// in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						NewsListActivity.this).inflate(
						R.layout.view_item_news_list, null);

				holder.pet_list_item_name_txt = (TextView) convertView
						.findViewById(R.id.pet_list_item_name_txt);
				holder.pet_list_item_signature_txt = (TextView) convertView
						.findViewById(R.id.pet_list_item_signature_txt);

				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			News news = newsList.get(index);


			holder.pet_list_item_name_txt
					.setText(news.getTitle());
			holder.pet_list_item_signature_txt
					.setText(news.getDescription());
			return convertView;
		}

		private class ViewHolder {
			public TextView pet_list_item_name_txt;
			public TextView pet_list_item_signature_txt;
		}

	}

	@Override
	public void onClick(View v) {

		// No view id is handled, so every click falls to default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}

	}

}
