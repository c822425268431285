package com.brivitec.brivitec.utils.ZXing.Scanning;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.ui.BaseActivity;
import com.brivitec.brivitec.ui.WebviewActivity;
import com.brivitec.brivitec.utils.StorageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;

/**
 * 扫一扫：拍照或从相册选一张二维码图片，识别出网址就打开，否则显示内容
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PHOTO = 1000;
	private static final int REQUEST_IMAGE = 1001;
	private TextView resultTxt;
	private String tempPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTopBar();
		resultTxt = (TextView) findViewById(R.id.capture_result_txt);
		findViewById(R.id.capture_camera_btn).setOnClickListener(this);
		findViewById(R.id.capture_album_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.capture_camera_btn) {
			tempPhotoPath = StorageUtil.getDirByType(5) + "/scan.jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
			startActivityForResult(intent, REQUEST_PHOTO);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = requestCode == REQUEST_PHOTO ? Uri.fromFile(new File(tempPhotoPath)) : data.getData();
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			text = new QRCodeReader().decode(binaryBitmap).getText();
		} catch (NotFoundException e) {
			resultTxt.setText("没有识别到二维码");
			return;
		} catch (Exception e) {
			resultTxt.setText("图片读取失败");
			return;
		}
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("title", "扫描结果");
			startActivity(intent);
		} else {
			resultTxt.setText(text);
		}
	}
}
