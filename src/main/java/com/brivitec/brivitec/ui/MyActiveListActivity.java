/*
 * Shows the signed-in user's own feed posts in a pull-to-refresh list under a profile header, and
 * lets the user like, comment on, reply to and delete posts and comments. The user record comes
 * from the application object. getFeeds pulls one page of posts into the shared feeds list, which
 * DetailAdapter renders row by row. Each row action sends a NetworkController request whose
 * callback either refetches that one post through getInfo and swaps it in place, or, after a post
 * is deleted, restarts paging through onRefresh. Comment actions pass through selectedPinglun and
 * the two position fields, which row listeners set before the dialog or context menu reads them.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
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
 * Acts as its own listener for view clicks, list item clicks and the XListView refresh and
 * load-more callbacks, all wired up in initView.
 */
public class MyActiveListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    public static final String INTENT_PET = "intent_pet";

    private static final int REQUEST_RESULT = 200;
    /**
     * Number of posts requested per call; page is the one-based page number sent with it.
     */
    private static final int PAGE_SIZE = 20;

    private XListView listView;
    private View headerLayout;
    private ImageView genderImg;
    private TextView nameTxt;
    private TextView qianming;
    private DetailAdapter adapter;
    private TextView errorTxt;

    /**
     * Shared by the adapter and every callback. onRefresh swaps in a new list rather than clearing
     * this one, and getFeeds appends to whichever list is current when its response arrives.
     */
    private ArrayList<Zhuangyou> feeds; //动态列表
    /**
     * One-based page to request next. onLoadMore raises it before the request, onRefresh resets it
     * to 1, and getFeeds lowers it again when a later page fails.
     */
    private int page = 1;
    private SyncCircleImageView touxiang;
    /**
     * Read once in getData and used by initView to fill the header; the network calls read the
     * user id afresh from the application instead.
     */
    private DUserInfo userInfo;
    private int curSelectedItem;


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    //保存评论上下文信息
    private Pinglun selectedPinglun;
    /**
     * Set by the comment list's click and long-click listeners; the delete branch of
     * onContextItemSelected refetches the post at this index once its request returns.
     */
    private int dangqiancaozuopostion; //当前操作的栏目哪个 （点赞，评论等）
    /**
     * Read by Addpinglun when Submit is pressed. The comment-count button sets it for a top-level
     * comment, and the comment list listeners set it before a reply.
     */
    private int dangqianpinglunposition; //当前评论所在行


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        page = 1;
        feeds = new ArrayList<Zhuangyou>();
        // getData must run before initView, which reads userInfo for the header, and initView must
        // run before getFeeds so listView and adapter exist when the callback uses them.
        getData();
        initView();
        initTopBar();
        //开始异步请求动态
        showProgressDialog("载入中 ...");
        // The progress dialog opened above is dismissed in the getFeeds callback, whether the
        // request succeeds or fails.
        getFeeds();

    }

    // 获取当前用户信息
    private void getData() {
        userInfo = DianzhuangApplication.getdUserInfo();
    }

    @SuppressWarnings("unchecked")
    private void getFeeds() {
        // Requests page number page with PAGE_SIZE items for the current user id, passing the
        // empty string argument as is. The callback first ends the dialog and both list
        // animations, so the list leaves its refreshing or loading state whatever the result.
        NetworkController.getUserFeeds(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                dismissProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(TimeUtils.getShowTime(System
                        .currentTimeMillis()));
                // A non-null result is cast to a list of posts. An empty list appends nothing and
                // leaves page where it is, so the next load-more asks for the page after it. For
                // example, if page 2 comes back empty, page stays 2, and the next pull asks for
                // page 3.
                if (result != null && result.retObj != null) {
                    if (((ArrayList<Zhuangyou>) result.retObj).size() > 0) {
                        feeds.addAll((ArrayList<Zhuangyou>) result.retObj);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    errorTxt.setVisibility(View.GONE);
                    // a failed load-more asks for the same page next time
                    if (page > 1) {
                        page--;
                    }
                }
            }
        }, DianzhuangApplication.getdUserInfo().getUid(), "", page, PAGE_SIZE);

    }

    private void initView() {
        //列表
        listView = (XListView) findViewById(R.id.pet_detail_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        // Registering this activity routes the list's onRefresh and onLoadMore callbacks back to
        // the methods below.
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        //头部
        View header = LayoutInflater.from(this).inflate(R.layout.view_my__header, null);
        headerLayout = header.findViewById(R.id.pet_detail_header_layout);
        //头像区域
        genderImg = (ImageView) header.findViewById(R.id.pet_detail_gender_img);
        nameTxt = (TextView) header.findViewById(R.id.pet_detail_name_txt);
        header.findViewById(R.id.pet_detail_fans_layout).setOnClickListener(this);
        header.findViewById(R.id.pet_detail_follow_layout).setOnClickListener(this);
        //动态列表为空时默认显示
        errorTxt = (TextView) findViewById(R.id.pet_detail_error_txt);
        // The header is added before setAdapter is called, the order that ListView requires for
        // header views on older platform versions.
        listView.addHeaderView(header);
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Gender is optional. When it is null, the icon keeps its layout default. Any value other
        // than "male" (case ignored) shows the female icon.
        if (userInfo.getGender() != null)
            genderImg.setImageResource(userInfo.getGender().equalsIgnoreCase("male") ? R.drawable.nearby_sexicon_male : R.drawable.nearby_sexicon_female);

        // qianming and touxiang are looked up in the activity layout, not in the inflated header
        // like the fields above.
        qianming = (TextView) findViewById(R.id.qianming);
        nameTxt.setText(userInfo.getNickname());
        qianming.setText(userInfo.getSignature());
        touxiang = (SyncCircleImageView) findViewById(R.id.touxiang);
        touxiang.loadImageFromURL(userInfo.getUserProfileUrl(), R.drawable.default_pet_icon);
    }

    /**
     * 交互处理
     */
    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 动态点击处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 列表刷新处理
     */
    @Override
    public void onRefresh() {
        // Refresh starts over at page 1 with an empty list, shown at once. Results from the
        // request are then appended to the new list.
        page = 1;
        feeds = new ArrayList<Zhuangyou>();
        adapter.notifyDataSetChanged();
        getFeeds();
    }

    /**
     * 列表上拉加载处理
     */
    @Override
    public void onLoadMore() {
        // For example, after the first load page is 1. Pulling up makes it 2 and requests page 2,
        // and if that request fails the callback sets it back to 1.
        page++;
        getFeeds();
    }

    /**
     * Opens a dialog for writing a comment. parentuserid is "0" for a comment on the post itself,
     * or the author id of the comment being replied to. The target post is read from
     * dangqianpinglunposition when Submit is pressed, not when the dialog opens.
     */
    private void Addpinglun(final String parentuserid) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.view_addpinglun, null);
        final EditText pingluneditText = (EditText) view.findViewById(R.id.pingluntext);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.sym_action_chat);
        builder.setTitle("发布评论");
        builder.setView(view);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Empty text sends nothing and only shows a prompt. Text made only of spaces has a
                // nonzero length and is sent.
                if (pingluneditText.getText().toString().length() > 0) {
                    String pingluntxt = pingluneditText.getText().toString();

                    //调用接口提交评论
                    final Zhuangyou zhuangyou = feeds.get(dangqianpinglunposition);
                    // Sends the post id, current user id, parent user id and text. On success, the
                    // post is refetched with getInfo so that its comment list and counts redraw.
                    NetworkController.ZhuangyouquanAddPinglun(MyActiveListActivity.this, new ITaskFinishListener() {
                        @Override
                        public void onTaskFinished(TaskResult result) {
                            if (result != null && result.retObj != null) {
                                NULLResult nullResult = (NULLResult) result.retObj;

                                getInfo(dangqianpinglunposition);//更新当前数据

                                Toast.makeText(MyActiveListActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyActiveListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                            // Runs after either outcome, so the field is cleared and the dialog
                            // closed whether or not the request worked.
                            pingluneditText.setText("");
                            dialog.dismiss();
                        }
                    }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid(), parentuserid, pingluntxt);


                } else {
                    Toast.makeText(MyActiveListActivity.this, "请填写评论内容！", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }

            }
        });
        builder.setNegativeButton("取消", null);
        // The Cancel button has no listener, so it only closes the dialog.
        builder.show();
    }


    // 从后台重新获取该条动态并更新列表
    private void getInfo(final int position) {

        // The post id is read now. The callback writes the fetched post to index position of
        // whatever list feeds holds when the response arrives.
        Zhuangyou zhuangyou = feeds.get(position);
        NetworkController.getZhuangyouquanInfo(MyActiveListActivity.this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.retObj != null) {
                    Zhuangyou updated = (Zhuangyou) result.retObj;
                    // Replacing the entry and notifying the adapter makes getView read feeds
                    // again, so the row shows the new counts and comments.
                    feeds.set(position, updated);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MyActiveListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

            }
        }, zhuangyou.getId());
    }


    //处理上下文选项
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();
        // These ids must match the item ids added in onCreateContextMenu: 0 is reply and 1 is
        // delete. Both read selectedPinglun, which the long-click listener sets before the menu
        // opens.
        switch (item.getItemId()) {
            case 0:
                // 回复评论
                String parentuserid = selectedPinglun.getUserid();
                Addpinglun(parentuserid);
                break;
            case 1:
                //删除当前选中评论
                NetworkController.ZhuangyouquanShanchuapinglun(MyActiveListActivity.this, new ITaskFinishListener() {
                    @Override
                    public void onTaskFinished(TaskResult result) {
                        if (result != null && result.retObj != null) {
                            NULLResult nullResult = (NULLResult) result.retObj;

                            getInfo(dangqiancaozuopostion);//更新当前数据

                            Toast.makeText(MyActiveListActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyActiveListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, selectedPinglun.getId(), DianzhuangApplication.getdUserInfo().getUid());
                break;
        }
        // Returns false after handling either item, so the selection is not reported as consumed.
        return false;
    }


    /*
     * 启动图片浏览
     */
    private void startImageViewer(int pos, ArrayList<Image> imageList) {

        // pos is a zero-based index into imageList. The viewer receives both under the keys
        // "intent_position" and "intent_urls".
        Intent i = new Intent(this, ImageViewerActivity.class);

        i.putExtra("intent_position", pos);
        i.putExtra("intent_urls", imageList);
        startActivity(i);
    }

    /**
     * 适配器
     */
    private class DetailAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return feeds != null ? feeds.size() : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled, so the outer list does not treat a tap on a row
            // as an item click. All actions go through listeners set on views inside the row.
            return false;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; the code here indexes feeds directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // position counts only adapter rows. The list's header wrapper subtracts its headers
            // before calling getView, so position indexes feeds directly.
            final Zhuangyou item = feeds.get(position);

            // A row is inflated only when no recycled view is passed in. The holder keeps the
            // row's child views in the view tag, so a recycled row skips the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyActiveListActivity.this).inflate(R.layout.view_pet_detail_item, null);
                ViewHolder holder = new ViewHolder();
                holder.list_item_head_img = (SyncCircleImageView) convertView.findViewById(R.id.list_item_head_img);
                holder.pinglunshuliang = (TextView) convertView.findViewById(R.id.pinglunshuliang);
                holder.guanzhutxt = (TextView) convertView.findViewById(R.id.guanzhutxt);
                holder.list_item_signature_txt = (TextView) convertView.findViewById(R.id.list_item_signature_txt);
                holder.shijianxinxi = (TextView) convertView.findViewById(R.id.shijianxinxi);
                holder.pinglunhtml = (TextView) convertView.findViewById(R.id.pinglunhtml);
                holder.pinglunbox = (LinearLayout) convertView.findViewById(R.id.pinglunbox);

                holder.feed_detail_image_layout = (RelativeLayout) convertView.findViewById(R.id.feed_detail_image_layout);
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
            // The code below runs for new and recycled rows alike, so the listeners and
            // visibilities are set again for this position, overwriting what was left from the
            // previous post.
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.monthTxt.setText(item.getDay());
            holder.dayTxt.setText(item.getTime());

            // Click handlers call feeds.get(position) when tapped rather than capturing item, so
            // they see a post that getInfo has since replaced.
            holder.detail_item_img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Zhuangyou itemtmp = feeds.get(position);
                    startImageViewer(0, itemtmp.getPics());
                }
            });
            //评论里面的图片也需要把对应的点击处理 点击事件需要传递图片的数组链接和片，然后跳转到ImageActivity
            final ArrayList<SYNCImageView> gridImages = new ArrayList<SYNCImageView>();

            // Each grid view opens the viewer at its own zero-based index into the post's full
            // picture list, from 0 for the first view to 8 for the ninth.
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
            // Lists the nine grid views in order so that the loop below can address picture i
            // through gridImages.get(i).
            gridImages.add(holder.feed_detail_img_1);
            gridImages.add(holder.feed_detail_img_2);
            gridImages.add(holder.feed_detail_img_3);
            gridImages.add(holder.feed_detail_img_4);
            gridImages.add(holder.feed_detail_img_5);
            gridImages.add(holder.feed_detail_img_6);
            gridImages.add(holder.feed_detail_img_7);
            gridImages.add(holder.feed_detail_img_8);
            gridImages.add(holder.feed_detail_img_9);

            // The post is stored as a tag on the four action views; the like and delete listeners
            // read it back from the clicked view.
            holder.pinglunshuliang.setTag(item);
            holder.guanzhutxt.setTag(item);
            holder.fenxianganniu.setTag(item);
            holder.shanchubtn.setTag(item);
            // The counts are joined to an empty string to make text, because an int passed to
            // setText would be taken as a resource id.
            holder.pinglunshuliang.setText(item.getPinglun() + "");
            holder.guanzhutxt.setText(item.getLike() + "");
            holder.list_item_signature_txt.setText(item.getContent());
            holder.shijianxinxi.setText(item.getAddtime());

            // One picture goes in the single large view, and two or more fill the grid. For
            // example, four pictures show grid views 1 to 4 and hide 5 to 9, and with twelve only
            // the first nine appear. A null or empty list hides both.
            if (item.getPics() != null && item.getPics().size() > 0) {

                holder.detail_item_img_1.setVisibility(View.GONE);
                holder.feed_detail_image_layout.setVisibility(View.VISIBLE);
                if (item.getPics().size() == 1) {
                    holder.detail_item_img_1.setVisibility(View.VISIBLE);
                    holder.feed_detail_image_layout.setVisibility(View.GONE);
                    holder.detail_item_img_1.loadImageFromURL(item.getPics().get(0).getSmallImg(), R.drawable.feed_image_default);
                } else {
                    holder.detail_item_img_1.setVisibility(View.GONE);
                    holder.feed_detail_image_layout.setVisibility(View.VISIBLE);
                    //foreach 显示9个图片
                    for (int i = 0; i < 9; i++) {
                        if (i < item.getPics().size()) {
                            // Grid cells load each picture's getSmallImg URL, while the viewer is
                            // given the Image objects themselves.
                            gridImages.get(i).loadImageFromURL(item.getPics().get(i).getSmallImg(), R.drawable.feed_image_default);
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


            holder.guanzhutxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request uses the post from the view's tag, but the refetch uses
                    // position, the row this listener was bound for.
                    final Zhuangyou zhuangyou = (Zhuangyou) v.getTag();
                    NetworkController.Zhuangyouquandanzan(MyActiveListActivity.this, new ITaskFinishListener() {
                        @Override
                        public void onTaskFinished(TaskResult result) {
                            if (result != null && result.retObj != null) {
                                NULLResult nullResult = (NULLResult) result.retObj;
                                getInfo(position); //更新数据
                                Toast.makeText(MyActiveListActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyActiveListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid());
                }
            });
            //分享按钮
            holder.fenxianganniu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            //shanchubtn
            holder.shanchubtn.setText(Html.fromHtml("<u>删除</u>"));

            // Delete is shown only when the post's author id equals the current user's id. equals
            // is called on the current id, so a null author id just hides the button.
            if (DianzhuangApplication.getdUserInfo().getUid().equals(item.getUserid())) {
                holder.shanchubtn.setVisibility(View.VISIBLE);
            } else {
                holder.shanchubtn.setVisibility(View.GONE);
            }
            holder.shanchubtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //当前动态
                    final Zhuangyou zhuangyou = (Zhuangyou) v.getTag();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyActiveListActivity.this);
                    builder.setMessage("确定删除选定分享？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On success, the whole list reloads from page 1 through onRefresh
                            // rather than dropping one entry locally.
                            NetworkController.shanchufenxiang(MyActiveListActivity.this, new ITaskFinishListener() {
                                @Override
                                public void onTaskFinished(TaskResult result) {
                                    if (result != null && result.retObj != null) {
                                        NULLResult nullResult = (NULLResult) result.retObj;
                                        Toast.makeText(MyActiveListActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();

                                        //这里刷新就OK了 界面就会自动刷掉
                                        onRefresh();


                                    } else {
                                        Toast.makeText(MyActiveListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, zhuangyou.getId(), DianzhuangApplication.getdUserInfo().getUid());
                        }
                    });
                    builder.show();

                }
            });


            //添加评论
            holder.pinglunshuliang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dangqianpinglunposition = position; //当前动态索引 序号 (目前是单个文章回复)
                    // "0" is the parent id for a top-level comment; a reply from the context menu
                    // passes the replied comment's user id instead.
                    String parentuserid = "0";
                    Addpinglun(parentuserid);
                }
            });

            //判断点赞和评论
            if (item.getLike() > 0 || item.getPinglunlist().size() > 0) {
                holder.pinglunbox.setVisibility(View.VISIBLE);
            } else {
                holder.pinglunbox.setVisibility(View.GONE);
            }
            if (item.getLike() > 0) {
                holder.pinglunhtml.setText(Html.fromHtml(item.getPinglunhtml()));
                holder.pinglunhtml.setVisibility(View.VISIBLE);
            } else {
                holder.pinglunhtml.setVisibility(View.GONE);
            }
            //判断是否显示评论
            if (item.getPinglunlist() != null && item.getPinglunlist().size() > 0) {
                holder.pinglinlistView.setVisibility(View.VISIBLE);
                // Copies the comments into a list owned by this binding. The listeners below read
                // from this copy, so positionchild matches the rows the nested adapter shows.
                final ArrayList<Pinglun> pinglunList = new ArrayList<Pinglun>();
                pinglunList.addAll(item.getPinglunlist());
                holder.pinglinlistView.setAdapter(new ZhuangyouPingkunAdapter(MyActiveListActivity.this, pinglunList));
                holder.pinglinlistView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positionchild, long id) {
                        // A plain tap records the comment and its post index, just as a long press
                        // does.
                        selectedPinglun = pinglunList.get(positionchild);
                        dangqiancaozuopostion = position;
                        dangqianpinglunposition = position;
                    }
                });
                // 长按监听
                holder.pinglinlistView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int positionchild, long id) {
                        // These fields must be set here, before onCreateContextMenu reads
                        // selectedPinglun. Both positions hold the same feed index.
                        selectedPinglun = pinglunList.get(positionchild);
                        dangqiancaozuopostion = position;
                        dangqianpinglunposition = position;
                        return false; //不消费事件，以便弹出上下文菜单
                    }
                });
                // 添加 删除 选项
                holder.pinglinlistView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                        menu.setHeaderTitle("评论操作");
                        menu.add(0, 0, 0, "回复评论"); // 处理 回复逻辑
                        // Reply is offered on every comment, while Delete is added only when the
                        // selected comment's author is the current user.
                        if (selectedPinglun.getUserid().equals(DianzhuangApplication.getdUserInfo().getUid())) {
                            menu.add(0, 1, 1, "删除评论"); // 处理 删除逻辑
                        }
                    }
                });
                // Runs after setAdapter, so it works from the comment rows just bound.
                LvHeightUtil.setListViewHeightBasedOnChildren(holder.pinglinlistView);
            } else {
                holder.pinglinlistView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Keeps a row's child views so that a recycled row can be rebound without searching its
         * layout again.
         */
        private class ViewHolder {

            public TextView list_item_signature_txt;
            public TextView shijianxinxi;
            public TextView monthTxt;
            public TextView dayTxt;
            public SyncCircleImageView list_item_head_img;
            public TextView pinglunshuliang;
            public TextView guanzhutxt;

            public LinearLayout pinglunbox;

            public TextView pinglunhtml;
            public MyListView pinglinlistView;

            public RelativeLayout feed_detail_image_layout;
            public SYNCImageView detail_item_img_1;
            public SYNCImageView feed_detail_img_1;
            public SYNCImageView feed_detail_img_2;
            public SYNCImageView feed_detail_img_3;
            public SYNCImageView feed_detail_img_4;
            public SYNCImageView feed_detail_img_5;
            public SYNCImageView feed_detail_img_6;
            public SYNCImageView feed_detail_img_7;
            public SYNCImageView feed_detail_img_8;
            public SYNCImageView feed_detail_img_9;
            public TextView fenxianganniu;
            public TextView shanchubtn;

        }

    }
}
