/*
 * Shows the detail screen for one record whose id arrives as the "dianzhuangid" intent extra.
 * onCreate binds the views in initView, then getData requests the record through
 * NetworkController, sending the application's stored latitude and longitude and showing a
 * progress view until the callback runs. When a result arrives it is kept in the dianzhuang field,
 * and setValue fills the text, hides empty sections, sets up the photo gallery and comment list,
 * and registers the click listeners. When no result arrives, only a toast appears. The gallery
 * adapter, the item clicks and onClick all read that one dianzhuang field after it is loaded.
 */
package com.brivitec.brivitec.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.DianzhuangPinglun;
import com.brivitec.brivitec.model.Image;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.adapter.DianzhuangPinglunAdapter;
import com.brivitec.brivitec.ui.view.MyListView;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.utils.LvHeightUtil;

import java.util.ArrayList;

public class DianzhuangxiangqingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Loaded record. It stays null until getData's callback succeeds, and every later step reads
     * it.
     */
    private Dianzhuang dianzhuang;

    private LinearLayout miaoshutxtbox;
    private TextView nameTxt;
    private TextView phoneTxt;
    private TextView addressTxt;
    private TextView priceTxt;
    private ImageView imageView;
    private TextView pingluntxt;
    private TextView pingfentext;
    private TextView miaoshutxt;

    private TextView marker_phone;
    private TextView marker_jili;

    private MyListView pinglinlistView;

    private LinearLayout pinglunbox;

    private Gallery gallery;
    private LinearLayout xiangce;

    /**
     * Requested id taken from the intent. It is sent with the request and not used for anything
     * else.
     */
    private int dianzhuangid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianzhuangxiangqing);

        initTopBar();

        // A missing extra yields 0, and that value is still sent in the request.
        dianzhuangid = this.getIntent().getIntExtra("dianzhuangid", 0);
        initView();
        getData();
    }

    private void getData() {
        String lat =DianzhuangApplication.getLatitude();
        String lng = DianzhuangApplication.getLongitude();
        progressbar.setVisibility(View.VISIBLE);
        // The callback hides the progress view in both outcomes, so a failed load leaves the
        // unfilled layout with a toast over it. The arguments follow the listener in the order id,
        // latitude, longitude.
        NetworkController.getDianzhuangInfo(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                progressbar.setVisibility(View.GONE);
                // Both taskResult and its retObj must be present, and the cast expects retObj to
                // be a Dianzhuang.
                if (taskResult!=null&&taskResult.retObj!=null){
                    dianzhuang = (Dianzhuang) taskResult.retObj;
                    setValue();
                }else{
                    Toast.makeText(DianzhuangxiangqingActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                }

            }
        }, dianzhuangid, lat, lng);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Loading overlay that getData shows and its callback hides. initView assigns it, so initView
     * has to run before getData.
     */
    private View progressbar ;

    private void initView() {
        progressbar =  findViewById(R.id.rl_progress);
        miaoshutxt =  (TextView) findViewById(R.id.miaoshutxt);
        miaoshutxtbox =  (LinearLayout) findViewById(R.id.miaoshutxtbox);
        imageView =  (ImageView) findViewById(R.id.imageView);
        gallery =  (Gallery) findViewById(R.id.gallery1);
        pingluntxt =  (TextView) findViewById(R.id.pingluntxt);
        marker_phone =  (TextView) findViewById(R.id.marker_phone);
        pingfentext =  (TextView) findViewById(R.id.pingfentext);
        xiangce =  (LinearLayout) findViewById(R.id.xiangce);
        nameTxt =  (TextView) findViewById(R.id.marker_name);
        phoneTxt =  (TextView) findViewById(R.id.marker_phone);
        addressTxt =  (TextView) findViewById(R.id.marker_address);
        priceTxt =  (TextView) findViewById(R.id.marker_price);
        pinglinlistView =  (MyListView) findViewById(R.id.pinglinlistView);
        pinglunbox =  (LinearLayout) findViewById(R.id.pinglunbox);
    }

    /**
     * The button listeners are attached here rather than in initView, so the buttons do nothing
     * until a record has loaded. This also means onClick never runs while dianzhuang is still
     * null.
     */
    private void setValue(){
        findViewById(R.id.woyidaodao).setOnClickListener(this);
        findViewById(R.id.jiucuo).setOnClickListener(this);
        findViewById(R.id.marker_phone).setOnClickListener(this);
        nameTxt.setText(dianzhuang.getTitle());
        phoneTxt.setText(dianzhuang.getTel());
        addressTxt.setText(dianzhuang.getAddress());
        marker_jili =  (TextView) findViewById(R.id.marker_jili);

        // The equals("") checks expect getPrice, getTel and getDianzhuangmiaoshu to return
        // non-null strings. An empty price hides its view rather than showing blank text.
        if (!dianzhuang.getPrice().equals("")) {
            priceTxt.setText(dianzhuang.getPrice());
            priceTxt.setVisibility(View.VISIBLE);
        }else{
            priceTxt.setVisibility(View.GONE);
        }

        if (!dianzhuang.getTel().equals("")) {
            phoneTxt.setText(dianzhuang.getTel());
            phoneTxt.setVisibility(View.VISIBLE);
        }else{
            phoneTxt.setVisibility(View.GONE);
        }

        // The placeholder text is set here, but the box that holds it is hidden in this branch.
        if (dianzhuang.getDianzhuangmiaoshu().equals("")){
            miaoshutxt.setText("暂时没有签名");
            miaoshutxtbox.setVisibility(View.GONE);
        }else{
            miaoshutxt.setText(dianzhuang.getDianzhuangmiaoshu());
            miaoshutxtbox.setVisibility(View.VISIBLE);
        }


        // A type other than "1", "2" or "3" leaves the image the layout already holds.
        if (dianzhuang.getType().equals("1")) {
            imageView.setImageResource(R.drawable.type1);
        } else if (dianzhuang.getType().equals("2")) {
            imageView.setImageResource(R.drawable.type2);
        } else if (dianzhuang.getType().equals("3")) {
            imageView.setImageResource(R.drawable.type3);
        }

        // The album section is shown only when at least one picture exists. The gallery adapter
        // below is installed in either case.
        if (dianzhuang.getPics()!=null&&dianzhuang.getPics().size()!=0){
            xiangce.setVisibility(View.VISIBLE);
        }else{
            xiangce.setVisibility(View.GONE);
        }
        marker_jili.setText(dianzhuang.getDistance());
        // For example, a pingfen of 4.5 is displayed as "评分：4.5".
        pingfentext.setText("评分："+dianzhuang.getPingfen());

        // The count follows the pics list (0 when it is null), and getItem and getItemId both
        // return the position. Views come from ImageAdapter.getView.
        gallery.setAdapter(new ImageAdapter(this) {
            @Override
            public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                return null;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public int getCount() {
                return dianzhuang.getPics() != null ? dianzhuang.getPics().size() : 0;
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public int getItemViewType(int i) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }
        });
        // The tapped position goes straight to the viewer as an index into the pics list, because
        // the adapter's positions match the list's indexes.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startImageViewer(position, dianzhuang.getPics());
            }
        });

        // The comment section is shown only for a non-null, non-empty list.
        if ( dianzhuang.getPinglunlist()!=null &&dianzhuang.getPinglunlist().size()>0){
            pinglunbox.setVisibility(View.VISIBLE);
            pinglinlistView.setVisibility(View.VISIBLE);

            // The adapter receives a new ArrayList holding the same elements, not the record's own
            // list object.
            ArrayList<DianzhuangPinglun>pinglunList = new ArrayList<DianzhuangPinglun>();
            pinglunList.addAll(dianzhuang.getPinglunlist());

            pinglinlistView.setAdapter(new DianzhuangPinglunAdapter(this,pinglunList));
            pinglinlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positionchild,
                                        long id) {

                }
            });
            pinglinlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return false;
                }
            });
            pinglinlistView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {

                }
            });

            // This call runs after setAdapter, so the helper is handed the list with its rows
            // already in place.
            LvHeightUtil.setListViewHeightBasedOnChildren(pinglinlistView);
        } else{
            pinglinlistView.setVisibility(View.GONE);
            pinglunbox.setVisibility(View.GONE);
        }
    }

    /**
     * Provides only getView, and the anonymous subclass in setValue supplies the rest of
     * SpinnerAdapter. Each call builds a new SYNCImageView, ignoring convertView, sizes it to
     * 200x200 and loads the small image of the picture at that position, with a default drawable
     * in the meantime. The stored mContext goes unused, because getView uses the outer activity
     * instead.
     */
    private  abstract class ImageAdapter implements SpinnerAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            SYNCImageView imageView;
            imageView = new SYNCImageView(DianzhuangxiangqingActivity.this);
            // Position must be a valid index into getPics, which holds because getCount reports
            // that list's size.
            imageView.loadImageFromURL(dianzhuang.getPics().get(position).getSmallImg(),
                    R.drawable.feed_image_default);
            imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);



            return imageView;
        }
    }

    private static final int DATE_DIALOG = 0;


    /**
     * Passes the tapped position together with the full picture list, so the viewer has the entire
     * set to work with.
     */
    private void startImageViewer(int position, ArrayList<Image> urls) {
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.INTENT_POSITION, position);
        intent.putExtra(ImageViewerActivity.INTENT_URLS, urls);
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.woyidaodao://我已到店
                Intent wodaodian = new Intent(DianzhuangxiangqingActivity.this, DaodaActivity.class);
                // The whole loaded record is handed to the next screen as an extra.
                wodaodian.putExtra("dianzhuang",dianzhuang);
                startActivity(wodaodian);
                break;
            case R.id.marker_phone://点击电话号码
                // Reads the number from the displayed text rather than the record, so it dials
                // what setValue wrote, and empty text does nothing. ACTION_DIAL opens the dialer
                // with the number filled in but does not place the call.
                if (!marker_phone.getText().toString().equals("")){
                    Uri uri = Uri.parse("tel:" + marker_phone.getText().toString());
                    Intent intentcall = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intentcall);
                }

                break;
            case R.id.jiucuo://点击纠错
                Intent jiucuo = new Intent(DianzhuangxiangqingActivity.this, WebviewActivity.class);
                // The page address is built from the current user's uid and this record's id, so
                // getdUserInfo must return a user here.
                jiucuo.putExtra("url","http://app.example/index.php?m=content&c=index&a=jiucuo&userid="+ DianzhuangApplication.getdUserInfo().getUid()+"&dianzhuangid="+ dianzhuang.getId());

                jiucuo.putExtra("title","纠错");
                startActivity(jiucuo);
                break;
        }
    }

}
