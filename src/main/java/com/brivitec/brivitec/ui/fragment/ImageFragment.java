package com.brivitec.brivitec.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brivitec.brivitec.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brivitec.brivitec.ui.view.SyncScaleImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Page that shows one image. A long press offers saving it to the gallery or sharing its URL.
 */
public class ImageFragment extends Fragment implements ImageLoadingListener, View.OnLongClickListener
{
	private String imageUrl;
	private SyncScaleImageView imageView;
	private ProgressBar progressBar;

	/** 加載圖片 */
	public void loadImage(String url)
	{
		imageUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image, null);
		imageView = (SyncScaleImageView) view.findViewById(R.id.image_item_img);
		imageView.setOnLongClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.image_item_progressbar);
		// This fragment is the loading listener, so the callbacks below drive the progress bar for
		// this image.
		imageView.loadImageFromURL(imageUrl, this);
		return view;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onLongClick(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] menus = { "保存到本地", "分享" };
		builder.setItems(menus, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					// The cast requires the view to hold a BitmapDrawable, which means the image
					// must already be shown; before it loads, or when loading failed, nothing is saved.
					if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
						break;
					}
					BitmapDrawable draw = (BitmapDrawable) imageView.getDrawable();
					Bitmap bitmap = draw.getBitmap();
					
					// The title is the current epoch millisecond count plus ".jpg", so saves made
					// at different moments get different titles.
					savePicture(bitmap, System.currentTimeMillis() + ".jpg", "示例工作室");
					break;

				case 1:
					openShare();
					break;
				}
			}
		});
		builder.show();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	private void savePicture(Bitmap bitmap, String fileName, String description)
	{
		MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, fileName, description);
	}

	private void openShare()
	{
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent("分享图片");
		// Shares the remote URL rather than the decoded bitmap.
		controller.setShareMedia(new UMImage(getActivity(), imageUrl));
		controller.openShare(getActivity(), false);
	}
}
