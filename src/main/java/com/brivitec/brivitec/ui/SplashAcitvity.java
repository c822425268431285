/*
 * Shows a fading splash image and, 2000 ms later, picks the next screen through a Handler message:
 * the guide pager if preferences ask for it, the main tab screen if a login record and a stored
 * user exist, and otherwise the login screen. The guide pager is a ViewPager of GuideFragment
 * pages, one per entry in urls, with a dot indicator that follows page changes through this
 * activity's listener callbacks. Its internal scroller is swapped by reflection for
 * FixedSpeedScroller, so every page change animates at a fixed speed. onDestroy removes the
 * pending message so the routing cannot run after the splash is gone.
 */
package com.brivitec.brivitec.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.ui.fragment.GuideFragment;
import com.brivitec.brivitec.ui.view.NavigaterPageIndex;
import com.brivitec.brivitec.utils.LoginUtil;
import com.brivitec.brivitec.utils.PreferencesManager;

import java.lang.reflect.Field;

/**
 * 应用的欢迎页面，包括导航页
 * 
 * 
 */
public class SplashAcitvity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private NavigaterPageIndex indicator;
	private ViewPager viewPager;
	private ImagePageAdapter adapter;
	private View logo1;
	private View indictorLayout;
	/**
	 * urls sets both the pager's page count and the number of indicator dots; the fragment for its
	 * last entry also shows the next button.
	 */
	private static String[] urls = { "drawable://2130838045" };
	/**
	 * Kept so the scroller placed into the pager by reflection stays referenced by the activity.
	 */
	private FixedSpeedScroller speedScroller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		View splashPic = findViewById(R.id.splash_pic);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_in);
		splashPic.startAnimation(animation);
		// The message uses what 0, the same value onDestroy removes.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Runs once, 2000 ms after onCreate, unless the splash is destroyed first; the message's what
	 * value is not checked. Either the guide pages are shown or the user is sent on to the main
	 * screen or the login screen.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (PreferencesManager.getInstance(SplashAcitvity.this).isShowGuideView()) {
				showGuidePager();
			} else {

				LoginInfo info = LoginUtil.getLoginInfo(SplashAcitvity.this);
				DUserInfo userInfo = new UserDBManager(SplashAcitvity.this).getUser();
				//判断用户是否登陆
				if (info != null && userInfo != null && userInfo.getId() > 0) {
					DianzhuangApplication.setLoginInfo(info);
					jumpToMain();
				} else {// 没有用户登录数据
					PreferencesManager.getInstance(SplashAcitvity.this).setIsShowGuideView(false);
					finish();
					Intent intent = new Intent(SplashAcitvity.this, LoginUsernameActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
				}

			}
			return true;
		}
	});

	private void showGuidePager() {
		// 显示下方的原点
		indicator = (NavigaterPageIndex) findViewById(R.id.splash_page_indicator);
		// One dot per guide page, the same count ImagePageAdapter.getCount returns to the pager.
		indicator.initPageIndex(urls.length);
		indicator.setVisibility(View.VISIBLE);
		// 显示导航页面
		viewPager = (ViewPager) findViewById(R.id.splash_pager);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(this);
		adapter = new ImagePageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		indictorLayout = findViewById(R.id.splash_guide_navigater);
		indictorLayout.setVisibility(View.VISIBLE);
		// 通过反射替换 ViewPager 的滚动器，固定翻页速度
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			speedScroller = new FixedSpeedScroller(this);
			mScroller.set(viewPager, speedScroller);
		} catch (Exception e) {

		}
	}

	private class ImagePageAdapter extends FragmentPagerAdapter {
		public ImagePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager asks only for positions 0 to urls.length - 1; with a single entry,
			// position 0 is both first and last, so that page also gets the next button.
			String url = urls[position];
			GuideFragment imageFragment = new GuideFragment();
			imageFragment.loadImage(url);
			if (position == urls.length - 1) {
				imageFragment.showNextBtn();
			}
			return imageFragment;
		}

		@Override
		public int getCount() {
			return urls != null ? urls.length : 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the routing message if the splash closes within the 2000 ms, so no other screen is
		// started from a destroyed activity.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only pages before the last update the dots; the last page hides them. With one entry,
		// position 0 is the last page, so selecting it hides the indicator.
		if (position < urls.length - 1) {
			indicator.setVisibility(View.VISIBLE);
			indicator.changePageIndex(position);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void jumpToMain() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// Finishing the splash takes it off the back stack, so pressing back on the main screen
		// does not return here.
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}

	/**
	 * Both startScroll overloads discard any duration the pager asks for and use mDuration, so a
	 * quick fling and a slow settle both take 800 ms.
	 */
	public class FixedSpeedScroller extends Scroller {

		/**
		 * Scroll duration in milliseconds for every page change.
		 */
		private int mDuration = 800;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
