/*
 * Shows the signed-in user's header above a paged list of feed entries loaded from the network.
 * onCreate reads the user from DianzhuangApplication, builds the list, header and one-item
 * gallery, then requests page 1. onTaskFinished appends each returned page to feeds and refreshes
 * DetailAdapter; the list's auto load-more calls onLoadMore, which advances page and requests
 * again. The gallery's selection listener and GalleryAdapter share curSelectedItem, and rendering
 * the gallery item loads the avatar and paints a blurred copy behind the header.
 */
package com.brivitec.brivitec.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Wodeche;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.Blur;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

public class WodecheActivity extends BaseActivity implements View.OnClickListener,
        ITaskFinishListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    public static final String INTENT_CAR = "intent_car";

    private DUserInfo userInfo;

    private Gallery gallery;
    private XListView listView;
    private View progressBar;
    private ImageView genderImg;

    private DetailAdapter adapter;
    private GalleryAdapter galleryAdapter;
    /**
     * Holds every page received so far, in arrival order; DetailAdapter reads it and
     * onTaskFinished only appends to it.
     */
    private ArrayList<Wodeche> feeds;

    /**
     * Target view for the blurred avatar background set once the gallery's image finishes loading.
     */
    private View headerLayout;

    /**
     * One-based page number sent with each feed request; only onLoadMore changes it.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Gallery position currently selected; GalleryAdapter shows the big image only at this
     * position, and its default of 0 matches the single gallery item.
     */
    private int curSelectedItem;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeche);
        feeds = new ArrayList<Wodeche>();
        // The user is read first, for the header that initView fills.
        getData();
        initView();
        initTopBar();
        getFeeds();
    }

    private void getData() {
        userInfo=DianzhuangApplication.getdUserInfo();
    }

    private void getFeeds() {
        // The uid comes from DianzhuangApplication on every call rather than from the userInfo
        // field.
        NetworkController.getUserCarFeedList(this, this, DianzhuangApplication.getdUserInfo().getUid(), page, PAGE_SIZE);
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.pet_detail_list);
        // Pull-to-refresh is off while load-more is on and automatic, so reaching the end of the
        // list drives onLoadMore and onRefresh is not expected to fire.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_wodeche_header, null);
        headerLayout = headerView.findViewById(R.id.pet_detail_header_layout);
        genderImg = (ImageView) headerView.findViewById(R.id.pet_detail_gender_img);
        listView.addHeaderView(headerView);

        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        progressBar = findViewById(R.id.rl_progress);

        gallery = (Gallery) findViewById(R.id.pet_detail_gallery);
        galleryAdapter = new GalleryAdapter();
        gallery.setAdapter(galleryAdapter);

        // Runs last because it uses genderImg, gallery and galleryAdapter, all created above.
        updateBasicInfo();
    }

    /**
     * Does nothing while userInfo is null. A gender of "male", in any case, gets the male icon, any
     * other non-null value gets the female icon, and a null gender leaves the icon unchanged.
     */
    private void updateBasicInfo() {
        if (userInfo != null) {
            if (userInfo.getGender() != null) {
                genderImg.setImageResource(userInfo.getGender().equalsIgnoreCase("male") ? R.drawable.nearby_sexicon_male : R.drawable.nearby_sexicon_female);
            }

            galleryAdapter.notifyDataSetChanged();
            gallery.setSelection(1);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    curSelectedItem = position;
                    galleryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The gallery always holds a single item, the user's avatar, so position is always 0.
            return 1;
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(WodecheActivity.this)
                        .inflate(R.layout.view_item_pet_detail_gallery,
                                null);
                holder = new ViewHolder();
                holder.bigImg = (SyncCircleImageView) view.findViewById(R.id.pet_detail_gallery_big_img);
                holder.smallImg = (SyncCircleImageView) view.findViewById(R.id.pet_detail_gallery_small_img);

                view.setTag(holder);
            }

            // Toggles which of the two image views is visible instead of swapping content; both
            // stay in the layout.
            if (position == curSelectedItem) {
                view.findViewById(R.id.pet_detail_gallery_big_img).setVisibility(
                        View.VISIBLE);
                view.findViewById(R.id.pet_detail_gallery_small_img).setVisibility(
                        View.INVISIBLE);
            }
            else {
                view.findViewById(R.id.pet_detail_gallery_small_img).setVisibility(
                        View.VISIBLE);
                view.findViewById(R.id.pet_detail_gallery_big_img).setVisibility(
                        View.INVISIBLE);
            }

            holder = (ViewHolder) view.getTag();
            // Each getView call loads the avatar again, and each completed load blurs it into the
            // header background, so every notifyDataSetChanged from a selection change repeats the
            // load and the blur.
            holder.bigImg.loadImageFromURL(userInfo.getProfile_image_url(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The bitmap is blurred with a value of 10 passed to Blur.fastblur, and the
                    // result replaces the whole header background.
                    Bitmap newImg = Blur.fastblur(WodecheActivity.this, bitmap, 10);
                    headerLayout.setBackground(new BitmapDrawable(newImg));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            return view;
        }

        private class ViewHolder {
            public SyncCircleImageView smallImg;
            public SyncCircleImageView bigImg;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, though onCreate creates feeds before the adapter exists.
            return feeds != null ? feeds.size() : 0;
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
            ViewHolder holder = null;
            // Positions here index feeds directly; a position equal to feeds.size() would throw.
            Wodeche feed = feeds.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(WodecheActivity.this)
                        .inflate(R.layout.view_wodeche_detail_item,
                                null);
                holder = new ViewHolder();
                holder.contentTxt = (TextView) convertView.findViewById(R.id.pet_detail_item_context_txt);
                holder.monthTxt = (TextView) convertView.findViewById(R.id.pet_detail_item_month_txt);
                holder.dayTxt = (TextView) convertView.findViewById(R.id.pet_detail_item_day_txt);
                convertView.setTag(holder);
            }

            // The holder is read from the tag on both fresh and recycled rows, so the branch above
            // only needs to set it on new views.
            holder = (ViewHolder) convertView.getTag();
            holder.contentTxt.setText(feed.getContent());
            // monthTxt shows the feed's getDay value and dayTxt shows its getTime value.
            holder.monthTxt.setText(feed.getDay());
            holder.dayTxt.setText(feed.getTime());
            return convertView;
        }

        private class ViewHolder {
            public TextView monthTxt;
            public TextView dayTxt;
            public TextView contentTxt;

        }
    }

    @Override
    public void onTaskFinished(TaskResult taskResult) {
        // Loading state and refresh time are reset for every result, before success or failure is
        // checked.
        progressBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
        // A null result or null retObj shows a network error; an empty list adds nothing and shows
        // no message. retObj is cast to ArrayList<Wodeche> unchecked.
        if (taskResult != null && taskResult.retObj != null) {
            if (((ArrayList<Wodeche>) taskResult.retObj).size() > 0) {
                feeds.addAll(((ArrayList<Wodeche>) taskResult.retObj));
                adapter.notifyDataSetChanged();
            }
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, so the first load-more asks for page 2.
        page++;
        getFeeds();
    }
}
