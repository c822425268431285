/*
 * Loads a paged list of companies from NetworkController.getShangjiaList and shows each one as a
 * row with name, code, legal person and business scope. Results come back in onTaskFinished, which
 * appends them to stores. Pull-to-refresh, a new search from the dialog and onCreate all reset
 * page to 1 and empty the list first. Load-more raises page, and a failed request lowers it again.
 * The three search strings from the dialog go with every request, and tapping a row opens
 * StoreDetailActivity with that Gongsi.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Gongsi;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 企业列表
 * 
 * 
 */
public class StoreListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, ITaskFinishListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
	private XListView listView;
	private StoreListAdapter adapter;
	private View progressbar;
	public static final String INTENT_CATEGORY = "intent_category";
	/**
	 * One-based page number sent with each request.
	 */
	private int page = 1;
	/**
	 * On reset this list is replaced, not cleared; the adapter reads this field on each call, so
	 * it picks up the new list.
	 */
	private ArrayList<Gongsi> stores;
	/**
	 * The search fields start empty and keep their values through refresh and load-more, so
	 * further pages stay within the last search.
	 */
	private String smingcheng;
	private String sfaren;
	private String sfanwei;

	private RelativeLayout top_bar_map_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);

		initView();

		page = 1;
		stores = new ArrayList<Gongsi>();
		smingcheng = "";
		sfaren = "";
		sfanwei = "";
		getData();
		initTopBar();
	}

	private void getData() {
		NetworkController.getShangjiaList(this, this, page, smingcheng, sfaren, sfanwei);

	}

	private void initView() {
		progressbar = findViewById(R.id.rl_progress);
		// Stays visible until the first onTaskFinished hides it.
		progressbar.setVisibility(View.VISIBLE);
		listView = (XListView) findViewById(R.id.store_list_pull_refresh_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(this);

		listView.setOnItemClickListener(this);
		adapter = new StoreListAdapter();
		listView.setAdapter(adapter);

		top_bar_map_btn = (RelativeLayout) findViewById(R.id.top_bar_map_btn);
		top_bar_map_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreListActivity.this);
				final LayoutInflater factory = LayoutInflater.from(StoreListActivity.this);
				final View textEntryView = factory.inflate(R.layout.activity_jiansuo, null);
				builder.setTitle("企业检索");
				builder.setView(textEntryView);

				builder.setPositiveButton("检索", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						EditText mingcheng = (EditText) textEntryView.findViewById(R.id.mingcheng);
						EditText faren = (EditText) textEntryView.findViewById(R.id.faren);
						EditText fanwei = (EditText) textEntryView.findViewById(R.id.fanwei);

						// 按检索条件从第一页重新加载
						progressbar.setVisibility(View.VISIBLE);
						page = 1;
						stores = new ArrayList<Gongsi>();
						// Notifying right after emptying the list clears the old rows before the
						// new request returns.
						adapter.notifyDataSetChanged();
						smingcheng = mingcheng.getText().toString();
						sfaren = faren.getText().toString();
						sfanwei = fanwei.getText().toString();

						getData();

					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				builder.create().show();
			}

		});

	}

	@Override
	public void onTaskFinished(TaskResult result) {
		// These run on success and on failure alike, so the pull header and footer never stay
		// stuck in their loading state.
		progressbar.setVisibility(View.GONE);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
		if (result != null && result.retObj != null) {
			// New rows are always appended, so a first-page load relies on stores having been
			// emptied beforehand by onCreate, onRefresh or a search.
			stores.addAll((ArrayList<Gongsi>) result.retObj);
			adapter.notifyDataSetChanged();
		} else {
			// The failed page is asked for again by the next load-more.
			page--;
			showToast(R.string.network_error);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有下拉刷新头部，位置需减一
		Gongsi store = stores.get(position - 1);
		Intent intent = new Intent(this, StoreDetailActivity.class);
		// The chosen Gongsi goes as a Serializable extra under the key that StoreDetailActivity
		// reads.
		intent.putExtra(StoreDetailActivity.INTENT_STORE, store);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		page = 1;
		stores = new ArrayList<Gongsi>();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request is made; onTaskFinished lowers it again if that
		// request fails.
		page++;
		getData();
	}

	private class StoreListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null check covers calls made before onCreate assigns stores, because initView
			// attaches the adapter first.
			return stores != null ? stores.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only newly inflated rows look up their TextViews; recycled rows reuse the ViewHolder
			// kept in their tag.
			if (view == null) {
				ViewHolder holder = new ViewHolder();
				view = LayoutInflater.from(StoreListActivity.this).inflate(R.layout.view_item_store_list, null);
				holder.descTxt = (TextView) view.findViewById(R.id.store_item_desc_txt);
				holder.nameTxt = (TextView) view.findViewById(R.id.store_item_name_txt);
				holder.fanweiTxt = (TextView) view.findViewById(R.id.store_item_distance_txt);
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			Gongsi store = stores.get(position);
			holder.nameTxt.setText(store.getName());
			// For example, a company with code A1 and legal person Li shows as "企业编号：A1 / 法人：Li".
			holder.descTxt.setText("企业编号：" + store.getSn() + " / 法人：" + store.getFaren());
			holder.fanweiTxt.setText("经营范围：" + store.getJingyingfanwei());
			return view;
		}

		private class ViewHolder {
			public TextView descTxt;

			public TextView nameTxt;

			public TextView fanweiTxt;

		}
	}

	@Override
	public void onClick(View v) {
	}

	public void showPopup(View v) {
		// Builds a menu from R.menu.ditu anchored to the given view; onMenuItemClick takes no
		// action but returns true, marking each item click as handled.
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.ditu);
		popup.show();
	}

}
