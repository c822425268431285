/*
 * Shows the signed-in user's own appointments as a list with pull-to-refresh and pull-up paging,
 * 20 rows per page. getDatas asks NetworkController for the current page, and onTaskFinished
 * appends the reply to yuyueDatas so that PetsAdapter can draw it. onRefresh and onLoadMore change
 * the page number and call getDatas again. A tapped row opens its detail screen for a result, and
 * when that screen returns data the list reloads from page 1. A reply that arrives after a refresh
 * has replaced the list is ignored.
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

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class MyyueyueActivity extends BaseActivity implements
        ITaskFinishListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView listView;
    private View progressbar;
    private PetsAdapter adapter;
    /**
     * 1-based page number for the next request: reset to 1 by onRefresh and increased by 1 in
     * onLoadMore.
     */
    private int page;

    private String pid;
    private int type;
    private String uid;
    /**
     * Rows drawn by PetsAdapter. onRefresh replaces this object, and getDatas uses list identity
     * to drop replies to requests sent before the refresh.
     */
    private ArrayList<Yuyue> yuyueDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeyuyue_list);
        initTopBar();
        // initView sets the adapter while yuyueDatas is still null, which is why the adapter
        // checks it for null.
        initView();
        page = 1;
        // uid and yuyueDatas must exist before getDatas, which sends uid and appends the reply
        // into yuyueDatas.
        uid = DianzhuangApplication.getdUserInfo().getUid();
        yuyueDatas = new ArrayList<Yuyue>();
        getDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        progressbar = findViewById(R.id.rl_progress);
        listView = (XListView) findViewById(R.id.pet_list_listview);
        listView.setPullRefreshEnable(true);
        // Pull-up loading is on but auto-loading is off, so the next page is requested only when
        // the user pulls up.
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        adapter = new PetsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // 请求我的预约列表
    private void getDatas() {
        // Pages start at 1 and each request asks for 20 items. The reply arrives in
        // onTaskFinished.
        // A reply for a list that a refresh has replaced since is dropped.
        final ArrayList<Yuyue> list = yuyueDatas;
        NetworkController.getYuyuelist(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (list == yuyueDatas) {
                    MyyueyueActivity.this.onTaskFinished(result);
                }
            }
        }, uid, page, 20);
    }

    @Override
    public void onTaskFinished(TaskResult result) {
        // The spinner and both pull animations stop before the branch, so they end whether or not
        // the request succeeded.
        progressbar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
        if (result != null && result.retObj != null) {
            // Appending keeps earlier pages, so after two loads page 2's rows follow page 1's.
            yuyueDatas.addAll((ArrayList<Yuyue>) result.retObj);
            adapter.notifyDataSetChanged();
        } else {
            // A null result or a null retObj counts as a network failure, and the rows already
            // shown are kept.
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list's header row takes position 0, so the data index is position minus 1. For
        // example, tapping position 1 opens yuyueDatas.get(0).
        position = position - 1;
        Yuyue yuyue = yuyueDatas.get(position);
        int dianzhuangid = yuyue.getDianzhuangid();

        Intent intent = new Intent(MyyueyueActivity.this, YuyuexiangqingUserActivity.class);
        // The appointment id goes as a String (id + "") and dianzhuangid as an int, so the detail
        // screen must read them with matching getters.
        intent.putExtra("yuyueid",  yuyue.getId()+"");
        intent.putExtra("dianzhuangid", dianzhuangid);
        // Started for a result so that onActivityResult can reload the list when the detail screen
        // returns.
        startActivityForResult(intent, YuyuexiangqingUserActivity.REQUEST_YUYUE);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // A new list instead of clear() makes getDatas ignore replies to earlier requests.
        // notifyDataSetChanged empties the screen at once.
        yuyueDatas = new ArrayList<Yuyue>();
        adapter.notifyDataSetChanged();
        getDatas();
    }

    @Override
    public void onLoadMore() {
        // The next page is fetched and its rows are appended by onTaskFinished.
        page = page + 1;
        getDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data nothing reloads, as happens when the detail screen finishes without
        // calling setResult with an Intent.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case YuyuexiangqingUserActivity.REQUEST_YUYUE:
                // Reloads from page 1 so that any change made on the detail screen, such as a new
                // status, is shown.
                onRefresh();
                break;
            default:
                break;
        }
    }

    private class PetsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // yuyueDatas is null until onCreate assigns it after initView, so the count falls back
            // to 0.
            return yuyueDatas != null ? yuyueDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return yuyueDatas != null ? yuyueDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled, and its children are cached in a
            // ViewHolder tag for reuse.
            if (null == convertView) {
                convertView = LayoutInflater.from(MyyueyueActivity.this)
                        .inflate(R.layout.view_item_yuyue_list, null);
                ViewHolder holder = new ViewHolder();
                holder.nameTxt = (TextView) convertView
                        .findViewById(R.id.pet_list_item_name_txt);
                holder.headImg = (SyncCircleImageView) convertView
                        .findViewById(R.id.store_item_head_img);
                holder.signatureTxt = (TextView) convertView
                        .findViewById(R.id.pet_list_item_signature_txt);
                holder.addtimetxt = (TextView) convertView
                        .findViewById(R.id.addtimetxt);
                holder.zhuangtaitxt = (TextView) convertView
                        .findViewById(R.id.zhuangtaitxt);
                convertView.setTag(holder);
            }
            final Yuyue yuyue = yuyueDatas.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.headImg.loadImageFromURL(yuyue.getProfile_image_url(), R.drawable.icon_default_store);
            holder.signatureTxt.setText("预约时间：" + yuyue.getYuyueshijian());
            holder.addtimetxt.setText("提交时间：" + yuyue.getAddtime());
            holder.nameTxt.setText(yuyue.getDianzhuangname());
            holder.zhuangtaitxt.setText(yuyue.getStatus());
            // The status text picks the badge background. A status matching none of the five texts
            // leaves the current background unchanged.
            if (yuyue.getStatus().equals("新预约")) {
                holder.zhuangtaitxt.setBackgroundResource(R.drawable.bg_yuyue_xin);
            } else if (yuyue.getStatus().equals("已接受")) {
                holder.zhuangtaitxt.setBackgroundResource(R.drawable.bg_yuyue_jieshou);
            } else if (yuyue.getStatus().equals("已拒绝")) {
                holder.zhuangtaitxt.setBackgroundResource(R.drawable.bg_yuyue_jujue);
            } else if (yuyue.getStatus().equals("已取消")) {
                holder.zhuangtaitxt.setBackgroundResource(R.drawable.bg_yuyue_quxiao);
            } else if (yuyue.getStatus().equals("已完成")) {
                holder.zhuangtaitxt.setBackgroundResource(R.drawable.bg_yuyue_wancheng);
            }

            // Set again on each bind, so the avatar opens the profile for this row's
            // getZhuangzhuid value and not an earlier row's.
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = yuyue.getZhuangzhuid();
                    Intent intent = new Intent(MyyueyueActivity.this, PetDetailActivity.class);
                    intent.putExtra("userid", uid);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, kept as the row view's tag.
         */
        private class ViewHolder {
            public TextView nameTxt;
            public TextView signatureTxt;
            public SyncCircleImageView headImg;
            public TextView addtimetxt;
            public TextView zhuangtaitxt;

        }

    }
}
