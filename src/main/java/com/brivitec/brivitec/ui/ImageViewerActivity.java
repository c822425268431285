/*
 * Pages full-screen through a list of images passed in the intent, starting at a given position,
 * and keeps a "current/total" label in step with the pager. onCreate reads the INTENT_URLS list
 * and INTENT_POSITION, attaches an ImagePageAdapter that builds one ImageFragment per image, and
 * onPageSelected updates the label as the user swipes. MobclickAgent is told of every resume and
 * pause.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.Image;
import com.brivitec.brivitec.ui.fragment.ImageFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Activity for image viewer
 */
public class ImageViewerActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Formats the label as the 1-based page number, then the total count.
     */
    private static final String INDEX_FORMATER = "%d/%d";

    public static final String INTENT_URLS = "intent_urls";

    public static final String INTENT_POSITION = "intent_position";

    private ViewPager viewPager;
    private ArrayList<Image> urls;
    private TextView indexTxt;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Callers put an ArrayList of Image under INTENT_URLS as a Serializable extra; the label
        // code below needs it to be non-null.
        urls = (ArrayList<Image>) getIntent().getSerializableExtra(INTENT_URLS);
        indexTxt = (TextView) findViewById(R.id.image_viewer_txt);
        // Without the extra, viewing starts at the first image.
        index = getIntent().getIntExtra(INTENT_POSITION, 0);

        viewPager = (ViewPager) findViewById(R.id.image_pager);
        viewPager.setOnPageChangeListener(this);

        ImagePageAdapter adapter = new ImagePageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // For example, index 2 with 5 images shows "3/5".
        indexTxt.setText(String.format(INDEX_FORMATER, index + 1, urls.size()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The stored index is 0-based; the label adds 1.
        index = position;
        indexTxt.setText(String.format(INDEX_FORMATER, index + 1, urls.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePageAdapter extends FragmentPagerAdapter {

        public ImagePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page loads the Image's getBigImg URL into a new ImageFragment.
            String url = urls.get(position).getBigImg();
            ImageFragment fragment = new ImageFragment();
            fragment.loadImage(url);
            return fragment;
        }

        @Override
        public int getCount() {
            return urls != null ? urls.size() : 0;
        }

    }

}
