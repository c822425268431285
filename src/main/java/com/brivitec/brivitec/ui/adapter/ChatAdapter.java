/*
 * Shows a chat conversation as a list in which each message becomes a row chosen by its item type:
 * text, image, sticker, location or voice, each either sent or received. getView builds the row
 * for that type, fills in the parts it has, and sets the failed-send marker and the avatar. Voice
 * rows play through one MediaPlayer shared by the whole adapter, so the isPlaying flag, playMusic
 * and the two stopMusic methods work together to allow only one clip at a time. Tapping a row
 * hands off to OnConverViewClicked, which offers a resend prompt for failed messages or opens the
 * map screen for location messages.
 */
package com.brivitec.brivitec.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.ChatFile;
import com.brivitec.brivitec.model.ChatMessage;
import com.brivitec.brivitec.model.ChatPosition;
import com.brivitec.brivitec.ui.ShanghuPositionActivity;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;
import com.brivitec.brivitec.utils.JsonUtils;
import com.brivitec.brivitec.utils.LogUtil;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Sent types use 0 to 4 and received types use 5 to 9, so getViewTypeCount returns 10 and
	 * every message's item type must fall in 0..9 for the list's view recycling to work.
	 */
	public static final int CHAT_TYPE_SEND_TEXT = 0;
	public static final int CHAT_TYPE_SEND_IMG = 1;
	public static final int CHAT_TYPE_SEND_STICKER_IMG = 2;
	public static final int CHAT_TYPE_SEND_POSITION = 3;
	public static final int CHAT_TYPE_SEND_VOICE = 4;
	
	public static final int CHAT_TYPE_RECEIVE_TEXT = 5;
	public static final int CHAT_TYPE_RECEIVE_IMG = 6;
	public static final int CHAT_TYPE_RECEIVE_STICKER_IMG = 7;
	public static final int CHAT_TYPE_RECEIVE_POSITION = 8;
	public static final int CHAT_TYPE_RECEIVE_VOICE = 9;
	
	
	/**
	 * This is the voice file size, 102400, that maps to the full bubble width before clamping;
	 * smaller files get a proportionally shorter bubble.
	 */
	private static final int MAX_VOICE_SIZE = 1024 * 100;
	
	/**
	 * The field is static, so the message list is shared by every ChatAdapter instance, and
	 * setDatas or addData on one of them changes what all of them show.
	 */
	private static ArrayList<ChatMessage> datas;
	private Context context;
	private  final String headUrl;
	
	/**
	 * One player serves every voice row, and isPlaying mirrors its state across rows: it is set on
	 * tap, then cleared by stopMusic, by completion, or by a failed start.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean isPlaying;
	
	public ChatAdapter(Context context,String headUrl) {
		this.context = context;
		this.headUrl = headUrl;
	}
	
	/**
	 * The caller's list object is kept rather than copied, so later changes to it show up the next
	 * time the list redraws.
	 */
	public void setDatas(ArrayList<ChatMessage> messages) {
		datas = messages;
	}
	
	/**
	 * The list is created lazily, so messages can be appended before setDatas has ever been
	 * called.
	 */
	public void addData(ChatMessage message) {
		if(datas == null) {
			datas = new ArrayList<ChatMessage>();
		}
		datas.add(message);
	}
	
	@Override
	public int getViewTypeCount() {
		return 10;
	}
	
	@Override
	public int getItemViewType(int position) {
		// This must return the same value getView switches on, because the list uses it to pick
		// which of the 10 view pools a row belongs to.
		return datas.get(position).getItemType();
	}
	
	@Override
	public int getCount() {
		// With a null list this reports 0 rows, so getView and getItemViewType, which read datas
		// without checking it, are never reached.
		return datas!=null ? datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas!=null ? datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each holder has
		// only the fields of its own type set; every other field stays null.
		int type = datas.get(position).getItemType();
		switch (type) {

		case CHAT_TYPE_SEND_TEXT:// 发送文字
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_send, null);
			ViewHolder holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.sender_text);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_RECEIVE_TEXT://接收文字
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_receive, null);
			ViewHolder holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.recevier_text);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_SEND_IMG:// 发送图片
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_send_img, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (SYNCImageView) convertView.findViewById(R.id.sender_image);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_RECEIVE_IMG:// 接收图片
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_receive_img, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (SYNCImageView) convertView.findViewById(R.id.receiver_image);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_SEND_STICKER_IMG:// 发送表情
		{	
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_send_sticker_img, null);
			ViewHolder holder = new ViewHolder();
			holder.stickerImg = (ImageView) convertView.findViewById(R.id.sender_sticker_image);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_RECEIVE_STICKER_IMG:// 接收表情
		{	
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_receive_sticker_img, null);
			ViewHolder holder = new ViewHolder();
			holder.stickerImg = (ImageView) convertView.findViewById(R.id.receiver_sticker_image);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_SEND_POSITION:// 发送定位
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_send_position, null);
			ViewHolder holder = new ViewHolder();
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.mapTxt = (TextView) convertView.findViewById(R.id.chat_map_text);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_RECEIVE_POSITION:// 接收定位
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_receive_position, null);
			ViewHolder holder = new ViewHolder();
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.mapTxt = (TextView) convertView.findViewById(R.id.chat_map_text);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
			
		case CHAT_TYPE_SEND_VOICE:// 发送语音
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_send_voice, null);
			ViewHolder holder = new ViewHolder();
			holder.voiceLayout = convertView.findViewById(R.id.chat_voice_right_layout);
			holder.voiceSecondTxt = (TextView) convertView.findViewById(R.id.chat_voice_right_second_txt);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.rightPlayImg = (ImageView) convertView.findViewById(R.id.chat_voice_right_img);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		case CHAT_TYPE_RECEIVE_VOICE:// 接收语音
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_chat_receive_voice, null);
			ViewHolder holder = new ViewHolder();
			holder.voiceLayout = convertView.findViewById(R.id.chat_voice_left_layout);
			holder.voiceSecondTxt = (TextView) convertView.findViewById(R.id.chat_voice_left_second_txt);
			holder.headImg = (SyncCircleImageView) convertView.findViewById(R.id.head_image);
			holder.leftPlayImg = (ImageView) convertView.findViewById(R.id.chat_voice_left_img);
			holder.failedImg = (ImageView) convertView.findViewById(R.id.alterIcon);
			convertView.setTag(holder);
		}
			break;
		}
		
		// From here the row is bound, and the null checks on holder fields decide which parts
		// apply, for example only voice rows have a voiceLayout.
		final ChatMessage chatMessage = datas.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder.imageView != null) {
			final ChatFile picture = JsonUtils.fromJson(chatMessage.getContent(), ChatFile.class);
			
			switch (chatMessage.getItemType()) {
			case CHAT_TYPE_SEND_IMG:
				holder.imageView.loadImageFromURL("file://" + picture.getPath());
				break;
			case CHAT_TYPE_RECEIVE_IMG:
				holder.imageView.loadImageFromURL(picture.getUrl());
				break;

			default:
				break;
			}
		}
		
		if (holder.voiceLayout != null) {
			final ChatFile voice = JsonUtils.fromJson(chatMessage.getContent(), ChatFile.class);
			// For example, on a 1080 px wide screen at density 3, normalWidth is 1080 - 600 = 480;
			// a 51200-byte clip gives percentage 0.5 and a width of 480 * 0.5 + 150 = 390.
			int maxWidth = DianzhuangApplication.getScreenWidth();
			int normalWidth = (int) (maxWidth - 200 * DianzhuangApplication.getDensity());
			float percentage = (float)voice.getSize()/(float)MAX_VOICE_SIZE;
			int voiceWidth = (int) (normalWidth * percentage + 50 * DianzhuangApplication.getDensity());
			LogUtil.d("leeyx", percentage +"   "+voiceWidth);
			
			// This caps the bubble at normalWidth: a 102400-byte clip would give 480 + 150 = 630,
			// which is cut back to 480, and any larger file is cut back the same way.
			if (voiceWidth > normalWidth) {
				voiceWidth = normalWidth;
			}
			
			
			// The bubble is 45 dp high with a 10 dp top margin, converted to pixels with the app's
			// screen density.
			int height = (int) (45 * DianzhuangApplication.getDensity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(voiceWidth,height);
			boolean isLeft = false;
			ImageView playImage = null;
			int marginTop = (int) (10 * DianzhuangApplication.getDensity());
			
			// A sent bubble sits to the left of the avatar with a 15 dp right margin and uses the
			// right-hand play icon; a received bubble mirrors this on the other side.
			switch (chatMessage.getItemType()) {
			case CHAT_TYPE_SEND_VOICE:
			{
				layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.head_image);
				int marginRight = (int) (15 * DianzhuangApplication.getDensity());
				layoutParams.setMargins(0,marginTop,marginRight,0);
				playImage = holder.rightPlayImg;
				isLeft = false;
			}
				break;
			case CHAT_TYPE_RECEIVE_VOICE:
			{
				layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.head_image);
				int marginLeft = (int) (15 * DianzhuangApplication.getDensity());
				layoutParams.setMargins(marginLeft,marginTop,0,0);
				playImage = holder.leftPlayImg;
				isLeft = true;
			}
				break;
			}
			
			
			holder.voiceLayout.setLayoutParams(layoutParams);
			// These final copies let the click listener capture the play icon and side chosen
			// above.
			final ImageView finalPlayImage = playImage;
			final boolean finalIsLeft = isLeft;
			holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Because isPlaying is shared, a tap on any voice row while a clip is playing
					// only stops playback and resets the icon of the tapped row; a second tap is
					// then needed to start a clip.
					if (isPlaying) {
						stopMusic(finalPlayImage,finalIsLeft);
					} else {
						isPlaying = true;
						playMusic(voice.getPath(),finalPlayImage,finalIsLeft);
					}
				}
			});
			
			// The duration is shown with a trailing double quote, for example 5 becomes 5".
			holder.voiceSecondTxt.setText(voice.getSecond()+"\"");
		}
		
		if (holder.textView != null) {
			// Text rows show the message content as is, without JSON parsing.
			holder.textView.setText(chatMessage.getContent());
		}
		
		if (holder.mapTxt != null) {
			// Location content is a JSON ChatPosition, and the row shows only its address; the
			// coordinates are used only when the row is tapped.
			final ChatPosition chatPosition = JsonUtils.fromJson(chatMessage.getContent(), ChatPosition.class);
			holder.mapTxt.setText(chatPosition.getAddress());
		}
		
		// INVISIBLE rather than GONE keeps the marker's space, so the bubble does not shift when
		// the send status changes.
		if (chatMessage.isSuccess()) {
			holder.failedImg.setVisibility(View.INVISIBLE);
		} else {
			holder.failedImg.setVisibility(View.VISIBLE);
		}
		
		switch (chatMessage.getItemType()) {
		case CHAT_TYPE_SEND_TEXT:
		case CHAT_TYPE_SEND_IMG:
		case CHAT_TYPE_SEND_STICKER_IMG:
		case CHAT_TYPE_SEND_POSITION:
		// Sent rows show the avatar of the first pet in the app's current user info, while
		// received rows use the head URL stored on the message itself.
		case CHAT_TYPE_SEND_VOICE:	holder.headImg.loadImageFromURL(DianzhuangApplication.getdUserInfo().getPets().get(0).getProfile_url());
			break;
		case CHAT_TYPE_RECEIVE_TEXT:
		case CHAT_TYPE_RECEIVE_IMG:		
		case CHAT_TYPE_RECEIVE_STICKER_IMG:
		case CHAT_TYPE_RECEIVE_POSITION:
		case CHAT_TYPE_RECEIVE_VOICE:holder.headImg.loadImageFromURL(chatMessage.getToHeadUrl());
			break;

		default:
			break;
		}
		
		// A fresh listener is attached on each bind, so it always acts on the message for this
		// position.
		convertView.setOnClickListener(new OnConverViewClicked(chatMessage));
		
		return convertView;
	}
	
	/**
	 * Starts the clip at path and animates playImage; if anything fails, the flag is cleared so
	 * the next tap can try again.
	 */
	private void playMusic(String path, final ImageView playImage, final boolean isLeft) {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset returns the player to its idle state, which setDataSource requires even after
			// a previous clip; prepare is synchronous and blocks until the source is ready.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The animated drawable replaces the static icon, and getDrawable is cast to
			// AnimationDrawable, so both animation resources must be animation lists.
			playImage.setImageResource(isLeft?R.drawable.anim_play_voice_left:R.drawable.anim_play_voice_right);
			final AnimationDrawable animationDrawable = (AnimationDrawable) playImage.getDrawable();
			
			// When the clip ends, the animation stops, the shared flag clears and the icon returns
			// to its static frame, the _3 drawable for that side.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					animationDrawable.stop();
					isPlaying = false;
					playImage.setImageResource(isLeft ? R.drawable.chat_voice_left_3:R.drawable.chat_voice_right_3);
				}
			});
			
			animationDrawable.start();

		} catch (Exception e) {
			e.printStackTrace();
			isPlaying = false;
		}
	}
	
	/**
	 * Stops playback without touching any row icon, so an animating icon keeps its current image.
	 */
	public void stopMusic() {
		mediaPlayer.stop();
		isPlaying = false;
	}
	
	/**
	 * Frees the player when the chat screen closes; nothing plays after this.
	 */
	public void release() {
		mediaPlayer.release();
	}
	
	/**
	 * Stops playback and puts the given icon back to its static frame, the same image the
	 * completion listener restores.
	 */
	public void stopMusic(ImageView playImage,boolean isLeft) {
		mediaPlayer.stop();
		isPlaying = false;
		playImage.setImageResource(isLeft ? R.drawable.chat_voice_left_3:R.drawable.chat_voice_right_3);
	}

	/**
	 * Row click handler bound to one message, which it captures at bind time.
	 */
	private class OnConverViewClicked implements View.OnClickListener {
		
		private final ChatMessage message;

		public OnConverViewClicked(ChatMessage message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// This uses getType, a value separate from the item type that picks the row layout.
			int messageType = message.getType();
			// A message that failed to send opens a confirmation dialog instead of its normal tap
			// action.
			if (!message.isSuccess()) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setMessage("确认重新发送?");
				dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				dialogBuilder.setNegativeButton("取消", null);
				dialogBuilder.show();
			} else {
				switch (messageType) {
				case 102:// 定位消息
					// Passes the coordinates and address to ShanghuPositionActivity, with
					// isShowPos set to true.
					ChatPosition chatPosition = JsonUtils.fromJson(message.getContent(), ChatPosition.class);
					Intent intent = new Intent(context,ShanghuPositionActivity.class);
					intent.putExtra("lat", chatPosition.getLat());
					intent.putExtra("lng", chatPosition.getLng());
					intent.putExtra("address", chatPosition.getAddress());
					intent.putExtra("isShowPos", true);
					context.startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Fields are filled only for the parts a row's layout has, and getView relies on null to mean
	 * the part is absent.
	 */
	private class ViewHolder {
		public TextView textView;
		public TextView mapTxt;
		public SYNCImageView imageView;
		public TextView voiceSecondTxt;
		public ImageView rightPlayImg,leftPlayImg,stickerImg,failedImg;
		public SyncCircleImageView headImg;
		public View voiceLayout;
	}

}
