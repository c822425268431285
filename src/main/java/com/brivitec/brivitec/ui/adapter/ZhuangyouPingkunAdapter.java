package com.brivitec.brivitec.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.Pinglun;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that renders each Pinglun as a single line of HTML-styled text, with nicknames shown in
 * a fixed colour.
 */
public class ZhuangyouPingkunAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Pinglun> list;

	public ZhuangyouPingkunAdapter(Context context,ArrayList<Pinglun> lists) {
		   mInflater = LayoutInflater.from(context);
		   // The list is kept by reference and not copied, so clear() and any outside change to it
		   // alter what the adapter shows.
		   this.list=lists;
	}    
	
	@Override
	public int getCount() {
		 return list.size();
	}

	@Override
	public Pinglun getItem(int position) {
		return list.get(position);
	}
	
	public void clear()
	{
		list.clear();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Recycled rows reuse the holder stored as the view tag, so findViewById runs once per row
        // view.
        if(convertView==null)
        {
            convertView = mInflater.inflate(R.layout.view_zhuangyouquanpinglinlist, null);  
            holder = new ViewHolder();
            holder.contentitem = (TextView) convertView.findViewById(R.id.pinglintiaomu);
            convertView.setTag(holder);   
        }else{  
            holder=(ViewHolder) convertView.getTag();  
        } 
        Pinglun pinglun = list.get(position);
        // A parent user id of "0" marks a top-level comment, shown as "nick:content". Any other id
        // renders as a reply that also names the parent nickname. The id must not be null.
        if(pinglun.getParentuserid().equals("0"))
        {
        	holder.contentitem.setText(Html.fromHtml("<font color=#336699>"+pinglun.getNickname()+"</font>"+":"+pinglun.getContent()));
        }else{
        	holder.contentitem.setText(Html.fromHtml("<font color=#336699>"+pinglun.getNickname()+"</font>回复<font color=#336699>"+pinglun.getParentNickname()+"</font>"+":"+pinglun.getContent()));
        }
        return convertView;
	}
	
	class ViewHolder
	{
		TextView contentitem; 
	}
}
