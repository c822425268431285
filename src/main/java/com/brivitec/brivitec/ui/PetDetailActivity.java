/*
 * Shows one user's profile in a header above a paged list of that user's posts, both fetched for
 * the "userid" Intent extra. onCreate builds the list and header, then getData loads the profile,
 * fills the header and only after that calls getFeeds for page 1. Pull-to-refresh and load-more
 * change the shared page counter and the feeds list, and DetailAdapter reads both. Per-row
 * controls send like, comment and delete requests; a successful like or comment reloads only that
 * post through getInfo. Replies to and deletions of a post's comments go through selectedPinglun
 * and the two position fields, which the nested list's click listeners set before the context menu
 * reaches onContextItemSelected.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Image;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.model.Pinglun;
import com.brivitec.brivitec.model.Zhuangyou;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.adapter.ZhuangyouPingkunAdapter;
import com.brivitec.brivitec.ui.view.MyListView;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.LvHeightUtil;
import com.brivitec.brivitec.utils.TimeUtils;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the header buttons, its own row-click listener and
 * its own refresh/load-more listener, so all these callbacks land in the methods below.
 */
public class PetDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /**
     * Sent as the page size on every getUserFeeds request; the page number itself counts from 1.
     */
    private static final int PAGE_SIZE = 20;
    private XListView listView;
    private DetailAdapter adapter;
    private View headerLayout;
    private ImageView genderImg;
    private TextView fasongxiaoxi, jiaweihaoyou;
    private TextView nameTxt;
    private SyncCircleImageView touxiang;
    private TextView qianming;
    private LinearLayout caozuoanniubox;
    private String userid;
    private DUserInfo userInfo;
    /**
     * Posts in display order, appended page by page. Row callbacks and getInfo index into it by
     * adapter position, and onRefresh replaces it with a new list rather than clearing it.
     */
    private ArrayList<Zhuangyou> feeds;
    /**
     * Page number of the latest feed request. onLoadMore raises it before asking, and a failed
     * reply lowers it again, but never below 1.
     */
    private int page = 1;
    private int curSelectedItem;
    /**
     * Index into feeds of the post whose comment was last clicked or long-clicked; after a comment
     * deletion that post is reloaded from this index.
     */
    private int dangqiancaozuopostion;
    /**
     * Index into feeds of the post the next submitted comment goes to; a tap on a row's comment
     * count sets it, and so does any click on that row's comment list.
     */
    private int dangqianpinglunposition;
    /**
     * Comment last clicked or long-clicked in any row's nested list; it is null until the first
     * such click and is read when the context menu is built and when one of its items is chosen.
     */
    private Pinglun selectedPinglun;

    private static final int REQUEST_RESULT = 200;
    public static final String INTENT_PET = "intent_pet";

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Both the profile request and every feed request use this value.
        userid = this.getIntent().getStringExtra("userid");
        page = 1;
        feeds = new ArrayList<Zhuangyou>();
        initView();
        initTopBar();
        // The dialog stays up until the profile reply arrives, whether that reply succeeds or
        // fails.
        showProgressDialog("载入中 ...");
        getData();
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.pet_detail_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        // Pull-down on this list calls onRefresh and load-more calls onLoadMore.
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        // The header is inflated without a parent and handed to the list, so its views scroll with
        // the posts.
        View header = LayoutInflater.from(this).inflate(R.layout.view_user_header, null);
        headerLayout = header.findViewById(R.id.pet_detail_header_layout);
        genderImg = (ImageView) header.findViewById(R.id.pet_detail_gender_img);
        nameTxt = (TextView) header.findViewById(R.id.pet_detail_name_txt);
        fasongxiaoxi = (TextView) header.findViewById(R.id.fasongxiaoxi);
        jiaweihaoyou = (TextView) header.findViewById(R.id.jiaweihaoyou);
        caozuoanniubox = (LinearLayout) header.findViewById(R.id.caozuoanniubox);
        header.findViewById(R.id.pet_detail_fans_layout).setOnClickListener(this);
        header.findViewById(R.id.pet_detail_follow_layout).setOnClickListener(this);
        // The header goes in before the adapter is set, so it sits above the post rows.
        listView.addHeaderView(header);
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // These two views are looked up in the activity's content view, not in the inflated
        // header.
        qianming = (TextView) findViewById(R.id.qianming);
        touxiang = (SyncCircleImageView) findViewById(R.id.touxiang);
    }

    /**
     * The progress dialog from onCreate is closed here on both success and failure. Posts are
     * first requested once the profile arrives.
     */
    private void getData() {
        NetworkController.getCarInfo(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                dismissProgressDialog();
                // A null result or a null retObj counts as failure. The header stays empty, and
                // posts only load later if the user pulls to refresh.
                if (taskResult != null && taskResult.retObj != null) {
                    userInfo = (DUserInfo) taskResult.retObj;
                    UpdateUserinfo();
                    // Posts are requested after the header is filled, so the first page is asked
                    // for only once the profile has arrived.
                    getFeeds();
                } else {
                    Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, userid);
    }

    /**
     * Fills the header from userInfo, which is only set on a successful profile reply, so callers
     * must come after that reply.
     */
    private void UpdateUserinfo() {
        // Any gender value other than "male" (case ignored) shows the female icon; a null gender
        // leaves the icon unchanged.
        if (userInfo.getGender() != null) {
            genderImg.setImageResource(userInfo.getGender().equalsIgnoreCase("male") ? R.drawable.nearby_sexicon_male
                    : R.drawable.nearby_sexicon_female);
        }
        nameTxt.setText(userInfo.getNickname());
        qianming.setText(userInfo.getSignature());
        touxiang.loadImageFromURL(userInfo.getUserProfileUrl(), R.drawable.default_pet_icon);

        // The action buttons appear only when the profile has a non-empty im_username and a uid
        // other than the signed-in user's. Their click listeners are attached only in that branch,
        // so onClick never sees these ids before userInfo exists. Example: viewing your own
        // profile makes the uids equal and hides the box.
        if (userInfo.getIm_username() != null && !userInfo.getIm_username().equals("")
                && !userInfo.getUid().equals(DianzhuangApplication.getdUserInfo().getUid())) {
            caozuoanniubox.setVisibility(View.VISIBLE);
            jiaweihaoyou.setVisibility(View.VISIBLE);
            fasongxiaoxi.setOnClickListener(this);
            jiaweihaoyou.setOnClickListener(this);
        } else {
            caozuoanniubox.setVisibility(View.GONE);
            jiaweihaoyou.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the posts of the userid extra, so it also runs before or without the profile. An
     * empty or failed reply leaves feeds and the list as they were; a failed load-more steps the
     * page back.
     */
    private void getFeeds() {
        NetworkController.getUserFeeds(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                // Both indicators are stopped on every reply, because the request may have come
                // from either a pull-to-refresh or a load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(TimeUtils.getShowTime(System.currentTimeMillis()));
                if (taskResult != null && taskResult.retObj != null) {
                    if (((ArrayList<Zhuangyou>) taskResult.retObj).size() > 0) {
                        // Pages are appended in arrival order. Example: 20 posts from page 1 plus
                        // 20 from page 2 leave 40 in feeds.
                        feeds.addAll(((ArrayList<Zhuangyou>) taskResult.retObj));
                        adapter.notifyDataSetChanged();
                    }
                } else if (page > 1) {
                    page--;
                }
            }
        }, userid, "", page, PAGE_SIZE);
    }

    @Override
    public void onClick(View v) {
        // Only the two action-button ids have cases here; every other id falls through to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.jiaweihaoyou:
                final ProgressDialog pd = new ProgressDialog(this);
                // A touch outside the dialog cannot close it. The cancel listener does nothing, so
                // the request goes on even if the dialog is cancelled.
                pd.setCanceledOnTouchOutside(false);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                pd.setMessage("请求提交中，请稍候...");
                pd.show();

                // The request carries the signed-in user's uid and the viewed profile's uid. The
                // server's own message text is shown as the toast on success.
                NetworkController.AddFriends(this, new ITaskFinishListener() {

                    @Override
                    public void onTaskFinished(TaskResult taskResult) {
                        pd.dismiss();
                        if (taskResult != null && taskResult.retObj != null) {
                            NULLResult nullResult = (NULLResult) taskResult.retObj;
                            Toast.makeText(PetDetailActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, DianzhuangApplication.getdUserInfo().getUid(), userInfo.getUid());


                break;
            case R.id.fasongxiaoxi:
                // Opens a chat with the viewed profile's uid; userInfo is set because this
                // listener is attached only after the profile loads.
                ChatActivity.StartChat(this, userInfo.getUid());
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing; DetailAdapter also reports every row as disabled, so plain row taps do not
     * act.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View child, int position, long id) {
    }

    /**
     * Resets to page 1 and swaps in a new list. The adapter reads the feeds field on every call,
     * so the list shows the new one at once and fills when the reply arrives.
     */
    @Override
    public void onRefresh() {
        page = 1;
        feeds = new ArrayList<Zhuangyou>();
        adapter.notifyDataSetChanged();
        getFeeds();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request so that getFeeds sends the next number; a failed
        // reply rolls it back.
        page++;
        getFeeds();
    }

    /**
     * Opens a text-entry dialog that, on submit, posts a comment on
     * feeds[dangqianpinglunposition]. parentuserid is "0" when a row's comment count was tapped,
     * or the selected comment's author id when the context-menu reply was chosen.
     */
    private void Addpinglun(final String parentuserid) {
        LayoutInflater factory = LayoutInflater.from(PetDetailActivity.this);
        final View textEntryView = factory.inflate(R.layout.view_addpinglun, null);
        final EditText pingluneditText = (EditText) textEntryView.findViewById(R.id.pingluntext);
        AlertDialog.Builder builder = new AlertDialog.Builder(PetDetailActivity.this);
        builder.setIcon(android.R.drawable.sym_action_chat);
        builder.setTitle("发布评论");
        builder.setView(textEntryView);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                // Empty text shows a toast and cancels the dialog without sending anything.
                if (pingluneditText.getText().toString().length() > 0) {
                    String pingluntxt = pingluneditText.getText().toString();
                    // The target post is read from the position field when the dialog is
                    // submitted, not when it was opened.
                    Zhuangyou zhuangyou = feeds.get(dangqianpinglunposition);
                    NetworkController.ZhuangyouquanAddPinglun(PetDetailActivity.this, new ITaskFinishListener() {

                        @Override
                        public void onTaskFinished(TaskResult taskResult) {
                            if (taskResult != null && taskResult.retObj != null) {
                                NULLResult nullResult = (NULLResult) taskResult.retObj;
                                // Reloading the post makes the new comment show up in its row; the
                                // position field is read again when the reply arrives.
                                getInfo(dangqianpinglunposition);
                                Toast.makeText(PetDetailActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                            // The field is cleared and the dialog dismissed whether the request
                            // succeeded or failed.
                            pingluneditText.setText("");
                            dialog.dismiss();
                        }
                    }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid(), parentuserid, pingluntxt);

                } else {
                    Toast.makeText(PetDetailActivity.this, "请填写评论内容！", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Fetches one post by id and replaces the entry at position in whatever list feeds holds when
     * the reply comes, then redraws the list. The post id is read at call time, so position must
     * be valid in feeds at that moment.
     */
    private void getInfo(final int position) {
        Zhuangyou zhuangyou = feeds.get(position);
        NetworkController.getZhuangyouquanInfo(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.retObj != null) {
                    Zhuangyou updated = (Zhuangyou) taskResult.retObj;
                    feeds.set(position, updated);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, zhuangyou.getId());
    }


    /**
     * Turns each post in feeds into one row. Rows read feeds by position instead of through
     * getItem, and each row's buttons use tags or the captured position to find their post.
     */
    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list. onRefresh always assigns a new list, though, so an empty
            // list gives a count of 0.
            return feeds != null ? feeds.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because posts are not identified to the list any
            // other way.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled, so the list neither selects rows nor calls item clicks; only
         * views inside a row react to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Inflates a row only when none is recycled and keeps its views in a ViewHolder tag. All
         * listeners are bound again on every call, because a recycled row may now show a different
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Zhuangyou item = feeds.get(position);
            if (null == convertView) {
                convertView = LayoutInflater.from(PetDetailActivity.this).inflate(R.layout.view_pet_detail_item, null);
                ViewHolder holder = new ViewHolder();
                holder.list_item_head_img = (SyncCircleImageView) convertView.findViewById(R.id.list_item_head_img);

                holder.pinglunshuliang = (TextView) convertView.findViewById(R.id.pinglunshuliang);
                holder.guanzhutxt = (TextView) convertView.findViewById(R.id.guanzhutxt);
                holder.list_item_signature_txt = (TextView) convertView.findViewById(R.id.list_item_signature_txt);
                holder.shijianxinxi = (TextView) convertView.findViewById(R.id.shijianxinxi);
                holder.pinglunhtml = (TextView) convertView.findViewById(R.id.pinglunhtml);
                holder.pinglunbox = (LinearLayout) convertView.findViewById(R.id.pinglunbox);
                holder.feed_detail_image_layout = (RelativeLayout) convertView
                        .findViewById(R.id.feed_detail_image_layout);
                holder.detail_item_img_1 = (SYNCImageView) convertView.findViewById(R.id.detail_item_img_1);
                holder.feed_detail_img_1 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_1);
                holder.feed_detail_img_2 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_2);
                holder.feed_detail_img_3 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_3);
                holder.feed_detail_img_4 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_4);
                holder.feed_detail_img_5 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_5);
                holder.feed_detail_img_6 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_6);
                holder.feed_detail_img_7 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_7);
                holder.feed_detail_img_8 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_8);
                holder.feed_detail_img_9 = (SYNCImageView) convertView.findViewById(R.id.feed_detail_img_9);
                holder.pinglinlistView = (MyListView) convertView.findViewById(R.id.pinglinlistView);


                holder.monthTxt = (TextView) convertView.findViewById(R.id.pet_detail_item_month_txt);
                holder.dayTxt = (TextView) convertView.findViewById(R.id.pet_detail_item_day_txt);
                holder.fenxianganniu = (TextView) convertView.findViewById(R.id.fenxianganniu);
                holder.shanchubtn = (TextView) convertView.findViewById(R.id.shanchubtn);

                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.fenxianganniu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            holder.monthTxt.setText(item.getDay());
            holder.dayTxt.setText(item.getTime());
            // The single large image opens the viewer at picture index 0.
            holder.detail_item_img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(0, itemtmp.getPics());
                }
            });
            // Rebuilt on every call in the same order as the nine grid views, so list index i is
            // grid cell i and shows picture i. The listeners below pass matching indexes 0 to 8.
            final ArrayList<SYNCImageView> gridImages = new ArrayList<SYNCImageView>();
            holder.feed_detail_img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(0, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(1, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(2, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(3, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(4, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(5, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(6, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(7, itemtmp.getPics());
                }
            });
            holder.feed_detail_img_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(8, itemtmp.getPics());
                }
            });
            gridImages.add(holder.feed_detail_img_1);
            gridImages.add(holder.feed_detail_img_2);
            gridImages.add(holder.feed_detail_img_3);
            gridImages.add(holder.feed_detail_img_4);
            gridImages.add(holder.feed_detail_img_5);
            gridImages.add(holder.feed_detail_img_6);
            gridImages.add(holder.feed_detail_img_7);
            gridImages.add(holder.feed_detail_img_8);
            gridImages.add(holder.feed_detail_img_9);


            // The post is stored in each button's tag so that click handlers act on the post the
            // row shows now, even after recycling.
            holder.pinglunshuliang.setTag(item);
            holder.guanzhutxt.setTag(item);
            holder.fenxianganniu.setTag(item);
            holder.shanchubtn.setTag(item);
            // The counts are concatenated with an empty string to turn the numbers into text.
            holder.pinglunshuliang.setText(item.getPinglun() + "");
            holder.guanzhutxt.setText(item.getLike() + "");
            holder.list_item_signature_txt.setText(item.getContent());
            holder.shijianxinxi.setText(item.getAddtime());
            holder.shanchubtn.setText(Html.fromHtml("<u>删除</u>"));
            // The delete control is shown only on posts whose userid equals the signed-in user's
            // uid.
            if (DianzhuangApplication.getdUserInfo().getUid().equals(item.getUserid())) {
                holder.shanchubtn.setVisibility(View.VISIBLE);
            } else {
                holder.shanchubtn.setVisibility(View.GONE);
            }
            // Asks for confirmation, then sends the post id and the signed-in uid. On success
            // onRefresh reloads from page 1, which rebuilds every position instead of removing a
            // single entry.
            holder.shanchubtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Zhuangyou zhuangyou = (Zhuangyou) v.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(PetDetailActivity.this);
                    builder.setMessage("确定删除选定分享？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkController.shanchufenxiang(PetDetailActivity.this, new ITaskFinishListener() {

                                @Override
                                public void onTaskFinished(TaskResult taskResult) {
                                    if (taskResult != null && taskResult.retObj != null) {
                                        NULLResult nullResult = (NULLResult) taskResult.retObj;
                                        Toast.makeText(PetDetailActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT)
                                                .show();
                                        onRefresh();
                                    } else {
                                        Toast.makeText(PetDetailActivity.this, R.string.network_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid());
                        }
                    });
                    builder.show();
                }
            });


            // Picture layout: no pictures hides both image areas; one picture uses the single
            // large view; two or more use the grid. Example: 4 pictures make cells 0 to 3 load and
            // show while cells 4 to 8 are hidden; beyond 9, only the first 9 appear.
            if (item.getPics() != null && item.getPics().size() > 0) {
                holder.detail_item_img_1.setVisibility(View.GONE);
                holder.feed_detail_image_layout.setVisibility(View.VISIBLE);
                if (item.getPics().size() == 1) {
                    holder.detail_item_img_1.setVisibility(View.VISIBLE);
                    holder.feed_detail_image_layout.setVisibility(View.GONE);
                    holder.detail_item_img_1.loadImageFromURL(item.getPics().get(0).getSmallImg(),
                            R.drawable.feed_image_default);
                } else {
                    holder.detail_item_img_1.setVisibility(View.GONE);
                    holder.feed_detail_image_layout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 9; i++) {
                        if (i < item.getPics().size()) {
                            gridImages.get(i).loadImageFromURL(item.getPics().get(i).getSmallImg(),
                                    R.drawable.feed_image_default);
                            gridImages.get(i).setVisibility(View.VISIBLE);
                        } else {
                            gridImages.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.detail_item_img_1.setVisibility(View.GONE);
                holder.feed_detail_image_layout.setVisibility(View.GONE);
            }
            // Sends a like for the tagged post together with the signed-in uid; on success it
            // reloads the post at this row's position so the count updates.
            holder.guanzhutxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Zhuangyou zhuangyou = (Zhuangyou) v.getTag();
                    NetworkController.Zhuangyouquandanzan(PetDetailActivity.this, new ITaskFinishListener() {
                        @Override
                        public void onTaskFinished(TaskResult taskResult) {
                            if (taskResult != null && taskResult.retObj != null) {
                                NULLResult nullResult = (NULLResult) taskResult.retObj;
                                getInfo(position);
                                Toast.makeText(PetDetailActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid());
                }
            });
            // Targets this row's post and opens the comment dialog with "0" as parentuserid,
            // unlike the context-menu reply, which passes a comment author's id.
            holder.pinglunshuliang.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dangqianpinglunposition = position;
                    String parentuserid = "0";
                    Addpinglun(parentuserid);
                }
            });

            // The comment box is hidden only when the post has no likes and no comments. Example:
            // like 0 with an empty or null list gives GONE; like 2 shows it.
            if (item.getLike() <= 0 && (item.getPinglunlist() == null || item.getPinglunlist().size() <= 0)) {
                holder.pinglunbox.setVisibility(View.GONE);
            } else {
                holder.pinglunbox.setVisibility(View.VISIBLE);
            }

            // The HTML line is shown only when likes are above 0, and its text is rendered from
            // getPinglunhtml as HTML.
            if (item.getLike() > 0) {
                holder.pinglunhtml.setText(Html.fromHtml(item.getPinglunhtml()));
                holder.pinglunhtml.setVisibility(View.VISIBLE);
            } else {
                holder.pinglunhtml.setVisibility(View.GONE);
            }

            if (item.getPinglunlist() != null && item.getPinglunlist().size() > 0) {
                holder.pinglinlistView.setVisibility(View.VISIBLE);
                // The copy keeps click indexes tied to the rows this adapter shows, so the click
                // position picks the same comment that was pressed.
                final ArrayList<Pinglun> pinglunList = new ArrayList<Pinglun>();
                pinglunList.addAll(item.getPinglunlist());
                holder.pinglinlistView.setAdapter(new ZhuangyouPingkunAdapter(PetDetailActivity.this, pinglunList));

                // A click records which comment and which post were touched, so a later menu
                // choice or comment submission acts on them.
                holder.pinglinlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positionchild, long id) {
                        selectedPinglun = pinglunList.get(positionchild);
                        dangqiancaozuopostion = position;
                        dangqianpinglunposition = position;
                    }
                });
                // Returning false leaves the long-press unconsumed, so the list goes on to open
                // the context menu built below.
                holder.pinglinlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int positionchild, long id) {
                        selectedPinglun = pinglunList.get(positionchild);
                        dangqiancaozuopostion = position;
                        dangqianpinglunposition = position;
                        return false;
                    }
                });
                // Menu item 0 replies to the selected comment, item 1 deletes it (own comments only)
                holder.pinglinlistView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        menu.setHeaderTitle("评论操作");
                        menu.add(0, 0, 0, "回复评论");
                        // selectedPinglun was set by the long-click listener just before this menu
                        // opens, so the delete entry reflects the comment that was pressed.
                        if (selectedPinglun.getUserid().equals(DianzhuangApplication.getdUserInfo().getUid())) {
                            menu.add(0, 1, 1, "删除评论");
                        }
                    }
                });
                LvHeightUtil.setListViewHeightBasedOnChildren(holder.pinglinlistView);
            } else {
                holder.pinglinlistView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds the views looked up once per inflated row, so getView does not look them up again
         * on recycled rows.
         */
        private class ViewHolder {
            public SyncCircleImageView list_item_head_img;
            public TextView pinglunshuliang, guanzhutxt, list_item_signature_txt, shijianxinxi, pinglunhtml,
                    fenxianganniu;
            public LinearLayout pinglunbox;
            public SYNCImageView detail_item_img_1;
            public SYNCImageView feed_detail_img_1, feed_detail_img_2, feed_detail_img_3, feed_detail_img_4,
                    feed_detail_img_5, feed_detail_img_6, feed_detail_img_7, feed_detail_img_8, feed_detail_img_9;
            public MyListView pinglinlistView;
            public RelativeLayout feed_detail_image_layout;

            public TextView monthTxt, dayTxt, shanchubtn;

        }
    }


    /**
     * Handles the menu built for any row's nested comment list; ids 0 and 1 are the ones added in
     * onCreateContextMenu. Both cases read selectedPinglun and the position fields set by the
     * long-click that opened the menu.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem aItem) {
        aItem.getMenuInfo();
        switch (aItem.getItemId()) {
            case 0: {
                // A reply passes the selected comment's author as parentuserid; the target post is
                // the one dangqianpinglunposition already points to.
                String parentuserid = selectedPinglun.getUserid();
                Addpinglun(parentuserid);
                break;
            }
            case 1: {
                // Deletes the selected comment by id together with the signed-in uid, then on
                // success reloads the post that holds it.
                NetworkController.ZhuangyouquanShanchuapinglun(this, new ITaskFinishListener() {

                    @Override
                    public void onTaskFinished(TaskResult taskResult) {
                        if (taskResult != null && taskResult.retObj != null) {
                            NULLResult nullResult = (NULLResult) taskResult.retObj;
                            getInfo(dangqiancaozuopostion);
                            Toast.makeText(PetDetailActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PetDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, selectedPinglun.getId(), DianzhuangApplication.getdUserInfo().getUid());
                break;
            }
            default:
                break;
        }
        // Returns false for every item, so the framework carries on with its own handling after
        // this.
        return false;
    }

    /**
     * Opens the image viewer at the given picture index with the whole picture list. The list goes
     * through the Serializable extra overload, so its Image elements must be serializable at
     * runtime.
     */
    private void startImageViewer(int position, ArrayList<Image> imageList) {
        Intent intent = new Intent(PetDetailActivity.this, ImageViewerActivity.class);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_urls", imageList);
        startActivity(intent);
    }

}
