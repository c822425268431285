/*
 * Booking screen for a single Dianzhuang passed in the intent as the serializable extra
 * "dianzhuang". initView fills the title, phone, address, price, description, type icon and score
 * from it. The phone view opens the dialer, one button opens a date dialog and another opens an
 * hour list. Submitting reads the date from shijiantxt and the hour from yuyueshijiantxts, adds
 * the current location, and sends it through NetworkController.PostYuyue; on success it opens
 * MyyueyueActivity and closes itself.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

import java.util.Calendar;

public class YuyueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be non-null after onCreate; initView calls equals on its tel, price, description and
     * type, so each of those must be non-null too.
     */
    private Dianzhuang dianzhuang;
    private TextView marker_phone;
    private TextView miaoshutxt;
    private LinearLayout miaoshutxtbox;
    private ImageView imageView;
    private TextView pingfentext;

    private TextView yuyueshijian;
    private TextView shijiantxt;
    /**
     * Rebuilt each time onCreateDialog creates the date dialog, only to seed today's date.
     */
    private Calendar c = null;
    /**
     * Hour number "1" to "24" set by the hour dialog; it stays empty until a row is picked, and
     * submission checks the hour view's text rather than this field.
     */
    private String yuyueshijiantxts = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue);
        Intent intent = this.getIntent();
        dianzhuang = (Dianzhuang) intent.getSerializableExtra("dianzhuang");
        initTopBar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {

        shijiantxt = (TextView) findViewById(R.id.yixuanzedeshijian);
        yuyueshijian = (TextView) findViewById(R.id.yuyueshijian);

        miaoshutxt = (TextView) findViewById(R.id.miaoshutxt);
        marker_phone = (TextView) findViewById(R.id.marker_phone);
       miaoshutxtbox = (LinearLayout) findViewById(R.id.miaoshutxtbox);
       imageView = (ImageView) findViewById(R.id.imageView);
        pingfentext = (TextView) findViewById(R.id.pingfentext);
        findViewById(R.id.xuanzeshijian).setOnClickListener(this);
        findViewById(R.id.xuanzeshijianxiaoshi).setOnClickListener(this);
        findViewById(R.id.tijiaorenwu).setOnClickListener(this);
        findViewById(R.id.marker_phone).setOnClickListener(this);

        TextView nameTxt = (TextView) findViewById(R.id.marker_name);
        TextView phoneTxt = (TextView) findViewById(R.id.marker_phone);
        TextView addressTxt = (TextView) findViewById(R.id.marker_address);
        TextView priceTxt = (TextView) findViewById(R.id.marker_price);

        nameTxt.setText(dianzhuang.getTitle());
        // An empty tel hides the phone view, which also removes the only way to start a dial.
        if (!dianzhuang.getTel().equals("")) {
            phoneTxt.setVisibility(View.VISIBLE);
            phoneTxt.setText(dianzhuang.getTel());
        }else{
            phoneTxt.setVisibility(View.GONE);
        }

        addressTxt.setText(dianzhuang.getAddress());

        if (!dianzhuang.getPrice().equals("")) {
            priceTxt.setVisibility(View.VISIBLE);
            priceTxt.setText(dianzhuang.getPrice());
        }else{
            priceTxt.setVisibility(View.GONE);
        }
        // With no description the placeholder text is set but its container is hidden, so it is
        // not shown.
        if (dianzhuang.getDianzhuangmiaoshu().equals("")) {
            miaoshutxt.setText("暂无描述");
            miaoshutxtbox.setVisibility(View.GONE);
        }else{
            miaoshutxt.setText(dianzhuang.getDianzhuangmiaoshu());
            miaoshutxtbox.setVisibility(View.VISIBLE);
        }

        // Only types "1", "2" and "3" pick an icon; any other value leaves the layout's default
        // image.
        if (dianzhuang.getType().equals("1")) {
            imageView.setImageResource(R.drawable.type1);
        } else if (dianzhuang.getType().equals("2")) {
            imageView.setImageResource(R.drawable.type2);
        } else if (dianzhuang.getType().equals("3")) {
            imageView.setImageResource(R.drawable.type3);
        }


        pingfentext.setText("评分：" + dianzhuang.getPingfen());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.marker_phone:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                if (!marker_phone.getText().toString().equals("")) {
                    Uri uri = Uri.parse("tel:" + marker_phone.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
                break;
            case R.id.xuanzeshijian:
                //日期选择
                showDialog(DATE_DIALOG);
                break;
            //小时选择
            case R.id.xuanzeshijianxiaoshi:
                // Twenty-four labels; the chosen index maps to hour index+1, so index 8 gives
                // label "9 点" and hour "9".
                final CharSequence[] shijiantxtarr = {"1 点", "2 点", "3 点", "4 点", "5 点", "6 点", "7 点", "8 点", "9 点", "10 点",
                        "11 点", "12 点", "13 点", "14 点", "15 点", "16 点", "17 点", "18 点", "19 点", "20 点", "21 点", "22 点", "23 点", "24 点"};
                // Index 0 is pre-checked only visually; nothing is stored until a row is clicked.
                new AlertDialog.Builder(this).setTitle("选择预约时间")
                        .setIcon(android.R.drawable.ic_menu_more)

                        .setSingleChoiceItems(shijiantxtarr, 0, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                yuyueshijian.setText(shijiantxtarr[which].toString());
                                yuyueshijiantxts = (which+1)+"";
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();



                break;

            case R.id.tijiaorenwu:


                // Submission is blocked while the date or hour view still shows its prompt text.
                if (shijiantxt.getText().equals("请选择您要预约的日期")) {
                    showToast("请选择您要预约的日期。");
                } else if (yuyueshijian.getText().equals("请选择您要预约的时间")) {
                    showToast("请选择您要预约的时间。");
                }
                else {
                    // Without a known location both weizhi and address are sent as empty strings;
                    // otherwise weizhi is "lat,lng".
                    String weizhi = "";
                    String address = "";
                    if (DianzhuangApplication.sLocation != null) {
                        weizhi = DianzhuangApplication.sLocation.lat + "," + DianzhuangApplication.sLocation.lng;
                        address = DianzhuangApplication.sLocation.name;
                    }
                    // The date text is followed by " H:00:00". Hour 9 gives a " 9:00:00" suffix.
                    String yuyueshijian = shijiantxt.getText().toString() + " " + yuyueshijiantxts + ":00:00";


                    // The uid comes from DianzhuangApplication at submit time, and the callback
                    // runs against this Activity.
                    NetworkController.PostYuyue(this, dianzhuang.getId(), DianzhuangApplication.getdUserInfo().getUid().toString(), yuyueshijian, address, weizhi, new ITaskFinishListener() {
                        @Override
                        public void onTaskFinished(TaskResult taskResult) {
                            // On a null result or null payload the screen stays open so the user
                            // can retry.
                            if (taskResult == null || taskResult.retObj == null) {
                                showToast(R.string.network_error);
                                return;
                            }
                            NULLResult result = (NULLResult) taskResult.retObj;
                            // Only a result equal to true navigates away; any other result stays
                            // here and shows the server message.
                            if (result.getResult().equals(true)) {
                                try {
                                    Intent intent = new Intent(YuyueActivity.this, MyyueyueActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
                                    // existing MyyueyueActivity in the task instead of stacking a
                                    // new copy on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    YuyueActivity.this.startActivity(intent);
                                    showToast(result.getMsg());
                                    YuyueActivity.this.finish();
                                } catch (Exception e) {
                                    // Any exception thrown while starting the next screen is
                                    // reported as a toast with its message, and this screen stays
                                    // open.
                                    showToast(e.getMessage());
                                }
                            } else {
                                showToast(result.getMsg());
                            }

                        }
                    });

                }
                break;

        }

    }

    /**
     * Ids passed to showDialog and handled in onCreateDialog.
     */
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case DATE_DIALOG:
                c = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth)
                    {
                        // DatePicker months are zero-based, hence month + 1; picking March gives
                        // month 2, shown as 3.
                        shijiantxt.setText("" + year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                    }
                };

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                dialog = new DatePickerDialog(
                        this,
                        dateSetListener,
                        year,
                        month,
                        day);
                break;
            // No dialog is built for this id, so onCreateDialog returns null for it.
            case TIME_DIALOG:
                break;
        }

        return dialog;
    }

}
