/*
 * Lists comments, showing each one's nickname, text, time, source and avatar. Rows are recycled
 * through a tagged ViewHolder. Tapping an avatar opens PetDetailActivity for that commenter's user
 * id.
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
import com.brivitec.brivitec.model.DianzhuangPinglun;
import com.brivitec.brivitec.ui.PetDetailActivity;
import com.brivitec.brivitec.ui.view.SyncCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DianzhuangPinglunAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DianzhuangPinglun> list;
	private Context context;
	class ViewHolder {
		public SyncCircleImageView item_head_img;
		public TextView nickname_txt, pingluntxt,item_time_txt,laiyuan_txt;
	}

	/**
	 * The caller's list is kept by reference, so clear() also empties the list the caller passed
	 * in.
	 */
	public DianzhuangPinglunAdapter(Context c, ArrayList<DianzhuangPinglun> pinglunList) {
		// 根据context上下文加载布局
		mInflater = LayoutInflater.from(c);
		list = pinglunList;
		context = c;
	}

	@Override
	public int getCount() {
		// How many items are in the data set represented by this Adapter.
		// 在此适配器中所代表的数据集中的条目数
		return list.size();
	}

	@Override
	public DianzhuangPinglun getItem(int positionchild) {
		return list.get(positionchild);
	}
	public void clear()
	{
		list.clear();
	}
	@Override
	public long getItemId(int positionchild) {
		// Get the row id associated with the specified position in the list.
		// 获取在列表中与指定索引对应的行id
		return positionchild;
	}

	@Override
	public View getView(int positionchild, View convertView, ViewGroup parent) {
		final DianzhuangPinglun pinglun;
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle; a recycled view gets its
		// holder back from the tag and is fully rebound below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_dianzhuangpinglun, null);
			holder = new ViewHolder();
			holder.item_head_img = convertView.findViewById(R.id.item_head_img);
			holder.nickname_txt = convertView.findViewById(R.id.nickname_txt);
			holder.pingluntxt = convertView.findViewById(R.id.pingluntxt);
			holder.item_time_txt = convertView.findViewById(R.id.item_time_txt);
			holder.laiyuan_txt = convertView.findViewById(R.id.laiyuan_txt);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		pinglun = list.get(positionchild);
		holder.nickname_txt.setText(pinglun.getNickname());
		holder.pingluntxt.setText(pinglun.getContent());
		holder.item_time_txt.setText(pinglun.getAddtime());
		holder.laiyuan_txt.setText(pinglun.getFrom());
		// default_pet_icon is passed as the fallback image for the avatar.
		holder.item_head_img.loadImageFromURL(pinglun.getProfile_image_url(),
				R.drawable.default_pet_icon);
		// The listener is replaced on every bind, so a recycled row opens the commenter now shown
		// in it rather than the one it showed before.
		holder.item_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid=pinglun.getUserid();
				
				Intent intent = new Intent(context, PetDetailActivity.class);
				intent.putExtra("userid", userid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
