package com.brivitec.brivitec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.adapter.ViewPagerAdapter;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Banner;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.BianmingActivity;
import com.brivitec.brivitec.ui.GongzhonghaoListActivity;
import com.brivitec.brivitec.ui.NewsListActivity;
import com.brivitec.brivitec.ui.StoreListActivity;
import com.brivitec.brivitec.ui.WebviewActivity;
import com.brivitec.brivitec.ui.view.SYNCImageView;
import com.brivitec.brivitec.utils.ZXing.Scanning.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: a grid of entry buttons and a banner pager that is filled from the network and
 * advances by itself.
 */
public class IndexFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout linearLayout1, linearLayout2, linearLayout4, linearLayout5, linearLayout7, linearLayout8;
	private TextView numberTxt;
	/**
	 * The field is static and replaced in every onCreateView. The banner runnable reads it at run
	 * time, so it posts to whichever handler was created last.
	 */
	private static Handler handler;
	/**
	 * Rotation period in milliseconds. The first advance waits twice this, 10000 ms.
	 */
	private final static int TIME = 5000;
	private Runnable viewpagerRunnable;
	private ViewPager viewpager;
	private ArrayList<Banner> banners;
	private int[] pics = new int[] { R.drawable.banner };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_index, null);
		linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(this);
		linearLayout7 = (LinearLayout) view.findViewById(R.id.linearLayout7);
		linearLayout7.setOnClickListener(this);
		linearLayout4 = (LinearLayout) view.findViewById(R.id.linearLayout4);
		linearLayout4.setOnClickListener(this);
		linearLayout5 = (LinearLayout) view.findViewById(R.id.linearLayout5);
		linearLayout5.setOnClickListener(this);
		linearLayout8 = (LinearLayout) view.findViewById(R.id.linearLayout8);
		linearLayout8.setOnClickListener(this);
		linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2); 
		linearLayout2.setOnClickListener(this);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// A fresh list per view keeps banners from an earlier fetch from being appended a second
		// time.
		banners = new ArrayList<Banner>();
		handler = new Handler();
		getBannerData();
		return view;
	}
	
	@SuppressWarnings("unchecked")
	private void getBannerData()
	{
		NetworkController.getBannersList(
				this.getActivity(), new ITaskFinishListener()
				{
					@Override
					public void onTaskFinished(TaskResult taskResult)
					{

						// A null result or payload, or a reply after the fragment has left its
						// activity, leaves the pager without an adapter and starts no rotation.
						if (taskResult != null && taskResult.retObj != null && getActivity() != null)
						{
							banners.addAll((ArrayList<Banner>) taskResult.retObj);
							initListener();

							final int len = banners.size();
							LayoutInflater inflater = LayoutInflater
									.from(getActivity());
							List<View> pages = new ArrayList<View>();
							for (int i = 0; i < len; i++)
							{
								// Captured as final so each page's click opens its own banner's
								// link and title.
								final Banner banner = banners.get(i);
								View itemView = inflater.inflate(
										R.layout.imageview_layout, null);
								SYNCImageView imageview = (SYNCImageView) itemView
										.findViewById(R.id.imageview);
								imageview.loadImageFromURL(banners
										.get(i).getThumb(), R.drawable.banner);
								imageview.setOnClickListener(new View.OnClickListener()
								{
									
									@Override
									public void onClick(View arg0)
									{
										Intent intent=new Intent(getActivity(),WebviewActivity.class);
										intent.putExtra("url", banner.getActiondata());
										intent.putExtra("title", banner.getTitle());
										startActivity(intent);
									}
								});
								pages.add(itemView);
							}
							viewpager.setAdapter(new ViewPagerAdapter(pages));
							initRunnable();
						}
					}
				});
	}
	
	private void initListener()
	{
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Becomes true once the pager settles on a page, including after setCurrentItem calls
			// from the code. Turning idle without settling means a drag went past an edge.
			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int state)
			{
				switch (state) 
				{
				case ViewPager.SCROLL_STATE_IDLE:
					// A drag past the last page wraps to the first, and a drag before the first
					// wraps to the last. With 3 banners, pulling past page 2 lands on page 0. The
					// wrap's own settle sets isScrolled, so it does not wrap again.
					if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1 && !isScrolled)
					{
						viewpager.setCurrentItem(0);
					}
					else if (viewpager.getCurrentItem() == 0 && !isScrolled)
					{
						viewpager.setCurrentItem(viewpager.getAdapter().getCount() - 1);
					}

					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
			}
		});
	}
	
	protected void initRunnable()
	{
		viewpagerRunnable = new Runnable()
		{
			public void run()
			{
				int nowIndex = viewpager.getCurrentItem();
				int count = banners.size();
				// Wraps from the last page to the first. With 3 banners, index 2 goes to 0.
				if ((nowIndex + 1) >= count)
					viewpager.setCurrentItem(0);
				else
					viewpager.setCurrentItem(nowIndex + 1);
				// Reposts itself, so rotation continues every TIME ms for as long as the post is
				// not removed.
				handler.postDelayed(viewpagerRunnable, TIME);
			}
		};

		handler.postDelayed(viewpagerRunnable, TIME * 2);
	}

	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		handler.removeCallbacks(viewpagerRunnable);
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearLayout1:
			Intent intent = new Intent(getActivity(), StoreListActivity.class);
			startActivity(intent);
			break;

		case R.id.linearLayout2:
			Intent intent1 = new Intent(getActivity(), NewsListActivity.class);
			// The news list reads catid, key and modelid. Here key is empty.
			intent1.putExtra("catid", "9");
			intent1.putExtra("key", "");
			intent1.putExtra("modelid", "20");
			intent1.putExtra("title", "政策法规");
			startActivity(intent1);
			break;

		case R.id.linearLayout4:
			Intent intent2 = new Intent(getActivity(), BianmingActivity.class);
			startActivity(intent2);
			break;

		case R.id.linearLayout5:
			Intent intent3 = new Intent(getActivity(), WebviewActivity.class);
			intent3.putExtra("url", System.getProperty("brivitec.service", "http://203.0.113.14:7010/i!index.action"));
			intent3.putExtra("title", "服务中心");
			startActivity(intent3);
			break;
		case R.id.linearLayout7:

			Intent intent5 = new Intent(getActivity(), GongzhonghaoListActivity.class);
			startActivity(intent5);
			break;

		case R.id.linearLayout8:
			Intent intent6 = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent6);
		// The linearLayout8 case falls through into default, which only breaks.
		default:
			break;
		}

	}
}
