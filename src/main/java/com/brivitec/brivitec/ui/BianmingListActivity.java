/*
 * Shows a paged list of News entries for the catid, key and modelid taken from the launching
 * Intent. The screen title comes from the "title" extra, with a fixed default. onCreate() and
 * onRefresh() reset page to 1 with an empty newsList, and onLoadMore() increments page. Each then
 * calls getData(), whose reply arrives in onTaskFinished(); that method appends the entries and
 * enables load-more only when the page was non-empty. Tapping a row opens WebviewActivity at the
 * entry's url. The row's arrow icon asks for confirmation, then opens the dialer with the entry's
 * phone number.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.News;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class BianmingListActivity extends BaseActivity implements ITaskFinishListener,AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener{
    private XListView listView;
    private StoreListAdapter adapter;
    private View progressbar;

    /**
     * 1-based page number sent with each request.
     */
    private int page=1;
    /**
     * Copied from the Intent extras and sent unchanged with every request. Each is null if its
     * extra is absent.
     */
    private String key,catid,modelid,title;
    private ArrayList<News> newsList;
    private TextView titletxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // initView() must run before the title is set, because it is what looks up titletxt.
        initView();
        initTopBar();
        catid = getIntent().getStringExtra("catid");
        key = getIntent().getStringExtra("key");
        modelid = getIntent().getStringExtra("modelid");
        title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the fixed default text.
        if(title != null && !title.equals("")){
            titletxt.setText(title);
        }else{
            titletxt.setText("服务信息");
        }
        page=1; newsList=new ArrayList<News>();
        getData();
    }
    private void getData() {
        // The activity is its own listener, so each page's result comes back through
        // onTaskFinished().
        NetworkController.getNewsList(this, this, page,catid,key,modelid);
    }

    private void initView() {
        progressbar = findViewById(R.id.rl_progress);
        progressbar.setVisibility(View.VISIBLE);
        listView = (XListView) findViewById(R.id.store_list_pull_refresh_list);
        // Pull refresh works from the start. Load-more stays off until the first non-empty page
        // arrives.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new StoreListAdapter();
        listView.setAdapter(adapter);
        titletxt = (TextView) findViewById(R.id.titletxt);

    }

    @Override
    public void onTaskFinished(TaskResult taskResult) {
        progressbar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
        if (taskResult != null&&taskResult.retObj!=null) {
            // Every response is appended. With page starting at 1 and newsList emptied on
            // refresh, the list holds pages 1..page in order.
            newsList.addAll((ArrayList<News>) taskResult.retObj);
            adapter.notifyDataSetChanged();
            // For example, if page 3 comes back empty, more is false and load-more is switched
            // off. A later pull refresh starts again at page 1, and a non-empty page 1 switches it
            // back on.
            boolean more = !((ArrayList<News>) taskResult.retObj).isEmpty();
            listView.setPullLoadEnable(more);
            listView.setAutoLoadEnable(more);
        } else {
            // A failed request also stops paging until a pull refresh restarts from page 1.
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Click positions are one ahead of newsList indices. Any exception, such as a
            // position outside the list, is swallowed and the tap does nothing.
            News store = newsList.get(position-1);

            Intent intent=new Intent(BianmingListActivity.this,WebviewActivity.class);
            // WebviewActivity gets the entry's url and a fixed title.
            intent.putExtra("url",store.getUrl());
            intent.putExtra("title", "内容详情");
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    @Override
    public void onRefresh() {
        // Refresh swaps in a fresh list rather than clearing the old one. The adapter reads the
        // newsList field on every call, so it follows the new list.
        page=1; newsList=new ArrayList<News>();
        // Notifying at once blanks the rows while the page 1 request is still in flight.
        adapter.notifyDataSetChanged();
        getData();
    }
    @Override
    public void onLoadMore() {
        // page is incremented before the request. After page 1, for example, load-more asks for
        // page 2.
        page++;
        getData();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    private class StoreListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards the window between setAdapter() in initView() and the creation of newsList
            // later in onCreate().
            return null != newsList ? newsList.size() : 0;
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
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater
                        .from(BianmingListActivity.this);
                rowView = inflater.inflate(R.layout.view_item_jiuyuanstore_list, null);
                holder.store_item_name_txt=(TextView)rowView.findViewById(R.id.store_item_name_txt);
                holder.store_item_desc_txt=(TextView)rowView.findViewById(R.id.store_item_desc_txt);
                holder.arrow_icon=(ImageView)rowView.findViewById(R.id.arrow_icon);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Declared final so the arrow's click listener below keeps this row's entry.
            final News store = newsList.get(position);

            holder.store_item_name_txt.setText(store.getTitle());
            holder.store_item_desc_txt.setText("经营范围："+store.getFanwei());
            // The listener is set again on every getView() call, so a recycled row dials the entry
            // it shows now, not the one it showed before.
            holder.arrow_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BianmingListActivity.this);
                    builder.setMessage("确定要打电话 " + store.getTel() + " ?");
                    // A null listener on the negative button just closes the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // must still start the call.
                            Uri uri = Uri.parse("tel:" + store.getTel());
                            Intent call = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(call);
                        }
                    });
                    builder.show();
                }
            });

            return rowView;
        }

        private class ViewHolder {
            public TextView store_item_name_txt;
            public TextView store_item_desc_txt;
            public ImageView arrow_icon;
        }
    }
}
