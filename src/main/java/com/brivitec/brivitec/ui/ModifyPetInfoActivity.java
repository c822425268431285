/*
 * Lets the signed-in user edit their own profile: nickname, signature, gender, charge type, car
 * model, birthday and avatar. onCreate fills the form from the application-wide user info, and
 * clicks either update views and the sex field directly or open sub-screens whose results come
 * back through onActivityResult. The avatar goes through a choice dialog, then the camera or the
 * album, then the crop intent; the cropped image is saved and uploaded at once, apart from Save.
 * Save sends the form and the stored location to modifyMyInfo with this activity as listener. On
 * code 200, onTaskFinished replaces the user info in the application and in the database and
 * closes the screen.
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

public class ModifyPetInfoActivity extends BaseActivity implements View.OnClickListener, ITaskFinishListener {
	
	public static final int REQUEST_RESULT = 200;
	private SyncCircleImageView headImg;
	private TextView nameTxt, signatureTxt,chargeTypeTxt,wodechexing,modify_birth_txt;
	private ImageView maleImg, femaleImg;
	// 照片 拍照 返回内容
		private static final int REQUEST_PHOTO = 1005;
		// 裁剪返回
			private static final int REQUEST_PHOTO_ZOOM = 1002;
	/**
	 * Set by openCamera before the camera starts and read again when REQUEST_PHOTO returns,
	 * because the camera writes its full-size image to this path.
	 */
	private String tempPhotoPath;
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Holds the rescaled camera image; the crop branch of onActivityResult declares its own local
	 * variable with the same name.
	 */
	private Bitmap avatarBitmap;
	
	private String uid;
	private DUserInfo userInfo;
	 /**
	  * Built at field initialisation with the activity as context; it stores the user info after a
	  * successful save or avatar upload.
	  */
	 private UserDBManager userDBManager = new UserDBManager(this);
	 /**
	  * These request codes tell results apart in onActivityResult; the car model screen uses the
	  * literal 8007 instead of a constant.
	  */
	 private static final int REQUEST_IMAGE = 1000;
	 private static final int REQUEST_AGE = 1003;
	 private static final int REQUEST_VARIETY = 1004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pet);
		
		// userInfo and uid are read once here, so changes made to the application's user info after
		// this point are not shown until the screen is created again.
		userInfo = DianzhuangApplication.getdUserInfo();
		uid = DianzhuangApplication.getdUserInfo().getUid();
		initView();
	}

	private void initView() {
		headImg = (SyncCircleImageView) findViewById(R.id.modify_head_img);
		headImg.setOnClickListener(this);
		nameTxt = (TextView) findViewById(R.id.modify_name_txt);
	
		signatureTxt = (TextView) findViewById(R.id.modify_signature_txt);
		maleImg = (ImageView) findViewById(R.id.modify_male_img);
		chargeTypeTxt = (TextView) findViewById(R.id.modify_age_txt);
		wodechexing= (TextView) findViewById(R.id.wodechexing);
		wodechexing.setOnClickListener(this);
		modify_birth_txt = (TextView) findViewById(R.id.modify_birth_txt);
		findViewById(R.id.modify_birth_item).setOnClickListener(this);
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
		nameTxt.setText(userInfo.getNickname());
		
		// Any gender other than "male", null included, is shown as female and sets sex to 0.
		if("male".equals(userInfo.getGender())){
			maleImg.setImageResource(R.drawable.add_pet_male_pressed);
			femaleImg.setImageResource(R.drawable.add_pet_female);
		}else{
		
			femaleImg.setImageResource(R.drawable.nearby_sexicon_female);
			 maleImg.setImageResource(R.drawable.add_pet_male);
			
			sex = 0;
		}
		 // Charge type and car model replace the layout's text only when the stored value is
		 // non-empty.
		 if(userInfo.getChongdianleixing()!=null&&userInfo.getChongdianleixing().length()!=0){
			chargeTypeTxt.setText(userInfo.getChongdianleixing());
		 }
		 if(userInfo.getChexing()!=null&&userInfo.getChexing().length()!=0){
				wodechexing.setText(userInfo.getChexing());
		 }
	
		modify_birth_txt.setText(userInfo.getBirthday());
		signatureTxt.setText(userInfo.getSignature());
	}

	@Override
	public void onClick(View v) {
		// Declared final so that the dialog's anonymous listener can index it.
		final CharSequence[] chargeTypes;
		switch (v.getId()) {
		case R.id.top_bar_save_btn:	
			doSave();
			break;
		case R.id.modify_head_img:
			startChosePhotoDialog();
			break;
		case R.id.modify_male_img:
		case R.id.modify_male_txt:
			maleImg.setImageResource(R.drawable.add_pet_male_pressed);
			femaleImg.setImageResource(R.drawable.add_pet_female);
			sex = 1;
			break;
		case R.id.modify_female_img:
		case R.id.modify_female_txt:
			femaleImg.setImageResource(R.drawable.nearby_sexicon_female);
			 maleImg.setImageResource(R.drawable.add_pet_male);
			 sex = 0;
			break;
		case R.id.modify_age_item:
			 // Index 0 is preselected. Picking an item only writes its label into chargeTypeTxt.
			 chargeTypes = new CharSequence[] {"特斯拉","宝马","其他"};
			 new AlertDialog.Builder(this)
             .setTitle("选择充电类型")
             .setIcon(android.R.drawable.ic_menu_more)
             .setSingleChoiceItems(chargeTypes, 0, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog,
						int which) {
					 chargeTypeTxt.setText(chargeTypes[which].toString());
                     dialog.dismiss();
				 }
             })
             .setNegativeButton("取消", null)
             .show();
			break;
		// 车型选择
		case R.id.wodechexing:
			Intent intent = new Intent(this, SelectChexingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 8007 is matched by the literal case in onActivityResult.
			startActivityForResult(intent, 8007);
			break;
		// 出生日期选择：SelectAgeActivity 解析不了空的生日，没有生日时不传
		case R.id.modify_birth_item:
			Intent ageIntent = new Intent(this, SelectAgeActivity.class);
			if (modify_birth_txt.length() != 0) {
				ageIntent.putExtra(SelectAgeActivity.EXTRA, modify_birth_txt.getText().toString());
			}
			startActivityForResult(ageIntent, REQUEST_AGE);
			break;
		
		default:
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored here, and
		// super.onActivityResult is called only for OK results.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE:
				// An album pick hands its content URI straight to the crop step.
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri);
				break;
				
			// 照相就走这一块了
			case REQUEST_PHOTO:
				try {
					// 获取图片之前要先获取该图片对应的Options
					avatarBitmap= BitmapUtil.getBitmapByPath(tempPhotoPath,
		                BitmapUtil.getOptions(tempPhotoPath), 
		                DianzhuangApplication.getScreenWidth(),
		                DianzhuangApplication.getScreenHeigth());
					// The file name is the current time in milliseconds, so each edit writes a new
					// file and does not overwrite the last one.
					String newPath = StorageUtil.getDirByType(1) +"/"+ System.currentTimeMillis() + ".jpg";
					File f = new File(newPath);
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					
					avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					
					BitmapUtil.setExif(tempPhotoPath, newPath);

					Uri uri = Uri.parse("file://" + newPath);
					startPhotoZoom(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				case REQUEST_PHOTO_ZOOM:
					// The crop request set return-data to true, so the cropped bitmap comes back
					// in the "data" extra; when there are no extras, nothing happens.
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap avatarBitmap = extras.getParcelable("data");
						String newPath = StorageUtil.getDirByType(1) +"/"+ System.currentTimeMillis() + ".jpg";
						File f = new File(newPath);
						try {
							f.createNewFile();
							FileOutputStream fOut = new FileOutputStream(f);						
							avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
							fOut.flush();
							fOut.close();
							// The avatar view changes before the upload finishes, so it shows the
							// new image even if the upload later fails.
							headImg.setImageBitmap(Util.getRoundedCornerBitmap(avatarBitmap, 180));
							
							showProgressDialog("头像更新中，请稍候...");
							// This upload runs apart from Save, and its own listener handles the
							// reply, not the activity's onTaskFinished.
							NetworkController.uploadMyProfile(ModifyPetInfoActivity.this,uid, newPath, new ITaskFinishListener() {
								public void onTaskFinished(TaskResult result) {
									dismissProgressDialog();
									if(result != null && result.retObj != null){
										NULLResult nullResult = (NULLResult)result.retObj;
										// A new random string is stored with every successful
										// upload, so photovision differs each time the avatar
										// changes.
										String photovision = Math.random() + "";
										DUserInfo dUserInfo = DianzhuangApplication.getdUserInfo();
										dUserInfo.setPhotovision(photovision);
										// The message of the server's reply is taken as the new
										// profile image URL.
										dUserInfo.setProfile_image_url(nullResult.getMsg());
										DianzhuangApplication.setdUserInfo(dUserInfo);
										// The updated info goes into both the application and the
										// database, so other screens read the new avatar.
										userDBManager.updateUser(dUserInfo);
										showToast("头像更新成功");
									}else{
										showToast("更新失败，请检查网络重试");
									}
								}
							});
							
						} catch (IOException e) {
							// Reached when writing the cropped file fails, before any upload has
							// started.
							showToast("更新失败，请检查网络重试");
						}
						
					}
	            break;
			case 8007:// 车型的返回
				// The car model screen returns a Variety under "intent_variety"; only its name is
				// shown, and Save sends that name.
				Variety variety = (Variety) data
						.getSerializableExtra("intent_variety");
				wodechexing.setText(variety.getName());

				break;
			case REQUEST_AGE:// 出生日期的返回
				// The birthday string is shown as returned, and doSave sends it unchanged.
				modify_birth_txt.setText(data.getStringExtra(SelectAgeActivity.RESULT_DATA));
				break;
			default: break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void startChosePhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 opens the camera and item 1 opens the album.
		builder.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// 用户选拍照片
				case 0:
					openCamera();
					break;
				// 用户选从相册选择
				case 1:
					openPhotoAlbum();
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
/**
 * 1 is male and 0 is female. It starts at 1, initView sets 0 for a female user, and clicks set 1 or 0.
 */
private int sex=1;//性别

	/**
	 * 保存修改的数据
	 */
	private void doSave() {
		// 昵称
		String nickname = nameTxt.getText().toString();
		// 签名
		String signature = signatureTxt.getText().toString();
		// 电站类型
		chargeTypeTxt.getText().toString();
		// 车型
		wodechexing.getText().toString();
		// Only nickname and signature must be non-empty; charge type, car model and birthday are
		// sent as whatever text their views hold.
		if(nickname==null||nickname.length()==0){
			showToast("请填写您的昵称");
			return;
		}
		if(signature==null||signature.length()==0){
			showToast("请填写您的签名");
			return;
		}
		if(sex==-1){
			showToast("请选择您的性别");
			return;
		}
		String mychongdianleixing = chargeTypeTxt.getText().toString();
		if (mychongdianleixing != null && mychongdianleixing.length() != 0
				&& mychongdianleixing == "点此选择充电类型") {
		}
		String wodechexingtxt = wodechexing.getText().toString();
		if (wodechexingtxt != null && wodechexingtxt.length() != 0
				&& wodechexingtxt == "点此选择充电类型") {
		}

		// 获取当前位置的纬度
				final String lat = DianzhuangApplication.sLocation.lat;
				// 获取当前位置的经度
				final String lng = DianzhuangApplication.sLocation.lng;
				// 获取位置的简述
				final String address = DianzhuangApplication.sLocation.name;
		
		// Location fields come from the application's stored sLocation; onTaskFinished dismisses
		// this dialog.
		showProgressDialog("请稍候...");
		
		// This activity is the listener, so the server's reply arrives in onTaskFinished.
		NetworkController.modifyMyInfo(ModifyPetInfoActivity.this, uid, nickname, signature, sex, 
				mychongdianleixing, wodechexingtxt, modify_birth_txt.getText().toString(), lat, lng, address, ModifyPetInfoActivity.this);
	}
	private void openCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera always writes to the same temp.jpg in the type 5 directory, so each new photo
		// replaces the one before.
		tempPhotoPath = StorageUtil.getDirByType(5) + "/" + "temp.jpg";
		// With EXTRA_OUTPUT set, the camera saves its image to that file, which is why
		// REQUEST_PHOTO reads tempPhotoPath rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	
	private void openPhotoAlbum(){
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, REQUEST_IMAGE);
	}
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop, 180 by 180 pixels, returned inline as a bitmap rather than
		// written to a file.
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
	@Override
	public void onTaskFinished(TaskResult result) {
		// The dialog is dismissed first, so it closes on every outcome, the catch branch included.
		dismissProgressDialog();
		try {
			if (result != null && result.retObj != null) {
				// If the cast or any later step throws, the catch shows the exception's message as
				// a toast.
				LoginResponse response = (LoginResponse) result.retObj;
				// Code 200 replaces the application's and the database's user info with the
				// server's copy and closes the screen; any other code shows the server message and
				// keeps the form open.
				if (response.getCode() == 200) {
					DUserInfo dUserInfo = response.getdUserInfo();
					DianzhuangApplication.setdUserInfo(dUserInfo);
					userDBManager.updateUser(dUserInfo);
					showToast(response.getMsg());
					finish();
				} else {
					showToast(response.getMsg());
				}
			} else {
				showToast(R.string.network_error);
			}
		} catch (Exception e) {
			showToast(e.getMessage());
		}
	}
}
