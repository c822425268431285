/*
 * Builds and sends one feed post: text of at most 200 characters, up to four images, optional
 * @mentions, an optional location and share toggles, all passed to NetworkController.publishFeed.
 * Tapping an image slot stores its index in clickAddPos and opens a chooser. The camera or album
 * result comes back through onActivityResult, which decodes the image, writes a JPEG copy and puts
 * it at that index through updateImage. The lists bitmaps and bitmapPaths are kept index-aligned
 * with the visible slots. When the server answers code 200, the screen returns REQUEST_RESULT to
 * its caller and finishes.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.FriendDBManager;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.Location;
import com.brivitec.brivitec.model.Pet;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.utils.BitmapUtil;
import com.brivitec.brivitec.utils.LogUtil;
import com.brivitec.brivitec.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 发布界面
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {

    /**
     * Used as the result code in setResult after a successful post, so the caller can tell a post
     * happened; it is not a request code of this screen.
     */
    public static final int REQUEST_RESULT = 8800;
    /**
     * The four request codes route results in onActivityResult and must stay distinct from one
     * another.
     */
    private static final int REQUEST_IMAGE = 1000;
    private static final int REQUEST_PHOTO = 1003;
    private static final int REQUEST_AT = 1004;
    private static final int REQUEST_LOCATION = 1005;
    private final String IMAGE_TYPE = "image/*";

    private EditText editText;
    private TextView shengyuzishu;
    private View locationBtn;
    private TextView locationTxt;
    private View atBtn;
    /**
     * Slot n becomes visible only once slot n-1 holds an image, so the first empty visible slot
     * acts as the add button.
     */
    private ImageView image1, image2, image3, image4;
    private ImageView shareWechatBtn, shareWeiboBtn;

    private Location location;
    /**
     * Index i of bitmaps and of bitmapPaths both belong to slot i. Bitmaps are shown on screen,
     * while the paths are what publishFeed uploads.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<String> bitmapPaths = new ArrayList<String>();
    /**
     * Flipped by the share icons; only isShareWeibo is passed on to publishFeed.
     */
    private boolean isShareWechat, isShareWeibo;
    /**
     * Slot index 0 to 3 of the last tapped image. It must still hold that value when the picker's
     * result arrives.
     */
    private int clickAddPos;
    private String atUids;
    private FriendDBManager friendDBManager;
    private String uid;

    /**
     * Fixed file the camera writes into; each capture overwrites it, so onActivityResult copies it
     * to a unique file.
     */
    private String tempPhotoPath;
    private Bitmap photoBitmap;

    private OnAddImageClicked onAddImageClicked = new OnAddImageClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
        initTopBar();
        friendDBManager = new FriendDBManager(this);
        // Read once here and sent as the publisher id.
        uid = DianzhuangApplication.getdUserInfo().getUid();
    }

    private void initView() {
        findViewById(R.id.top_bar_send_btn).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.publish_edt);
        shengyuzishu = (TextView) findViewById(R.id.shengyuzishu);
        image1 = (ImageView) findViewById(R.id.publish_img_1);
        image1.setOnClickListener(onAddImageClicked);
        image2 = (ImageView) findViewById(R.id.publish_img_2);
        image2.setOnClickListener(onAddImageClicked);
        image3 = (ImageView) findViewById(R.id.publish_img_3);
        image3.setOnClickListener(onAddImageClicked);
        image4 = (ImageView) findViewById(R.id.publish_img_4);
        image4.setOnClickListener(onAddImageClicked);
        locationBtn = findViewById(R.id.publish_location_btn);
        locationBtn.setOnClickListener(this);
        atBtn = findViewById(R.id.publish_at_btn);
        atBtn.setOnClickListener(this);
        locationTxt = (TextView) findViewById(R.id.publish_location_text);
        locationTxt.setOnClickListener(this);
        shareWechatBtn = (ImageView) findViewById(R.id.publish_wechat_btn);
        shareWechatBtn.setOnClickListener(this);
        shareWeiboBtn = (ImageView) findViewById(R.id.publish_weibo_btn);
        shareWeiboBtn.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 剩余可输入字数，最多 200 字
                int shengyuzishutext = 200 - s.length();
                if (shengyuzishutext < 0) {
                    shengyuzishutext = 0;
                }
                shengyuzishu.setText("还可以输入" + shengyuzishutext + "字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Over 200 characters, the span from one before the cursor to the selection end is
                // deleted, which removes the character just typed at the cursor.
                if (temp.length() > 200) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_send_btn:
                doPublish();
                break;
            case R.id.publish_location_btn:
                Intent intent1 = new Intent(this, ShanghuPositionActivity.class);
                startActivityForResult(intent1, REQUEST_LOCATION);
                break;
            case R.id.publish_at_btn:
                Intent intent = new Intent(this, FriendListActivity.class);
                startActivityForResult(intent, REQUEST_AT);
                break;
            case R.id.publish_wechat_btn:
                isShareWechat = !isShareWechat;
                if (isShareWechat) {
                    shareWechatBtn.setImageResource(R.drawable.publish_wechat_icon);
                } else {
                    shareWechatBtn.setImageResource(R.drawable.publish_wechat_icon_dark);
                }
                break;
            case R.id.publish_weibo_btn:
                isShareWeibo = !isShareWeibo;
                // Turning Weibo on is refused unless the login type equals 101; the flag is reset
                // and the icon is left dark.
                if (isShareWeibo && DianzhuangApplication.getLoginInfo().getLoginType() != 101) {
                    showToast("请先在设置中，绑定微博");
                    isShareWeibo = false;
                    break;
                }
                if (isShareWeibo) {
                    shareWeiboBtn.setImageResource(R.drawable.publish_weibo_icon);
                } else {
                    shareWeiboBtn.setImageResource(R.drawable.publish_weibo_icon_dark);
                }
                break;

            // Tapping the shown location asks to clear it. Confirming sets location to null, so
            // the next publish sends empty latitude and longitude.
            case R.id.publish_location_text:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("取消定位信息?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        location = null;
                        locationTxt.setText("");
                        locationTxt.setVisibility(View.GONE);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                break;

        }
    }

    // 发布
    private void doPublish() {
        String content = editText.getText().toString();
        if (content == null || content.length() == 0) {
            showToast("请填写要发布的内容！");
            return;
        }
        // Collects the uids of mentioned friends as a comma-separated list with a trailing comma,
        // for example "u1,u2,".
        StringBuilder atBuilder = new StringBuilder("");
        if (content.contains("@")) {
            StringBuffer s = new StringBuffer(content);
            HashMap<Integer, StringBuffer> names = new HashMap<Integer, StringBuffer>();
            int key = 0;
            boolean begin = false;
            // Each '@' starts collecting a name, and each whitespace character ends it and moves
            // to a new key. Example: "hi @Bo @Al ok" gives {1:"Bo", 2:"Al"}. A second '@' without
            // whitespace joins the same name: "@A@B" gives "AB".
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '@') {
                    begin = true;
                } else if (Character.isWhitespace(c)) {
                    key++;
                    begin = false;
                } else if (begin) {
                    StringBuffer temp = names.get(key);
                    if (temp == null) {
                        temp = new StringBuffer("");
                        names.put(key, temp);
                    }
                    temp.append(c);
                }
            }
            Iterator<Map.Entry<Integer, StringBuffer>> iter = names.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, StringBuffer> entry = iter.next();
                String name = entry.getValue().toString();
                LogUtil.d("leeyx", entry.getKey() + ": " + name);
                // Each name is looked up in the local friend database. Every pet matching that
                // name adds its uid, so a shared name can add several uids, and an unknown name
                // adds none.
                ArrayList<Pet> list = friendDBManager.getPetByName(name);
                for (Pet p : list) {
                    atBuilder.append(p.getUid());
                    atBuilder.append(",");
                }
            }
        }
        if (bitmapPaths.size() == 0) {
        }
        // Dismissed in onTaskFinished, whatever the outcome.
        showProgressDialog("发布中，请稍候...");
        String latitude = "";
        String longitude = "";
        if (location != null) {
            latitude = location.lat;
            longitude = location.lng;
        }
        // The activity serves as both the context and the listener, so the reply arrives in
        // onTaskFinished.
        NetworkController.publishFeed(this, uid, content, bitmapPaths, atBuilder.toString(), latitude, longitude,
                isShareWeibo, this);
    }

    @Override
    public void onTaskFinished(TaskResult taskResult) {
        // Dismissed before any checks, so the dialog closes on every path.
        dismissProgressDialog();
        if (taskResult == null || taskResult.retObj == null) {
            showToast(R.string.network_error);
            return;
        }
        BaseResponse response = (BaseResponse) taskResult.retObj;
        // Any other code leaves the screen open with the form intact and shows no message.
        if (response.getCode() == 200) {
            showToast(response.getMsg());
            HideKeyboard(editText);
            Intent intent = new Intent();
            setResult(REQUEST_RESULT, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, which also covers a null data intent.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO:
                try {
                    // Decodes the captured file scaled against the screen size.
                    photoBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath),
                            DianzhuangApplication.getScreenWidth(), DianzhuangApplication.getScreenHeigth());

                    // The copy is saved as a JPEG at quality 80 under a timestamp name. Each
                    // picked image therefore keeps its own file, even though temp.jpg is reused.
                    String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis()
                            + ".jpg";
                    File f = new File(newPath);
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    BitmapUtil.setExif(tempPhotoPath, newPath);

                    Uri.parse("file://" + newPath);
                    // Both lists take the image at the slot only after the copy is written, which
                    // keeps their indices in step.
                    updateImage(photoBitmap);
                    bitmapPaths.add(clickAddPos, newPath);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_IMAGE:
                Uri originalUri = data.getData();
                // The album returns a content URI, which is resolved to a file path before
                // decoding.
                String path = BitmapUtil.getRealPathFromURI(this, originalUri);

                try {
                    Bitmap newBitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path),
                            DianzhuangApplication.getScreenWidth(), DianzhuangApplication.getScreenHeigth());

                    String newPath = StorageUtil.getDirByType(1) + "/"
                            + System.currentTimeMillis() + ".jpg";
                    File f = new File(newPath);
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    BitmapUtil.setExif(path, newPath);

                    updateImage(newBitmap);
                    bitmapPaths.add(clickAddPos, newPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_AT:
                Pet pet = (Pet) data.getSerializableExtra("result_data");
                // The trailing space ends the name token when doPublish scans for mentions.
                editText.append("@" + pet.getName() + " ");
                break;

            case REQUEST_LOCATION:
                // ShanghuPositionActivity returns its pick under these three extra keys.
                String lat = data.getStringExtra("pos_lat");
                String lng = data.getStringExtra("pos_lng");
                String address = data.getStringExtra("pos_address");
                // Each pick replaces any earlier location outright.
                location = new Location();
                location.lat = lat;
                location.lng = lng;
                location.name = address;
                locationTxt.setVisibility(View.VISIBLE);
                locationTxt.setText(address);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills slot clickAddPos and reveals the next empty slot as the add button. Slot 3 reveals
     * nothing, capping the row at four images. The bitmap goes to index clickAddPos of bitmaps;
     * an image already there is dropped from both lists, and the caller adds the new path.
     */
    private void updateImage(Bitmap bitmap) {
        switch (clickAddPos) {
            case 0:
                image1.setImageBitmap(bitmap);
                image2.setVisibility(View.VISIBLE);
                break;
            case 1:
                image2.setImageBitmap(bitmap);
                image3.setVisibility(View.VISIBLE);
                break;
            case 2:
                image3.setImageBitmap(bitmap);
                image4.setVisibility(View.VISIBLE);
                break;
            case 3:
                image4.setImageBitmap(bitmap);
                break;
        }
        // Example: with two images, re-picking slot 0 removes index 0 from both lists before
        // inserting. Picking slot 2 (size 2) skips removal and appends.
        if (clickAddPos < bitmaps.size()) {
            bitmaps.remove(clickAddPos);
            bitmapPaths.remove(clickAddPos);
        }
        bitmaps.add(clickAddPos, bitmap);
    }

    /**
     * Maps the tapped slot view to its index in clickAddPos before the chooser opens.
     */
    private class OnAddImageClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Falls back to 0 if the view is none of the four slots.
            clickAddPos = 0;
            switch (view.getId()) {
                case R.id.publish_img_1:
                    clickAddPos = 0;
                    break;
                case R.id.publish_img_2:
                    clickAddPos = 1;
                    break;
                case R.id.publish_img_3:
                    clickAddPos = 2;
                    break;
                case R.id.publish_img_4:
                    clickAddPos = 3;
                    break;
            }
            // 启动选照片dialog
            startChosePhotoDialog();
        }

    }

    private void startChosePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = null;
        // The delete option appears only when the tapped slot already holds an image.
        if (bitmaps.size() > 0 && clickAddPos < bitmaps.size()) {
            items = new String[] {"照相", "从相册选择", "删除"};
        } else {
            items = new String[] {"照相", "从相册选择"};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value of which indexes the items array; 2 can occur only with the three-item
                // list.
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotoAlbum();
                        break;
                    case 2:
                        dealDeleteImage();
                        break;
                }
            }
        });
        builder.show();
    }

    private void dealDeleteImage() {
        // Removing from both lists shifts later images one index left, so every slot is cleared
        // and redrawn below.
        bitmaps.remove(clickAddPos);
        bitmapPaths.remove(clickAddPos);
        // image1 is never hidden, so there is always a slot to add from.
        image1.setImageBitmap(null);
        image2.setImageBitmap(null);
        image2.setVisibility(View.GONE);
        image3.setImageBitmap(null);
        image3.setVisibility(View.GONE);
        image4.setImageBitmap(null);
        image4.setVisibility(View.GONE);
        // Each filled slot also reveals the next one as the add button. Example: deleting B from
        // A,B,C leaves A and C in slots 0 and 1, with slot 2 visible and empty.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bm = bitmaps.get(i);
            switch (i) {
                case 0:
                    image1.setImageBitmap(bm);
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    image2.setImageBitmap(bm);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    image3.setImageBitmap(bm);
                    image3.setVisibility(View.VISIBLE);
                    image4.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    image4.setImageBitmap(bm);
                    image4.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void openCamera() {
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored in a field because onActivityResult reads this same path back for REQUEST_PHOTO.
        tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
        startActivityForResult(intent, PublishActivity.REQUEST_PHOTO);
    }

    private void openPhotoAlbum() {
        // 打开图片
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType(IMAGE_TYPE);
        // 启动系统相册
        startActivityForResult(getAlbum, PublishActivity.REQUEST_IMAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 隐藏输入面板
     * 
     * @param edit EdittText
     */
    public static void HideKeyboard(View edit) {
        try {
            // Any exception, including a null view, is caught and ignored, so a failure to hide
            // the keyboard never stops the caller.
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The call is skipped when no input method is active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }
}
