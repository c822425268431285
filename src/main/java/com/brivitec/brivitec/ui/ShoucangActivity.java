/*
 * Lists the current user's saved items page by page in an XListView with pull-to-refresh, and
 * opens a detail screen when a row is tapped. getDatas requests 20 items for uid and page, and
 * onTaskFinished appends the reply to shoucangDatas, which PetsAdapter reads directly for every
 * row. onRefresh replaces that list with a new empty one, and getDatas compares the list it
 * captured with the current field, so replies meant for a replaced list are ignored. A tap first
 * fetches the full record from the network and only then starts DianzhuangxiangqingActivity with
 * its id.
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
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.Shoucang;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class ShoucangActivity extends BaseActivity implements ITaskFinishListener,
		 AdapterView.OnItemClickListener,XListView.IXListViewListener {

	public static final String INTENT_TYPE = "intent_type";

	public static final String INTENT_UID = "intent_uid";
	
	public static final String INTENT_PID = "intent_pid";
	
	public static final int TYPE_FANS = 100;
	
	public static final int TYPE_FOLLOWS = 101;
	
	private int type; // 当前type
	
	
	private XListView listView;
	private PetsAdapter adapter;
	private View progressbar;
	/**
	 * Read by PetsAdapter on every call; onRefresh replaces it rather than clearing it.
	 */
	private ArrayList<Shoucang> shoucangDatas;
	
	/**
	 * Zero until onRefresh sets it to 1 or onLoadMore adds one, so the first load from onCreate
	 * sends 0.
	 */
	private int page; //当前页号
	private String uid;
	private String pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang_list);
		
		// initView must come first, because it assigns progressbar and listView, which are used
		// below and in onTaskFinished. The list is created before getDatas, which captures it.
		initView();
		initTopBar();
		progressbar.setVisibility(View.VISIBLE);
		shoucangDatas = new ArrayList<Shoucang>();
		this.uid = DianzhuangApplication.getdUserInfo().getUid();
		getDatas();
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the list gets a new adapter each time. The data survives
		// because the adapter reads the shoucangDatas field directly.
		initView();
	}
	
	private void initView(){
		progressbar = findViewById(R.id.rl_progress);
	    listView = (XListView)findViewById(R.id.pet_list_listview);
	    listView.setPullRefreshEnable(true);
	    listView.setPullLoadEnable(false);
	    listView.setAutoLoadEnable(false);
	    listView.setXListViewListener(this);
	    listView.setOnItemClickListener(this);
		adapter = new PetsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	
	private void getDatas(){
        // Each request asks for 20 items from the given page.
        // A reply for a list that a refresh has replaced since is dropped.
        final ArrayList<Shoucang> list = shoucangDatas;
        NetworkController.getShoucanglist(this,new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (list == shoucangDatas) {
                    ShoucangActivity.this.onTaskFinished(result);
                }
            }
        },uid,page,20);
	}



	
	@Override
	public void onTaskFinished(TaskResult result) {
		// Both list indicators stop and the refresh time updates whether or not the request
		// worked. On failure the current rows stay and only a toast is shown.
		progressbar.setVisibility(View.GONE);
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
		if(result == null || result.retObj == null){
			showToast(R.string.network_error);
			return;
		}
		//把数据显示到列表上。
    	shoucangDatas.addAll((ArrayList<Shoucang>)result.retObj);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// List positions are one ahead of shoucangDatas indexes, so the item is read at position -
		// 1.
		Shoucang shoucang = this.shoucangDatas.get(position - 1);
		// The app's stored coordinates are sent with the request for the record.
		String latitude = DianzhuangApplication.getLatitude();
		String longitude = DianzhuangApplication.getLongitude();
		int dianzhuangid = shoucang.getDianzhuangid();
		NetworkController.getDianzhuangInfo(this,new ITaskFinishListener() {
			
			@Override
			public void onTaskFinished(TaskResult result) {
				if(result == null || result.retObj == null){
					Toast.makeText(ShoucangActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The detail screen gets the id from the fetched record, not from the list item. A
				// failed fetch shows a toast and opens nothing.
				Dianzhuang dianzhuang = (Dianzhuang)result.retObj;
				Intent intent = new Intent(ShoucangActivity.this,DianzhuangxiangqingActivity.class);
				intent.putExtra("dianzhuangid", dianzhuang.getId());
				startActivity(intent);
			}
		},dianzhuangid, latitude, longitude);
		        
		
	}

	@Override
	public void onRefresh() {
		// notifyDataSetChanged runs on the new empty list, so the rows disappear at once, before
		// the first page arrives.
		this.page = 1;
		shoucangDatas = new ArrayList<Shoucang>();
		adapter.notifyDataSetChanged();
		getDatas();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page and fetches it; onTaskFinished appends the reply.
		this.page++;
		getDatas();
	}
	
	
	/**
	 * Reads shoucangDatas on every call instead of keeping its own copy, so the list swapped in by
	 * onRefresh shows at the next notifyDataSetChanged.
	 */
	private class PetsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return shoucangDatas != null ? shoucangDatas.size() : 0;
	    }

		@Override
		public Object getItem(int position) {
			return shoucangDatas != null ? shoucangDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused; the ViewHolder stored as the tag saves the
			// three findViewById lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(ShoucangActivity.this)
						.inflate(R.layout.view_item_shoucang_list, null);
				
				ViewHolder holder = new ViewHolder();
				holder.nameTxt = (TextView)convertView.findViewById(R.id.pet_list_item_name_txt);
				holder.headImg = (ImageView)convertView.findViewById(R.id.pet_list_item_head_img);
				holder.signatureTxt = (TextView)convertView.findViewById(R.id.pet_list_item_signature_txt);
				convertView.setTag(holder);
			}
			
			Shoucang shoucang = shoucangDatas.get(position);
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// Types "1" and "2" get their own icons, and any other value gets type3.
			if(shoucang.getType().equals("1")){
				holder.headImg.setImageResource(R.drawable.type1);
			}else if(shoucang.getType().equals("2")){
				holder.headImg.setImageResource(R.drawable.type2);
			}else{
				holder.headImg.setImageResource(R.drawable.type3);
			}
			
			// A null or empty address shows placeholder text instead.
			if(shoucang.getAddress() == null || shoucang.getAddress().length() == 0){
				holder.signatureTxt.setText("地址不详...");
			}else{
				holder.signatureTxt.setText(shoucang.getAddress());
			}
			
			holder.nameTxt.setText(shoucang.getTitle());
			
			return convertView;
		}
		
		
		private class ViewHolder{
			public TextView nameTxt;
			public ImageView headImg;
			public TextView signatureTxt;
		
		}
		
	}

}
