/*
 * Shows a list of categories fetched for parent id 10 and opens BianmingListActivity for either a
 * tapped category or a typed search keyword. onCreate() sets up the views, then the fields, then
 * makes one getCatsList request. The reply arrives in onTaskFinished(), which stops the list's
 * indicators and appends the categories for DataListAdapter to draw. Pull refresh and load-more
 * are switched off in initView(), so that single request fills the list.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Cats;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class BianmingActivity extends BaseActivity implements ITaskFinishListener,AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener{
    private XListView listView;
    private DataListAdapter adapter;
    private View progressbar;
    private EditText keytext;
    private TextView jiansuo;

    /**
     * Category parent id sent with the request. It is fixed at 10 in onCreate().
     */
    private int parentid;
    /**
     * Rows drawn by DataListAdapter. This activity only appends to it and never clears it.
     */
    private ArrayList<Cats> catsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bianming);

        initTopBar();
        initView();
        // Both fields must be set before getData(): the request reads parentid, and
        // onTaskFinished() appends to catsList.
        parentid=10;
        catsList=new ArrayList<Cats>();



        getData();
    }
    /**
     * The activity is passed as the ITaskFinishListener, so the result comes back through
     * onTaskFinished().
     */
    private void getData() {
        NetworkController.getCatsList(this, this, parentid);
    }
    @Override
    public void onTaskFinished(TaskResult taskResult) {
        // These steps run on success and failure alike, so the spinner and the list's refresh and
        // load-more states stop either way.
        progressbar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
        // A null result or a null retObj shows the network error toast and leaves the list
        // unchanged. Otherwise retObj is cast unchecked to ArrayList<Cats>.
        if (taskResult != null&&taskResult.retObj!=null) {
            catsList.addAll((ArrayList<Cats>) taskResult.retObj);
            adapter.notifyDataSetChanged();
        } else {
            showToast(R.string.network_error);
        }
    }

    private void initView() {
        progressbar = findViewById(R.id.rl_progress);
        // The progress view stays visible until onTaskFinished() hides it.
        progressbar.setVisibility(View.VISIBLE);

        listView = (XListView) findViewById(R.id.pull_refresh_list);
        // All three loading modes are off, so the list holds only what the request from onCreate()
        // returns.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new DataListAdapter();
        listView.setAdapter(adapter);

        keytext=(EditText)findViewById(R.id.keytext);
        jiansuo=(TextView)findViewById(R.id.jiansuo);
        jiansuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword does nothing. Otherwise the results screen opens with catid
                // "10", the same value as parentid, and the typed keyword as key. The field is
                // then cleared, so it is empty when the user returns.
                if(!keytext.getText().toString().equals("")){
                    Intent intent=new Intent(BianmingActivity.this,BianmingListActivity.class);
                    intent.putExtra("catid","10");
                    intent.putExtra("title", "检索结果");
                    intent.putExtra("key",keytext.getText().toString());
                    intent.putExtra("modelid","21");
                    startActivity(intent);
                    keytext.setText("");
                }
            }
        });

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
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions run one ahead of catsList indices, so position 1 maps to element 0.
        Cats cats=catsList.get(position-1);

        Intent intent=new Intent(BianmingActivity.this,BianmingListActivity.class);
        // The catid is turned into a String, because BianmingListActivity reads all its extras
        // with getStringExtra(). The key is empty here, while the search button passes the typed
        // keyword.
        intent.putExtra("catid",cats.getCatid()+"");
        intent.putExtra("title", cats.getCatname());
        intent.putExtra("key","");
        intent.putExtra("modelid","21");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private class DataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check matters because the adapter is attached in initView(), before
            // onCreate() creates catsList.
            return null != catsList ? catsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is given out. getView() and onItemClick() index catsList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater
                        .from(BianmingActivity.this);
                rowView = inflater.inflate(R.layout.view_item_cats_list, null);
                holder.catnametext=(TextView)rowView.findViewById(R.id.catnametext);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Here position is a plain list index, without the one-step offset that onItemClick()
            // applies.
            Cats cats = catsList.get(position);

            holder.catnametext.setText(cats.getCatname());


            return rowView;
        }

        private class ViewHolder {
            public TextView catnametext;
        }
    }
}
