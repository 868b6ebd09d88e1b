/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent, starting at a
 * chosen index. onCreate looks up the layout and view IDs by name through ResourceIDFinder. It
 * then builds a FragmentStatePagerAdapter that creates one ImageDetailFragment per URL, and keeps
 * a text indicator in step with the selected page. The current page is stored in
 * onSaveInstanceState and read back in onCreate, where it wins over the intent's index.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.fragment.ImageDetailFragment;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import java.util.List;

public class ImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bundle key under which the current page survives recreation of the activity.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private ViewPager mPager;
	/**
	 * Page to open first: the intent extra "image_index", defaulting to 0, unless a saved state
	 * replaces it.
	 */
	private int pagerPosition;
	private String layoutName = "image_detail_pager";
	private TextView indicator;
	private List<String>         list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before every name lookup below; a layout ID of 0 or less is treated as a missing
		// layout.
		ResourceIDFinder.init(ImageActivity.this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		list = getIntent().getStringArrayListExtra("image_urls");
		if (layoutID > 0) {
			setContentView(layoutID);
			// The list is copied into an array because the adapter takes a String[].
			String[] imageUrls = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				imageUrls[i] = list.get(i);
			}
			
			int viewpagerID = ResourceIDFinder.getResIdID("pager");
			// An ID of 0 means no view of that name exists; a toast reports it and setup stops
			// here, leaving mPager null.
			if(viewpagerID==0){
				Utils.showIDToast(this,layoutName,"pager","ViewPager");
				return;
			}
			mPager = (ViewPager) findViewById(viewpagerID);
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(
					getSupportFragmentManager(), imageUrls);
			mPager.setAdapter(mAdapter);
			//初始化indicator
			int indicatorID = ResourceIDFinder.getResIdID("indicator");
			if(indicatorID==0){
				Utils.showIDToast(this,layoutName,"indicator","TextView");
				return;
			}
			indicator = (TextView) findViewById(indicatorID);
			// The text starts at page 1 of the count; the listener below is attached before
			// setCurrentItem, so a non-zero start page also refreshes it.
			CharSequence text = getString(ResourceIDFinder.getResStringID("viewpager_indicator"),
			                1, mPager.getAdapter().getCount());
			indicator.setText(text);
			// 更新下标
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					// arg0 is zero-based, so selecting the third of 5 pages passes 3 and 5 to the
					// format string.
					CharSequence text = getString(ResourceIDFinder.getResStringID("viewpager_indicator"),
					                arg0+1, mPager.getAdapter().getCount());
					indicator.setText(text);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			// After recreation, the saved page replaces the index from the intent.
			if (savedInstanceState != null) {
				pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			}

			mPager.setCurrentItem(pagerPosition);
		}else{
			Toast.makeText(ImageActivity.this, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mPager is null if the layout or the pager ID was missing; then there is no position.
		if (mPager != null)
			outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] imageUrls;

		public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager instead of failing.
			return imageUrls == null ? 0 : imageUrls.length;
		}

		/**
		 * FragmentStatePagerAdapter can destroy and rebuild off-screen fragments, so each call
		 * makes a new fragment from the URL at that position.
		 */
		@Override
		public Fragment getItem(int position) {
			String url = imageUrls[position];
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case View.NO_ID:
			break;

		default:
			break;
		}
	}


}
