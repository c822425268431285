/*
 * Lists feed posts, each with a thumbnail, title, like and comment counts, and an optional pet
 * avatar. getView recycles rows through a tagged ViewHolder and fully rebinds each one, resetting
 * images and listeners on fallback paths so a reused row shows nothing left over from an earlier
 * post. Binding the last position calls the OnLastItemVisible callback, which lets the owner load
 * more feeds. The constructor flag decides whether avatars are shown at all.
 */
package com.brivitec.brivitec.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.Feed;
import com.brivitec.brivitec.ui.PetDetailActivity;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.ui.view.SyncScaleImageView;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Feed> feeds;
	/**
	 * This is optional; when it is null, reaching the last row does nothing.
	 */
	private OnLastItemVisible onLastItemVisible;
	private boolean isShowProfile = true;
	
	public FeedAdapter(Context context,boolean isShowProfile) {
		this.context = context;
		this.isShowProfile = isShowProfile;
	}
	
	/**
	 * The caller's list is kept by reference and not copied.
	 */
	public void setDatas(ArrayList<Feed> feeds) {
		this.feeds = feeds;
	}
	
	public void setOnLastItemVisible(OnLastItemVisible onLastItemVisible) {
		this.onLastItemVisible = onLastItemVisible;
	}
	
	@Override
	public int getCount() {
		return feeds!=null? feeds.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when there is none to recycle, and the holder is always read
		// back from the tag further down.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_feed, null);
			holder = new ViewHolder();
			holder.photoImg = (SyncScaleImageView) convertView.findViewById(R.id.feed_item_img);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.feed_item_head_img);
			holder.commentTxt = (TextView) convertView.findViewById(R.id.feed_item_comment_txt);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.feed_item_content_txt);
			holder.likeTxt = (TextView) convertView.findViewById(R.id.feed_item_favrate_txt);
			convertView.setTag(holder);
		}
		
		// This fires whenever the last row is bound, for example position 19 when there are 20
		// feeds, so it can fire again if that row is rebound.
		if (position == getCount() - 1) {
			if (onLastItemVisible != null) onLastItemVisible.onLastItemVisible();
		}
		
		holder = (ViewHolder) convertView.getTag();
		final Feed feed = feeds.get(position);
		if(feed.getImgs() != null){
			// Only the first image's small version is used as the thumbnail.
			String url = feed.getImgs().get(0).getSmallImg();		
			if (url != null && url.length() != 0) {			
				holder.photoImg.loadImageFromURL(url,R.drawable.feed_image_default);
			}else{
				// An empty or null URL sets the default image directly, so a recycled row does not
				// keep an earlier post's photo.
				holder.photoImg.setImageResource(R.drawable.feed_image_default);
			}
		} else {
			holder.photoImg.loadImageFromURL(null, R.drawable.feed_image_default);
		}
		
		// With isShowProfile false the avatar is GONE, and no image or listener is set for it.
		if (isShowProfile) {
			holder.headImg.setVisibility(View.VISIBLE);
			if (feed.getPet() != null) {
				String url = feed.getPet().getProfile_url();
				if (url != null && url.length() > 0) {
					holder.headImg.loadImageFromURL(url);
				}else{
					holder.headImg.setImageResource(R.drawable.default_pet_icon);
				}
				
				// The click passes the Pet object itself as the intent_pet extra rather than an
				// id.
				holder.headImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PetDetailActivity.class);
						intent.putExtra("intent_pet", feed.getPet());
						context.startActivity(intent);
					}
				});
			} else {
				holder.headImg.loadImageFromURL(null, R.drawable.default_pet_icon);
				// The listener is cleared so a recycled row without a pet does not open the pet
				// from an earlier post.
				holder.headImg.setOnClickListener(null);
			}
		} else {
			holder.headImg.setVisibility(View.GONE);
		}
		
		holder.contentTxt.setText(feed.getTitle());
		// Adding "" turns the count into a String, so setText shows the number instead of treating
		// it as a string resource id.
		holder.likeTxt.setText(feed.getLike_sum()+"");
		holder.commentTxt.setText(feed.getComment_sum()+"");
		
		return convertView;
	}

	public class ViewHolder {
		public SyncScaleImageView photoImg;
		public TextView commentTxt,contentTxt,likeTxt;
		public SyncCircleImageView headImg;
	}
	
	/**
	 * Implemented by the list's owner to load more feeds when the end of the list is reached.
	 */
	public interface OnLastItemVisible {
		public void onLastItemVisible();
	}
}
