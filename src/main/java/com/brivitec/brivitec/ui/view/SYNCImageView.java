package com.brivitec.brivitec.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageView that loads http(s)://, file:// and drawable:// addresses through Universal Image Loader.
 */
public class SYNCImageView extends ImageView
{
	/** The image given in the layout, shown for an empty address when no default is passed. */
	private Drawable layoutDrawable;

	public SYNCImageView(Context context)
	{
		super(context);
	}

	public SYNCImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		layoutDrawable = getDrawable();
	}

	public void loadImageFromURL(String url)
	{
		load(url, 0, null);
	}

	/** defaultResId shows while loading, on failure and for an empty address. */
	public void loadImageFromURL(String url, int defaultResId)
	{
		load(url, defaultResId, null);
	}

	public void loadImageFromURL(String url, ImageLoadingListener listener)
	{
		load(url, 0, listener);
	}

	private void load(String url, int defaultResId, ImageLoadingListener listener)
	{
		ImageLoader.getInstance().cancelDisplayTask(this);
		if (TextUtils.isEmpty(url)) {
			if (defaultResId != 0) {
				setImageResource(defaultResId);
			} else {
				setImageDrawable(layoutDrawable);
			}
			if (listener != null) {
				listener.onLoadingFailed(url, this, new FailReason(FailReason.FailType.UNKNOWN, null));
			}
			return;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId).showImageOnFail(defaultResId);
		}
		ImageLoader.getInstance().displayImage(url, this, builder.build(), listener);
	}
}
