/*
 * Lets a newly registered user fill in a profile: avatar, gender, charging type, car model and
 * signature. A new avatar comes from the camera or the gallery, is cropped square and is uploaded
 * at once. The other fields are only collected on screen until the save button sends them in a
 * single request, with the application's stored location. The reply arrives in onTaskFinished,
 * which refreshes the cached user and the local database, then moves on to the main tab screen.
 * uid and userInfo are read in onCreate, and tempPhotoPath is shared between the camera launch and
 * its result.
 */
package com.brivitec.brivitec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginResponse;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.model.Variety;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.utils.BitmapUtil;
import com.brivitec.brivitec.utils.StorageUtil;
import com.brivitec.brivitec.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 注册之后填个人信息
 */
public class ModifyInfoForRegActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {

    /**
     * Shows the avatar loaded from the user's profile URL, and is replaced by the rounded crop
     * once a new photo has been cropped.
     */
    private SyncCircleImageView headImg;
    private TextView nameTxt;
    private TextView signatureTxt;
    private ImageView maleImg;
    private ImageView femaleImg;
    /**
     * chargeTypeTxt holds the charging-type label picked in the dialog; wodechexing holds the car
     * model name returned by SelectChexingActivity and is itself clickable.
     */
    private TextView chargeTypeTxt,wodechexing;
    /**
     * Sent with both the avatar upload and the profile save.
     */
    private String uid;

    /**
     * Request codes matched in onActivityResult; the car-model request uses the literal 8007
     * instead of a constant.
     */
    private static final int REQUEST_IMAGE = 1000;
    private static final int REQUEST_PHOTO_ZOOM = 1002;
    private static final int REQUEST_AGE = 1003;
    private static final int REQUEST_VARIETY = 1004;
    private static final int REQUEST_PHOTO = 1005;
    final private String IMAGE_TYPE = "image/*";
    public static final int REQUEST_RESULT = 200;

    private DUserInfo userInfo;
    /**
     * 1 means male and 0 means female, as set by the gender clicks; it starts as male, and
     * initView sets 0 for a user who is not male.
     */
    private int sex = 1;
    /**
     * Only the camera branch of onActivityResult writes this field; the crop branch declares a
     * local of the same name.
     */
    private Bitmap avatarBitmap;
    /**
     * Set by openCamera just before the camera starts and read back when the REQUEST_PHOTO result
     * arrives, because the camera writes its full-size image to this file.
     */
    private String tempPhotoPath;

