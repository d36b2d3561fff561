/*
 * Shows the latest topic list with pull-to-refresh and load-more. It follows the same presenter
 * and callback flow as the recommended list, but uses type latest, shows no banners and opens no
 * loading dialog when it sends a request. currentPager is shared by refresh, load-more, the login
 * broadcast and getRefreshData, which ExploreFragment calls when this page is shown again.
 * hadGetTopic moves the counter back one page after a failed result past page 1, so the next
 * request asks for that page again. Like and collect taps go to the presenter, and
 * actionTopicResult applies the answer to the matching row.
 */
package com.evralix.mvp_view.mainActivity.ExploreFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.mvp_presenter.mainActivity.ExplorePresenter;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.AdapterTopics;
import com.evralix.mvp_view.iview.mainActivity.IExploreFragView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.views.GetMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewestFragment extends BaseFragment implements IExploreFragView
{
	private GetMoreListView listView;
	private ExplorePresenter explorePresenter;
	private AdapterTopics adapterTopics;
	private int currentPager = 1;
	private DialogUtils dialogUtils;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private LinearLayout mll_Empty_NoNetWork;
	private TextView mTv_Retry_NetWork;
	
	@Override
	public void findViews(View view)
	{
		registerBroadCast();
		// Uses the same view ids as the hottest list because getContentView also returns
		// fragment_hottest.
		listView = (GetMoreListView) view.findViewById(R.id.listview_hottest_fragment);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pcfl_hottest_fragment);
		mll_Empty_NoNetWork = (LinearLayout) view.findViewById(R.id.ll_empty_noNetwork);
		mTv_Retry_NetWork = (TextView) view.findViewById(R.id.tv_Retry_network);
	}
	
	/**
	 * 注册登陆的广播
	 */
	private void registerBroadCast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		getActivity().registerReceiver(myReceiver, filter);
	}
	
	/**
	 * 设置加载界面内容
	 */
	private void setEmptyPic(boolean show)
	{
		mll_Empty_NoNetWork.setVisibility(show ? View.VISIBLE : View.GONE);
		ptrClassicFrameLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void initViews()
	{
		dialogUtils = new DialogUtils(getActivity());
		// Starts on the no-network panel when checkNetwork fails at creation time.
		setEmptyPic(!NetWorkUtils.checkNetwork(getActivity()));
		adapterTopics = new AdapterTopics(this,onCheckedChangeListener, listView);
		explorePresenter = new ExplorePresenter(getActivity(), this);
		listView.setAdapter(adapterTopics);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				listView.setHasMore();
				currentPager = 1;
				getData();
			}
		});
		listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener()
		{
			@Override
			public void onGetMore()
			{
				currentPager++;
				getData();
			}
		});
		// Starts the first load through onRefreshBegin. This list passes 1000 where the hottest
		// list passes 300.
		ptrClassicFrameLayout.autoRefresh(true, 1000);
	}
	
	/**
	 * 刷新发现页的数据
	 */
	public void getRefreshData()
	{ //不在第一页时加载下一页
		// On page 1 the first page is fetched again. Otherwise the counter moves on first, so a
		// call while on page 3 asks for page 4 and hadGetTopic appends it.
		if (currentPager != 1)
			currentPager += 1;
		getData();
	}
	
	@Override
	public void initLisenter()
	{
		
		mTv_Retry_NetWork.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getData();
			}
		});
	}
	
	private void getData()
	{
		Map<String, String> map = new HashMap<>();
		map.put("type", "latest");
		map.put("access_token", GduApplication.getSingleApp().getToken());
		map.put("page", String.valueOf(currentPager));
		// Requests topics only, and hadADBanners is empty here.
		explorePresenter.getTopicData(map);
	}
	
	@Override
	public void hadGetTopic(int result, List<TopicBean> topicBeanList)
	{
		// A result of -1 shows the no-network panel and leaves the counter and the rows as they
		// are.
		if (result == -1)
		{
			DialogUtils.cancelLoadDialog();
			setEmptyPic(true);
			return;
		}
		if (result == 0)
		{
			DialogUtils.cancelLoadDialog();
			setEmptyPic(false);
		}
		if (ViewHadDestroy)
		{
			return;
		}
		// Any other nonzero result is reported, and the counter steps back when it is above 1
		// (page 3 becomes 2, page 1 stays 1). The rows are unchanged and only the indicators
		// finish.
		if (result != 0)
		{
			visitHttpResult(result);
			if (currentPager > 1)
				currentPager--;
			listView.getMoreComplete();
			ptrClassicFrameLayout.refreshComplete();
			return;
		}
		// A null list after success is handled like the end of the data.
		if (topicBeanList == null)
		{
			visitHttpResult(-1);
			listView.getMoreComplete();
			dialogUtils.Toast(getString(R.string.No_More_Data));
			listView.setNoMore();
			ptrClassicFrameLayout.refreshComplete();
			return;
		}
		// Page 1 always replaces the rows, even with zero topics, so an empty refresh leaves the
		// list blank.
		if (currentPager == 1)
		{
			adapterTopics.data.clear();
			adapterTopics.data.addAll(topicBeanList);
			if (topicBeanList != null && topicBeanList.size() == 0)
			{
				dialogUtils.Toast(getString(R.string.No_More_Data));
				listView.setNoMore();
			}
			// Of the successful responses, only those for page 1 reach visitHttpResult.
			visitHttpResult(result);
		}
		else
		{
			if (topicBeanList != null && topicBeanList.size() == 0)
			{
				dialogUtils.Toast(getString(R.string.No_More_Data));
				listView.setNoMore();
			}
			adapterTopics.data.addAll(topicBeanList);
		}
		adapterTopics.notifyDataSetChanged();
		listView.getMoreComplete();
		ptrClassicFrameLayout.refreshComplete();
	}
	
	
	@Override
	public void actionTopicResult(int result, int topicId, byte action)
	{
		if (ViewHadDestroy)
		{
			return;
		}
		// Every result is reported first, and only result 0 changes counts. Decrements are clamped
		// at zero, and collect changes also move the user's collect total.
		visitHttpResult(result);
		TopicBean target = null;
		int position = 0;
		for (int i = 0; i < adapterTopics.data.size(); i++)
		{
			if (adapterTopics.data.get(i).topicId == topicId)
			{
				target = adapterTopics.data.get(i);
				position = i;
				break;
			}
		}
		if (target == null)
		{
			return;
		}
		if (result == 0)
		{
			switch (action)
			{
				case 1:
					target.is_liked = 1;
					target.like_num++;
					break;
				case 2:
					target.is_liked = 0;
					target.like_num--;
					if (target.like_num < 0)
						target.like_num = 0;
					break;
				case 3:
					target.is_collected = 1;
					target.collect_num++;
					GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(1);
					break;
				case 4:
					target.is_collected = 0;
					target.collect_num--;
					GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(-1);
					if (target.collect_num < 0)
						target.collect_num = 0;
					break;
			}
		}
		adapterTopics.updateItem(position);
	}
	
	
	/**
	 * Banners are not shown in this list.
	 */
	@Override
	public void hadADBanners(List<AdBanner> ads)
	{
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK removes the topic named by the TOPICID extra (default 0)
		// if it is in the list.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int topicID = data.getIntExtra("TOPICID", 0);
				TopicBean topic = null;
				for (TopicBean bean : adapterTopics.data)
				{
					if (bean.topicId == topicID)
					{
						topic = bean;
						break;
					}
				}
				if (topic != null)
				{
					adapterTopics.data.remove(topic);
					adapterTopics.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Reuses the hottest layout, so both lists look up the same view ids.
	 */
	@Override public int getContentView()
	{
		return R.layout.fragment_hottest;
	}
	
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			//点赞还是收藏
			byte actionType;
			if (buttonView.getId() == R.id.cb_itemTopic_like)
			{
				if (isChecked)
					actionType = 1;
				else
					actionType = 2;
			}
			else
			{
				if (isChecked)
					actionType = 3;
				else
					actionType = 4;
			}
			
			// The row index comes from the button tag as an Integer. The button is not locked
			// between taps here.
			final int position = (int) buttonView.getTag();
			if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken()))
			{
				// -2 is nonzero, so the row is redrawn with its counts unchanged before the login
				// screen opens.
				actionTopicResult(-2, adapterTopics.data.get(position).topicId, actionType);
				Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
				startActivity(intent);
			}
			else
				explorePresenter.acitonTopic(GduApplication.getSingleApp().getToken(), adapterTopics.data.get(position).topicId, actionType, adapterTopics.data.get(position).type);
		}
	};
	
	/**
	 * 登录的广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only the login action is registered; it restarts loading from page 1 with the new
			// token.
			switch (action)
			{
				case "login":
				{
					listView.setHasMore();
					currentPager = 1;
					getData();
				}
			}
		}
	};
	
	
	@Override
	public void onDestroyView()
	{
		// Pairs with the registration in findViews. Unregistering without a prior registration
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroyView();
	}
}
