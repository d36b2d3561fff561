/*
 * Shows a two-page ViewPager of topic lists. Page 0 is the hottest list and page 1 is the newest
 * list, and the user switches between them by tapping two header images or by swiping. getInstance
 * hands out one shared instance. The adapter creates each page fragment lazily and keeps it in a
 * field, so this fragment can ask the newest page to reload when it becomes visible again. The
 * host MainActivity's header colours are set on resume and whenever this fragment is unhidden.
 */
package com.evralix.mvp_view.mainActivity.ExploreFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.NetWorkUtils;

public class ExploreFragment extends BaseFragment
{
	private ImageView iv_hot, iv_new;
	private ViewPager viewPager;
	private HottestFragment hottestFragment;
	private NewestFragment newestFragment;
	private MainActivity mainActivity;
	/**
	 * Created on the first getInstance call and returned by every later call while the field is
	 * non-null.
	 */
	public static ExploreFragment myFragment;
	
	public static ExploreFragment getInstance()
	{
		if (myFragment == null)
			myFragment = new ExploreFragment();
		return myFragment;
	}
	
	@Override
	public void findViews(View view)
	{
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_explore);
		iv_hot = (ImageView) view.findViewById(R.id.main_fragment_hot);
		iv_new = (ImageView) view.findViewById(R.id.main_fragment_new);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void initViews()
	{
		if (getChildFragmentManager() != null)
		{
			MyAdapter adapter = new MyAdapter(getChildFragmentManager());
			viewPager.setAdapter(adapter);
		}
		
		// onHiddenChanged and onResume both read this field, so it must be set before either runs.
		mainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			
			mainActivity.setBackgroundColor(R.color.colorLayoutHeadBackground);
			mainActivity.setWindowHeadColor(getResources().getColor(R.color.colorLayoutHeadBackground));
			// The newest page reloads only when it is the current page and the network check
			// passes. newestFragment is the instance cached by the adapter's getItem, so page 1
			// must already have been created.
			if (viewPager.getCurrentItem() == 1)
			{
				if (NetWorkUtils.checkNetwork(getActivity()))
					newestFragment.getRefreshData();
			}
		}
	}
	
	@Override
	public void initLisenter()
	{
		iv_hot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewPager.setCurrentItem(0);
			}
		});
		iv_new.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewPager.setCurrentItem(1);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position)
			{
				// Any position other than 0 counts as the newest page, which fits the two pages
				// that getCount reports.
				if (position == 0)
				{
					iv_hot.setImageResource(R.drawable.main_page_hot_activated);
					iv_new.setImageResource(R.drawable.main_page_latest_default);
				}
				else
				{
					iv_hot.setImageResource(R.drawable.main_page_hot_default);
					iv_new.setImageResource(R.drawable.main_page_latest_activated);
					
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mainActivity.setBackgroundColor(R.color.colorLayoutHeadBackground);
		// A shardeID of 3 moves the pager to the newest page. If the page actually changes,
		// onPageSelected runs and swaps the header images.
		if (((MainActivity) getActivity()).shardeID == 3)
			viewPager.setCurrentItem(1);
	}
	
	@Override
	public int getContentView()
	{
		return R.layout.fragment_explore;
	}
	
	/**
	 * Returns the page fragments cached in the outer fields rather than new ones each time, so the
	 * outer class can reach the live page objects.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					if (hottestFragment == null)
						hottestFragment = new HottestFragment();
					return hottestFragment;
				case 1:
					if (newestFragment == null)
						newestFragment = new NewestFragment();
					return newestFragment;
			}
			// Never reached for the two positions that getCount reports.
			return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					return getString(R.string.Label_Hottest);
				case 1:
					return getString(R.string.Label_Newest);
			}
			return "";
		}
		
		@Override
		public int getCount()
		{
			return 2;
		}
	}
}
