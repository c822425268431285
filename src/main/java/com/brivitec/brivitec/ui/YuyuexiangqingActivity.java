/*
 * Shows one booking (Yuyue) and lets the user accept, reject or complete it. onCreate reads two
 * ids from the Intent, then getDatas loads the Dianzhuang first. Only if that succeeds does
 * getInfo load the booking, whose reply arrives in onTaskFinished and is drawn by SetValue. Each
 * confirmed action sends the booking id and the current user's uid, toasts the server message and
 * reruns getDatas, so the whole page reloads. The fields dianzhuang and yuyue hold the latest
 * replies and are read later by click handlers.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

/**
 * 预约详情页
 */
public class YuyuexiangqingActivity extends BaseActivity implements OnClickListener,ITaskFinishListener {

    /**
     * 电桩名称
     */
    private TextView dianzhuangmingcheng;
    /**
     * 充电类型
     */
    private TextView chongdianleixing;
    /**
     * 费用信息
     */
    private TextView feiyongxinxi;
    /**
     * TEL
     */
    private TextView tel;
    /**
     * 距离
     */
    private TextView juli;
    /**
     * 预约时间
     */
    private TextView yuyueshijian;
    private TextView tijiaoshijian;
    /**
     *预约人
     */
    private TextView yueyuren;
    /**
     *预约状态
     */
    private TextView yueyuezhuangtai;
    /**
     * 接受
     */
    private TextView jieshou;
    /**
     * 拒绝
     */
    private TextView jujue;
    /**
     *电桩
     */
    private RelativeLayout dianzhuangbtn;
    /**
     * 电桩主
     */
    private TextView dianzhuangzhu;
    /**
     * 完成预约
     */
    private LinearLayout wanchengyuyue;
    /**
     * 完成预约
     */
    private TextView wanchengyuyue_btn;
    /**
     * Booking id from the Intent extra yuyueid; it is sent with the booking request and with every
     * action.
     */
    private String yuyueid;
    /**
     * Id from the Intent extra dianzhuangid, 0 when the extra is absent; getDatas uses it for the
     * first request.
     */
    private int dianzhuangid;
    /**
     * Latest booking from getYuyueInfo, null until the first load succeeds. The tel handler reads
     * it at tap time, so it always sees the newest reply.
     */
    private Yuyue yuyue;
    /**
     * Latest Dianzhuang from getDianzhuangInfo; it stays null until that request succeeds, which
     * the dianzhuangbtn case checks.
     */
    private Dianzhuang dianzhuang;
    private static final int DATE_DIALOG = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuexiangqing);
        initTopBar();
        initView();
        // The ids are read before getDatas runs, since its requests need both.
        dianzhuangid = getIntent().getIntExtra("dianzhuangid",0);
        yuyueid = getIntent().getStringExtra("yuyueid");
        getDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        dianzhuangmingcheng = (TextView) findViewById(R.id.dianzhuangmingcheng);
        chongdianleixing = (TextView) findViewById(R.id.chongdianleixing);
        feiyongxinxi = (TextView) findViewById(R.id.feiyongxinxi);
        tel = (TextView) findViewById(R.id.tel);
        juli = (TextView) findViewById(R.id.juli);
        yuyueshijian = (TextView) findViewById(R.id.yuyueshijian);
        tijiaoshijian = (TextView) findViewById(R.id.tijiaoshijian);
        yueyuren = (TextView) findViewById(R.id.yueyuren);
        yueyuezhuangtai = (TextView)findViewById(R.id.yueyuezhuangtai);
        jieshou = (TextView)findViewById(R.id.jieshou);
        jujue = (TextView)findViewById(R.id.jujue);
        dianzhuangbtn = (RelativeLayout) findViewById(R.id.dianzhuangbtn);
        jieshou.setOnClickListener(this);
        jujue.setOnClickListener(this);
        dianzhuangbtn.setOnClickListener(this);
        dianzhuangzhu = (TextView) findViewById(R.id.dianzhuangzhu);
        wanchengyuyue = (LinearLayout) findViewById(R.id.wanchengyuyue);
        wanchengyuyue_btn = (TextView) findViewById(R.id.wanchengyuyue_btn);
        // Only the outer layout gets this listener. SetValue later decides whether taps on the
        // inner wanchengyuyue_btn fall through to it.
        wanchengyuyue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, such as tel, are handled by the listener set on that view itself.
        switch (v.getId()) {
            case R.id.jieshou:
                // Accept, reject and complete share one shape: a confirm dialog whose 确认 button
                // sends the request. The 取消 button has a null listener and only dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定接受该预约？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // yuyueid and the uid are read when 确认 is tapped, not when the dialog
                        // opens.
                        NetworkController.jieshouyuyue(YuyuexiangqingActivity.this,new ITaskFinishListener() {
                            @Override
                            public void onTaskFinished(TaskResult result) {
                                // A null result or retObj counts as a network failure. Otherwise
                                // the reply is read as NULLResult, its message is toasted, and
                                // getDatas reloads both records so SetValue can regate the
                                // buttons.
                                if (result != null && result.retObj != null) {
                                    NULLResult nullResult = (NULLResult) result.retObj;
                                    Toast.makeText(YuyuexiangqingActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                                    getDatas();
                                } else {
                                    Toast.makeText(YuyuexiangqingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, yuyueid, DianzhuangApplication.getdUserInfo().getUid());
                    }
                });
                builder.show();
                break;
            case R.id.jujue:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("确定拒绝该预约？");
                builder2.setNegativeButton("取消", null);
                builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkController.jujueyuyue(YuyuexiangqingActivity.this,new ITaskFinishListener() {
                            @Override
                            public void onTaskFinished(TaskResult result) {
                                if (result != null && result.retObj != null) {
                                    NULLResult nullResult = (NULLResult) result.retObj;
                                    Toast.makeText(YuyuexiangqingActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                                    getDatas();
                                } else {
                                    Toast.makeText(YuyuexiangqingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, yuyueid, DianzhuangApplication.getdUserInfo().getUid());
                    }
                });
                builder2.show();
                break;
            case R.id.dianzhuangbtn:
                // 电桩信息尚未加载成功时不跳转
                if (dianzhuang == null) {
                    break;
                }
                // Passes the id of the loaded Dianzhuang rather than the Intent's dianzhuangid.
                Intent i = new Intent(this,DianzhuangxiangqingActivity.class);
                i.putExtra("dianzhuangid",dianzhuang.getId());
                startActivity(i);
                break;
            case R.id.wanchengyuyue:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage("确定完成该预约？");
                builder3.setNegativeButton("取消", null);
                builder3.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkController.wancheng(YuyuexiangqingActivity.this,new ITaskFinishListener() {
                            @Override
                            public void onTaskFinished(TaskResult result) {
                                if (result != null && result.retObj != null) {
                                    NULLResult nullResult = (NULLResult) result.retObj;
                                    Toast.makeText(YuyuexiangqingActivity.this, nullResult.getMsg(), Toast.LENGTH_SHORT).show();
                                    getDatas();
                                } else {
                                    Toast.makeText(YuyuexiangqingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, yuyueid, DianzhuangApplication.getdUserInfo().getUid());
                    }
                });
                builder3.show();
                break;
        }
    }

    /**
     * Sends the current latitude and longitude kept by the application with the id. Only a
     * successful reply starts getInfo, so if this request fails the booking is never fetched and
     * just a toast appears.
     */
    private void getDatas() {
        String lat = DianzhuangApplication.getLatitude();
        String lng = DianzhuangApplication.getLongitude();
        NetworkController.getDianzhuangInfo(this, new ITaskFinishListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.retObj != null) {
                    dianzhuang = (Dianzhuang) result.retObj;
                    getInfo();
                } else {
                    Toast.makeText(YuyuexiangqingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, dianzhuangid, lat, lng);
    }

    /**
     * Requests the booking with yuyueid, the user's uid and the same location. This activity
     * itself is the listener, so the reply lands in onTaskFinished below.
     */
    private void getInfo() {
        String lat = DianzhuangApplication.getLatitude();
        String lng = DianzhuangApplication.getLongitude();
        NetworkController.getYuyueInfo(this, this, yuyueid, DianzhuangApplication.getdUserInfo().getUid(), lat, lng);
    }

    @Override
    public void onTaskFinished(TaskResult result) {
        // Uses the same null checks as the action callbacks; a success replaces yuyue and redraws
        // the whole page.
        if (result != null && result.retObj != null) {
            yuyue = (Yuyue) result.retObj;
            SetValue();
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Fills the page from yuyue and gates the buttons by the status text. It runs again after
     * every successful action, since each one calls getDatas.
     */
    private void SetValue() {
        // Most fields get a fixed Chinese label prefix; tel and juli show the raw values.
        dianzhuangmingcheng.setText(yuyue.getDianzhuangname());
        chongdianleixing.setText("适配车型：" + yuyue.getChexing());
        feiyongxinxi.setText("充电价格：" + yuyue.getPrice());
        tel.setText(yuyue.getTel());
        // A fresh listener is set on each redraw. It dials only for a non-empty number, and
        // ACTION_DIAL opens the dialer with the number filled in without placing the call.
        tel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yuyue.getTel().equals("")) {
                    Uri uri = Uri.parse("tel:" + yuyue.getTel());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            }
        });
        juli.setText(yuyue.getDistance());
        yuyueshijian.setText("预约时间：" + yuyue.getYuyueshijian());
        tijiaoshijian.setText("提交时间：" + yuyue.getAddtime());
        yueyuren.setText("桩主名称：" + yuyue.getDianzhuangzhu());
        yueyuren.setText("预约用户：" + yuyue.getNickname());
        yueyuezhuangtai.setText("预约状态："+yuyue.getStatus());
        dianzhuangzhu.setText("绵阳掌上工商桩主：" + yuyue.getDianzhuangzhu());
        // Status is matched on its exact text. For 已接受, 已拒绝, 已取消 or 已完成, accept and reject turn
        // grey and get empty listeners, replacing the ones set in initView. Nothing in this class
        // sets the working listeners back, so the buttons stay inert on later reloads.
        if(yuyue.getStatus().equals("已接受")||yuyue.getStatus().equals("已拒绝")||yuyue.getStatus().equals("已取消")||yuyue.getStatus().equals("已完成")){
            jieshou.setBackgroundColor(Color.parseColor("#CCCCCC"));
            jujue.setBackgroundColor(Color.parseColor("#CCCCCC"));
            jieshou.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            jujue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Only 已接受 allows completion. The outer wanchengyuyue takes the tap, and the inner text is
        // made non-clickable so its taps fall through to the layout.
        if(yuyue.getStatus().equals("已接受")){
            wanchengyuyue_btn.setBackgroundColor(Color.parseColor("#ff1e00"));
            // An earlier load may have left the no-op listener below; taps go to wanchengyuyue again.
            wanchengyuyue_btn.setClickable(false);
            wanchengyuyue.setClickable(true);
        }else {
            wanchengyuyue_btn.setBackgroundColor(Color.parseColor("#CCCCCC"));
            // Taps on wanchengyuyue around the text complete nothing either.
            wanchengyuyue.setClickable(false);
            // Setting a listener makes the inner text clickable, so its empty handler takes taps
            // on the text and they never reach wanchengyuyue.
            wanchengyuyue_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
