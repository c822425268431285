/*
 * Shows a paged, pull-to-refresh list of Dianzhuang records fetched through NetworkController,
 * filtered by a type the user picks from a popup menu. getDatas sends the current type, the
 * application's latitude and longitude and the page number. onTaskFinished appends each returned
 * page to stores, which PetsAdapter renders. A refresh or a filter change resets page to 1 and
 * installs a new stores list; getDatas keeps the list it was called for, so replies meant for a
 * replaced list are ignored. Each row has a map button for its address and a second button that
 * opens the booking or detail screen, depending on type.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MapListActivity extends BaseActivity implements
        PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        ITaskFinishListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private PetsAdapter adapter;
    private List<Dianzhuang> stores;
    private RelativeLayout top_bar_map_btn;
    private View progressbar;
    private TextView titletxt;
    /**
     * Filter chosen from the popup: 0 means all, and 1 to 3 pick one type. It is static, so every
     * instance shares it, and onCreate resets it to 0.
     */
    private static int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_list);
        // initView sets the adapter while stores is still null; PetsAdapter's getCount returns 0
        // in that case, so the empty list draws without error.
        initView();
        initTopBar();
        type = 0;
        page = 1;
        stores = new ArrayList<Dianzhuang>();
        getDatas();
    }

    private void initView() {
        progressbar = findViewById(R.id.rl_progress);
        // The progress overlay stays up for the first load and is hidden in onTaskFinished.
        progressbar.setVisibility(View.VISIBLE);
        top_bar_map_btn = (RelativeLayout) findViewById(R.id.top_bar_map_btn);
        titletxt = (TextView) findViewById(R.id.titletxt);
        // The top bar button opens the filter popup through onClick.
        findViewById(R.id.top_bar_map_btn).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.pet_list_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // A pull-down calls onRefresh, and reaching the bottom calls onLoadMore, through the
        // listener registered next.
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        adapter = new PetsAdapter();
        listView.setAdapter(adapter);// 设置适配器
        listView.setOnItemClickListener(this);
    }

    /**
     * Requests the page held in page for the current type and hands the reply to onTaskFinished.
     * It first updates the title so it matches type.
     */
    private void getDatas() {
        settitle();
        // chexing, zhuangtai, province and city are always sent as empty strings from this screen.
        String chexing = "";
        String zhuangtai = "";
        String province = "";
        String city = "";
        // type
        String typestring = "";
        // type 0 is sent as an empty string and any other value as its decimal text, so type 3
        // sends "3".
        if (type == 0) {
            typestring = "";
        } else {
            typestring = type + "";
        }

        // Sends whatever position the application object last stored.
        String lat = DianzhuangApplication.getLatitude();
        String lng = DianzhuangApplication.getLongitude();

        // A reply for a list that a refresh or filter change has replaced since is dropped.
        final List<Dianzhuang> list = stores;
        NetworkController.getDianzhuangListData(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (list == stores) {
                    MapListActivity.this.onTaskFinished(taskResult);
                }
            }
        }, typestring, chexing,
                zhuangtai, lat, lng, province, city, page);

    }

    /**
     * Set in initView before any request is made, because onTaskFinished stops its refresh and
     * load-more indicators.
     */
    private XListView listView;
    /**
     * 1-based page number sent with each request.
     */
    private int page;

    @Override
    public void onTaskFinished(TaskResult taskResult) {
        progressbar.setVisibility(View.GONE);
        // Both indicators are stopped whatever started the request, because this one handler
        // serves refresh, load-more and filter requests.
        listView.stopRefresh();
        listView.stopLoadMore();
        // Passes the current time, formatted by TimeUtils, as the refresh time the list shows.
        listView.setRefreshTime(TimeUtils.getShowTime(System
                .currentTimeMillis()));
        // On a null result the toast is shown and the list keeps its current rows; a failed
        // load-more page is rolled back so the next load-more asks for it again.
        if (taskResult == null || taskResult.retObj == null) {
            showToast(R.string.network_error);
            if (page > 1) {
                page--;
            }
        } else {
            // Pages accumulate: page 1 fills the empty list, page 2 is appended after it, and so
            // on. retObj must be an ArrayList of Dianzhuang, or the cast throws.
            stores.addAll((ArrayList<Dianzhuang>) taskResult.retObj);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list header occupies position 0
        int index = position - 1;
        try {
            Intent intent = new Intent(this, DianzhuangxiangqingActivity.class);
            // A tap on position 0 gives index -1, so stores.get throws, the empty catch swallows
            // it and nothing opens. Position 3 opens the record at stores.get(2).
            intent.putExtra("dianzhuangid", stores.get(index).getId());
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_map_btn:
                showPopup(view);
                break;
            default:
                break;
        }
    }

    /**
     * Empties the old list and installs a new one. Any reply still pending for the old list then
     * fails the identity check in getDatas and is dropped, and page 1 is fetched.
     */
    @Override
    public void onRefresh() {
        page = 1;
        stores.clear();
        stores = new ArrayList<Dianzhuang>();
        adapter.notifyDataSetChanged();
        getDatas();
    }

    /**
     * Moves to the next page and requests it; onTaskFinished appends that page or, on failure,
     * steps page back.
     */
    @Override
    public void onLoadMore() {
        page++;
        getDatas();
    }

    /**
     * Renders stores rows and reuses inflated views through a ViewHolder kept in each view's tag.
     */
    private class PetsAdapter extends BaseAdapter {
        private class ViewHolder {
            public SyncCircleImageView headImg;
            public TextView nameTxt;
            public TextView phoneTxt;
            public TextView chongdianleiixng;
            public TextView addressTxt, marker_jili, priceTxt, actionyuyue,
                    pingfentext;
            public LinearLayout linearLayout6, linearLayout7;
        }

        /**
         * Shared slot that getView reloads from the view's tag on every call, so it always refers
         * to the row being bound.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            // stores is null until onCreate creates it, and initView sets this adapter before that
            // happens.
            return stores != null ? stores.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return stores != null ? stores.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MapListActivity.this)
                        .inflate(R.layout.view_dianzhuang_marker_detail1, null);
                holder = new ViewHolder();
                holder.nameTxt = (TextView) convertView
                        .findViewById(R.id.marker_name);

                holder.phoneTxt = (TextView) convertView
                        .findViewById(R.id.marker_phone);
                holder.addressTxt = (TextView) convertView
                        .findViewById(R.id.marker_address);
                holder.priceTxt = (TextView) convertView
                        .findViewById(R.id.marker_price);
                holder.linearLayout6 = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout6);
                holder.linearLayout7 = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout7);
                holder.pingfentext = (TextView) convertView
                        .findViewById(R.id.pingfentext);
                holder.actionyuyue = (TextView) convertView
                        .findViewById(R.id.actionyuyue);
                holder.marker_jili = (TextView) convertView
                        .findViewById(R.id.marker_jili);
                holder.chongdianleiixng = (TextView) convertView
                        .findViewById(R.id.chongdianleiixng);
                convertView.setTag(holder);
            }

            Dianzhuang store = stores.get(position);
            holder = (ViewHolder) convertView.getTag();
            // Both button layouts carry the row's record in their tags. Their click handlers then
            // read the record of the row currently shown, even after the view is recycled for
            // another row.
            holder.linearLayout6.setTag(store);
            holder.linearLayout7.setTag(store);

            holder.nameTxt.setText(store.getTitle());
            // An empty phone or price hides its field; otherwise the field is made visible again,
            // because a recycled view may have hidden it for an earlier row.
            if (store.getTel().equals("")) {
                holder.phoneTxt.setVisibility(View.GONE);
            } else {
                holder.phoneTxt.setVisibility(View.VISIBLE);
                holder.phoneTxt.setText(store.getTel());
            }
            if (store.getPrice().equals("")) {
                holder.priceTxt.setVisibility(View.GONE);
            } else {
                holder.priceTxt.setVisibility(View.VISIBLE);
                holder.priceTxt.setText(store.getPrice());
            }
            Resources res = MapListActivity.this.getResources();
            // Types "1", "2" and "3" each get their own icon and label. Bounds must be set because
            // setCompoundDrawables draws a drawable at its bounds; here they are sized to its
            // minimum width and height.
            if (store.getType().equals("1")) {
                Drawable myImage = res.getDrawable(R.drawable.type1s);
                myImage.setBounds(0, 0, myImage.getMinimumWidth(),
                        myImage.getMinimumHeight());
                holder.chongdianleiixng.setCompoundDrawables(myImage, null,
                        null, null);
                holder.chongdianleiixng.setText("充电点");
            } else {
                if (store.getType().equals("2")) {
                    Drawable myImage = res.getDrawable(R.drawable.type2s);
                    myImage.setBounds(0, 0, myImage.getMinimumWidth(),
                            myImage.getMinimumHeight());
                    holder.chongdianleiixng.setCompoundDrawables(myImage, null,
                            null, null);
                    holder.chongdianleiixng.setText("家庭");
                } else {
                    if (store.getType().equals("3")) {
                        Drawable myImage = res.getDrawable(R.drawable.type3s);
                        myImage.setBounds(0, 0, myImage.getMinimumWidth(),
                                myImage.getMinimumHeight());
                        holder.chongdianleiixng.setCompoundDrawables(myImage,
                                null, null, null);
                        holder.chongdianleiixng.setText("充电站");
                    }
                }
            }

            holder.addressTxt.setText(store.getAddress());
            holder.marker_jili.setText(store.getDistance());

            holder.pingfentext.setText("评分：" + store.getPingfen());
            // Opens a geo: URI of lat,lng with the address as the query: lat 31.4 and lng 104.7
            // give geo:31.4,104.7?q= followed by the address. Any failure to start it, such as no
            // app handling the intent, is shown as a toast of the exception message.
            holder.linearLayout6
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Dianzhuang store = (Dianzhuang) v.getTag();
                                Uri mUri = Uri.parse("geo:" + store.getLat()
                                        + "," + store.getLng() + "?q="
                                        + store.getAddress() + "");
                                Intent mIntent = new Intent(
                                        Intent.ACTION_VIEW, mUri);
                                startActivity(mIntent);
                            } catch (Exception ex) {
                                showToast(ex.getMessage());
                            }

                        }
                    });
            // Type "2" rows go to the booking screen with the whole record as an extra. Every
            // other type goes to the detail screen with only its id, under the same extra key that
            // onItemClick uses.
            if (store.getType().equals("2")) {
                holder.actionyuyue.setText("预约");
                holder.linearLayout7.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Dianzhuang store = (Dianzhuang) v.getTag();
                        Intent intent = new Intent(MapListActivity.this,
                                YuyueActivity.class);
                        intent.putExtra("dianzhuang", store);
                        startActivity(intent);

                    }
                });
            } else {
                holder.actionyuyue.setText("详情");
                holder.linearLayout7.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Dianzhuang store = (Dianzhuang) v.getTag();
                        Intent intent = new Intent(MapListActivity.this,
                                DianzhuangxiangqingActivity.class);
                        intent.putExtra("dianzhuangid", store.getId());
                        startActivity(intent);

                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Anchors the filter menu at the tapped view; the chosen item comes back to onMenuItemClick.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.dianzhuangjiansuo);
        popup.show();
    }

    /**
     * The title suffix names the chosen filter; a type outside 0 to 3 gets the bare title.
     */
    private void settitle() {
        if (type == 0) {
            titletxt.setText("绵阳掌上工商列表（全部）");
        } else if (type == 1) {
            titletxt.setText("绵阳掌上工商列表（充电点）");
        } else if (type == 2) {
            titletxt.setText("绵阳掌上工商列表（家庭）");
        } else if (type == 3) {
            titletxt.setText("绵阳掌上工商列表（充电站）");
        } else {
            titletxt.setText("绵阳掌上工商列表");
        }
    }

    /**
     * Every filter choice runs the same reset: set type, return to page 1, swap in a new empty
     * list so pending replies for the old one are dropped, show the progress overlay and fetch.
     * Unknown items return false so the menu keeps its default handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.quanbutype:
                type = 0;
                page = 1;
                stores = new ArrayList<Dianzhuang>();
                adapter.notifyDataSetChanged();
                progressbar.setVisibility(View.VISIBLE);
                getDatas();
                return true;
            case R.id.shuaichuantype1:
                type = 1;
                page = 1;
                stores = new ArrayList<Dianzhuang>();
                adapter.notifyDataSetChanged();
                progressbar.setVisibility(View.VISIBLE);
                getDatas();
                return true;
            case R.id.shuaichuantype2:
                type = 2;
                page = 1;
                stores = new ArrayList<Dianzhuang>();
                adapter.notifyDataSetChanged();
                progressbar.setVisibility(View.VISIBLE);
                getDatas();
                return true;
            case R.id.shuaichuantype3:
                type = 3;
                page = 1;
                stores = new ArrayList<Dianzhuang>();
                adapter.notifyDataSetChanged();
                progressbar.setVisibility(View.VISIBLE);
                getDatas();
                return true;

            default:
                return false;
        }
    }
}