    /**
     * Used after a successful upload or save to write the updated user to local storage.
     */
    private UserDBManager userDBManager = new UserDBManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyinfo_reg);
        // Needs a logged-in user: both userInfo and uid come from the application's cached user info.
        userInfo = DianzhuangApplication.getdUserInfo();
        uid = DianzhuangApplication.getdUserInfo().getUid();
        initView();
    }

    /**
     * Binds every view and registers this activity as their click listener, then fills the fields
     * from the cached userInfo.
     */
    private void initView(){
        headImg = (SyncCircleImageView) findViewById(R.id.modify_head_img);
        headImg.setOnClickListener(this);
        nameTxt = (TextView) findViewById(R.id.modify_name_txt);
        signatureTxt = (TextView) findViewById(R.id.modify_signature_txt);
        maleImg = (ImageView) findViewById(R.id.modify_male_img);
        chargeTypeTxt = (TextView) findViewById(R.id.modify_age_txt);
        wodechexing = (TextView) findViewById(R.id.wodechexing);
        wodechexing.setOnClickListener(this);
        findViewById(R.id.modify_male_txt).setOnClickListener(this);
        maleImg.setOnClickListener(this);
        femaleImg = (ImageView) findViewById(R.id.modify_female_img);
        findViewById(R.id.modify_female_txt).setOnClickListener(this);
        femaleImg.setOnClickListener(this);

        findViewById(R.id.modify_age_item).setOnClickListener(this);
        findViewById(R.id.modify_kind_item).setOnClickListener(this);
        findViewById(R.id.top_bar_save_btn).setOnClickListener(this);
        initTopBar();

        headImg.loadImageFromURL(userInfo.getProfile_image_url());
        // The nickname field always starts empty, so doSave refuses to save until a nickname is
        // entered.
        nameTxt.setText("");
        // Only the exact string "male" selects male; any other gender, null included, shows female
        // and sets sex to 0.
        if ("male".equals(userInfo.getGender())) {
            maleImg.setImageResource(R.drawable.add_pet_male_pressed);
            femaleImg.setImageResource(R.drawable.add_pet_female);
        }else {
            femaleImg.setImageResource(R.drawable.add_pet_female_pressed);
            maleImg.setImageResource(R.drawable.add_pet_male);
            sex = 0;
        }
        // A null or blank value shows an empty label, and an empty charging type later blocks
        // doSave.
        if (userInfo.getChongdianleixing()!=null&& userInfo.getChongdianleixing()!="") {
            chargeTypeTxt.setText(userInfo.getChongdianleixing());
        }else {
            chargeTypeTxt.setText("");
        }
        if (userInfo.getChexing()!=null&& userInfo.getChexing()!="") {
            wodechexing.setText(userInfo.getChexing());
        }else {
            wodechexing.setText("");
        }
        if (userInfo.getSignature()!=null&& userInfo.getSignature()!="") {
            signatureTxt.setText(userInfo.getSignature());
        }else {
            signatureTxt.setText("");
        }

    }

    /**
     * Gender clicks only change the icons and sex, and the dialog and car-model picks only change
     * labels; nothing is sent until the save button is pressed.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_bar_save_btn:
                doSave();
                break;
            case R.id.modify_head_img:
                startChosePhotoDialog();
                break;
            case R.id.modify_male_img:
            case R.id.modify_male_txt:
                // The icon state and sex are set together, so what the user sees matches what
                // doSave sends.
                maleImg.setImageResource(R.drawable.add_pet_male_pressed);
                femaleImg.setImageResource(R.drawable.add_pet_female);
                sex = 1;
                break;
            case R.id.modify_female_img:
            case R.id.modify_female_txt:
                femaleImg.setImageResource(R.drawable.add_pet_female_pressed);
                maleImg.setImageResource(R.drawable.add_pet_male);
                sex = 0;
                break;
            case R.id.modify_age_item:{
                // The chosen label is shown in chargeTypeTxt, which doSave sends; the dialog
                // always opens with the first entry checked.
                final CharSequence[] dianzhuangleixing = {"特斯拉", "宝马","其他"};
                new AlertDialog.Builder(this).setTitle("选择充电类型").setIcon(android.R.drawable.ic_menu_more)
                        .setSingleChoiceItems(dianzhuangleixing, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chargeTypeTxt.setText(dianzhuangleixing[which].toString());
                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton("取消", null).show();
            }

                break;
            // The picked car model comes back at case 8007 in onActivityResult as a Variety extra.
            case R.id.wodechexing:{
                Intent intent = new Intent(this, SelectChexingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 8007);
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the
        // screen unchanged; super is also called only in this case.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                // Gallery pick: the returned content URI goes straight to the cropper.
                case REQUEST_IMAGE:{
                    //头像上传
                    Uri originalUri = data.getData();
                    startPhotoZoom(originalUri);
                }
                break;
                // The cropper returns the bitmap itself in the extras under "data", because
                // startPhotoZoom asked for return-data. It is saved as a JPEG at quality 80 under
                // a millisecond-timestamp name, shown rounded and then uploaded.
                case REQUEST_PHOTO_ZOOM: {
                    //头像上传
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap avatarBitmap = extras.getParcelable("data");
                        String svPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";

                        //保存图片
                        File f = new File(svPath);
                        try {
                            f.createNewFile();
                            FileOutputStream fOut = new FileOutputStream(f);
                            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                            fOut.flush();
                            fOut.close();
                            headImg.setImageBitmap(Util.getRoundedCornerBitmap(avatarBitmap, 180));
                            showProgressDialog("头像更新中，请稍候...");
                            // The upload reports to its own listener, not to this activity's
                            // onTaskFinished, which handles only the profile save.
                            NetworkController.uploadMyProfile(this, uid, svPath, new ITaskFinishListener() {
                                @Override
                                public void onTaskFinished(TaskResult taskResult) {
                                    dismissProgressDialog();
                                    // A null result or a null payload means the request failed,
                                    // and only a network error toast is shown.
                                    if (taskResult == null || taskResult.retObj == null) {
                                        Toast.makeText(ModifyInfoForRegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                    } else {
                                        NULLResult result = (NULLResult) taskResult.retObj;
                                        // A new random value is stored as photovision on each
                                        // successful upload, in both the application cache and the
                                        // database.
                                        String photovision = Math.random()+"";
                                        // Reads the user from the application again rather than
                                        // using userInfo, so changes made since onCreate are kept.
                                        DUserInfo dUserInfo = DianzhuangApplication.getdUserInfo();
                                        dUserInfo.setPhotovision(photovision);
                                        DianzhuangApplication.setdUserInfo(dUserInfo);
                                        userDBManager.updateUser(dUserInfo);
                                        showToast(result.getMsg());
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 8007:{
                    //重新设置车型标签；
                    Variety variety = (Variety) data.getSerializableExtra("intent_variety");
                    wodechexing.setText(variety.getName());
                    break;
                }
                // Camera result: the full-size photo in tempPhotoPath is loaded and scaled to the
                // screen size, then saved again as a JPEG at quality 80 under a new timestamped
                // name. BitmapUtil.setExif is given the original and the new path, and the new
                // file's URI is sent to the cropper. Both the camera and gallery paths therefore
                // end at REQUEST_PHOTO_ZOOM.
                case REQUEST_PHOTO:{
                    //图片裁剪上传
                    try {
                        avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath), DianzhuangApplication.getScreenWidth(), DianzhuangApplication.getScreenHeigth());
                        String svPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
                        File f = new File(svPath);
                        f.createNewFile();
                        FileOutputStream fOut = new FileOutputStream(f);
                        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                        fOut.flush();
                        fOut.close();
                        BitmapUtil.setExif(tempPhotoPath, svPath);
                        Uri uri = Uri.parse("file://"+svPath);
                        startPhotoZoom(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Item 0 opens the camera and item 1 the gallery; dismissing the dialog does nothing.
     */
    private void startChosePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotoAlbum();
                        break;
                }

            }
        });
        builder.show();
    }

    /**
     * Checks run in order: nickname, signature, sex, charging type. The first failure shows a
     * toast and returns before any request is made. The car model text is sent as it stands, empty
     * or not.
     */
    private void doSave(){
        String nickname = nameTxt.getText().toString();
        String signature = signatureTxt.getText().toString();
        chargeTypeTxt.getText().toString();
        wodechexing.getText().toString();
        if(nickname == null || nickname.length() == 0){
            showToast("请填写您的昵称");
            return;
        }
        if(signature == null || signature.length() == 0){
            showToast("请填写您的签名");
            return;
        }
        if(sex == -1){
            showToast("请选择您的性别");
            return;
        }
        String mychongdianleixing = chargeTypeTxt.getText().toString();
        if(mychongdianleixing == null || mychongdianleixing.length() == 0||mychongdianleixing== "" ){
            showToast("请选择您的充电类型");
            return;
        }
        String wodechexingtxt = wodechexing.getText().toString();
        if(wodechexingtxt == null || wodechexingtxt.length() == 0||wodechexingtxt== "" ){
        }

        // Latitude, longitude and place name come from the application's shared location, and the
        // birthday is passed on unchanged from userInfo.
        String lat = DianzhuangApplication.sLocation.lat;
        String lng = DianzhuangApplication.sLocation.lng;
        String address = DianzhuangApplication.sLocation.name;
        // This activity is the listener, so the reply is handled in onTaskFinished, which also
        // dismisses this dialog.
        showProgressDialog("请稍候...");
        NetworkController.modifyMyInfo(this, uid,nickname,signature,sex,mychongdianleixing,wodechexingtxt,userInfo.getBirthday(),lat, lng, address,this);
    }

    /**
     * The camera always writes to the same temp.jpg in storage directory type 5, so each new shot
     * overwrites the previous one.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempPhotoPath = StorageUtil.getDirByType(5)+"/temp.jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    private void openPhotoAlbum(){
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType(IMAGE_TYPE);
        startActivityForResult(getAlbum, REQUEST_IMAGE);
    }

    /**
     * Asks the system crop activity for a 1:1 square scaled to 180 by 180 pixels. With return-data
     * set, the result carries the bitmap in its extras rather than a file, and it is handled under
     * REQUEST_PHOTO_ZOOM.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }

    /**
     * Handles only the reply to modifyMyInfo from doSave. A null result or payload shows a network
     * error, code 200 completes registration, and any other code shows the server's message. Any
     * exception, such as a payload of another type failing the LoginResponse cast, is shown as a
     * toast of its message.
     */
    @Override
    public void onTaskFinished(TaskResult result) {
        dismissProgressDialog();
        try {
            if (result == null || result.retObj == null) {
                showToast(R.string.network_error);
            } else {
                LoginResponse response = (LoginResponse) result.retObj;
                if (response.getCode() == 200) {
                    //刷新缓存中的用户信息
                    DUserInfo dUserInfo = response.getdUserInfo();
                    DianzhuangApplication.setdUserInfo(dUserInfo);
                    userDBManager.updateUser(dUserInfo);
                    showToast(response.getMsg());
                    // The activity finishes after starting MainTabActivity, so going back does not
                    // return to this form; the slide animation plays on the way out.
                    Intent intent = new Intent(this, MainTabActivity.class);
                    startActivity(intent);
                    this.finish();
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                } else {
                    showToast(response.getMsg());
                }
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }
}
