/*
 * Shows the appointments other users have sent to the signed-in user as a pull-to-refresh list,
 * loaded 20 at a time. onCreate builds the list and calls getDatas, which asks NetworkController
 * for the current page. The reply reaches onTaskFinished, which appends the rows to yuyueDatas and
 * redraws them through PetsAdapter. onRefresh resets the page to 1 and swaps in a new list, and
 * getDatas drops any reply that belongs to the old list. Tapping a row opens that appointment's
 * detail screen, and tapping a row's avatar opens the sender's profile.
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

public class MyShoudaoyueyueActivity extends BaseActivity implements
        ITaskFinishListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView listView;
    private View progressbar;
    private PetsAdapter adapter;
    /**
     * 1-based page number sent with the next request; onRefresh resets it to 1 and onLoadMore adds
     * 1 to it.
     */
    private int page;

    private String pid;
    private int type;
    private String uid;
    /**
     * Rows drawn by PetsAdapter. onRefresh replaces this object instead of clearing it, and
     * getDatas compares list identity to tell stale replies apart.
     */
    private ArrayList<Yuyue> yuyueDatas;
    /**
     * Set from the tapped row in onItemClick and passed on to the detail screen as its
     * dianzhuangid extra.
     */
    private int dianzhuangid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeyuyueshoudao_list);
        initTopBar();
        // initView sets the adapter before yuyueDatas is assigned, so the adapter's null checks
        // keep the first layout pass at zero rows.
        initView();
        page = 1;
        // uid and yuyueDatas must be set before getDatas runs: the request sends uid, and the
        // reply handler appends into yuyueDatas.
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
        // Only pull-to-refresh is on here; loading further pages by pulling up is disabled.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        adapter = new PetsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // 请求收到的预约列表
    private void getDatas() {
        // Pages start at 1 and each request asks for 20 items. The reply arrives in
        // onTaskFinished.
        // A reply for a list that a refresh has replaced since is dropped.
        final ArrayList<Yuyue> list = yuyueDatas;
        NetworkController.getShoudaoYuyuelist(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (list == yuyueDatas) {
                    MyShoudaoyueyueActivity.this.onTaskFinished(result);
                }
            }
        }, uid, page, 20);
    }

    @Override
    public void onTaskFinished(TaskResult result) {
        // The spinner and both pull animations are stopped before the branch, so they end on a
        // failed request as well as on a successful one.
        progressbar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
        if (result != null && result.retObj != null) {
            // Rows are appended, not replaced, so page 2 follows page 1. A refresh has already
            // emptied the screen by swapping in a new list.
            yuyueDatas.addAll((ArrayList<Yuyue>) result.retObj);
            adapter.notifyDataSetChanged();
        } else {
            // A null result or a null retObj counts as a network failure, and the rows already
            // shown stay on screen.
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
        dianzhuangid = yuyue.getDianzhuangid();

        Intent intent = new Intent(MyShoudaoyueyueActivity.this, YuyuexiangqingActivity.class);
        intent.putExtra("dianzhuangid", dianzhuangid);
        // The appointment id is sent as a String (id + "") while dianzhuangid is sent as an int,
        // so the detail screen has to read each with the matching getter.
        intent.putExtra("yuyueid", yuyue.getId()+"");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Using a new list instead of clear() makes the identity check in getDatas ignore replies
        // to requests sent before this refresh. notifyDataSetChanged empties the screen straight
        // away.
        yuyueDatas = new ArrayList<Yuyue>();
        adapter.notifyDataSetChanged();
        getDatas();
    }

    @Override
    public void onLoadMore() {
        // The next page's rows are appended to the same list when onTaskFinished runs.
        page = page + 1;
        getDatas();
    }

    private class PetsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // yuyueDatas is still null when initView sets the adapter, so the count falls back to
            // 0.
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
            // A row view is inflated only when none is recycled, and its child views are cached in
            // a ViewHolder tag so reused rows skip findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(MyShoudaoyueyueActivity.this)
                        .inflate(R.layout.view_item_shoudaoyuyue_list, null);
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
            // leaves the view's current background unchanged.
            if (yuyue.getStatus().equals("待处理")) {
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

            // A new listener is set on every bind, so the avatar opens the profile of this row's
            // getUserid value and not that of an earlier row that used the same view.
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = yuyue.getUserid();
                    Intent intent = new Intent(MyShoudaoyueyueActivity.this, PetDetailActivity.class);
                    intent.putExtra("userid", uid);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as that row view's tag.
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
