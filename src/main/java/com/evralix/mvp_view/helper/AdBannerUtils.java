/*
 * Fills a ViewFlow of banner pictures from a list of AdBanner entries and keeps its dot indicator
 * and automatic turning in step with how many there are. setData copies the list, chooses endless
 * or plain mode, moves the flow to its start page and restarts the timer. The adapter maps every
 * flow position back onto the copied list by taking it modulo the list size, and binds each page's
 * tap to the banner at that position.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evralix.beans.AdBanner;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.RonStringUtils;
import com.evralix.views.AdBanner.CircleFlowIndicator;
import com.evralix.views.AdBanner.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner row above the hottest topics (layout adbanner_layout): the banners' pictures turn
 * every 3 s, and a tap opens the banner's link in the browser.
 */
public class AdBannerUtils {

    private final Activity activity;
    private final View mAllView;
    private final ViewFlow viewFlow;
    private final CircleFlowIndicator circleFlowIndicator;
    /**
     * The adapter's own copy of the banners; setData replaces its contents, so later changes to
     * the caller's list do not reach the flow.
     */
    private final List<AdBanner> ads = new ArrayList<AdBanner>();
    /**
     * True only with two or more banners; it chooses the endless page count, the automatic timer
     * and the visible indicator.
     */
    private boolean isInfiniteLoop;

    public AdBannerUtils(View mAllView, Activity activity) {
        this.activity = activity;
        this.mAllView = mAllView;
        viewFlow = (ViewFlow) mAllView.findViewById(R.id.viewflow_adbanner);
        circleFlowIndicator = (CircleFlowIndicator) mAllView.findViewById(R.id.viewflowindic_adbanner);
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(circleFlowIndicator);
        viewFlow.setTimeSpan(3000L);
    }

    public void setData(List<AdBanner> list) {
        // The timer is stopped before the list is swapped so the flow does not turn while the
        // adapter's data changes; it is started again below only in endless mode.
        viewFlow.stopAutoFlowTimer();
        ads.clear();
        if (list != null) {
            ads.addAll(list);
        }
        isInfiniteLoop = ads.size() > 1;
        adapter.notifyDataSetChanged();
        viewFlow.setmSideBuffer(ads.size());
        // Starts in the middle of the endless list so it can turn both ways.
        viewFlow.setSelection(ads.size() * 1000);
        // With 3 banners the selection just set is 3000, and 3000 % 3 = 0, so the first banner is
        // shown with 3000 pages before it to turn back through.
        if (isInfiniteLoop) {
            viewFlow.startAutoFlowTimer();
        }
        circleFlowIndicator.setVisibility(isInfiniteLoop ? View.VISIBLE : View.GONE);
        circleFlowIndicator.invalidate();
        mAllView.invalidate();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // An empty list reports no pages, so getItem and getView, which take the position
            // modulo the list size, are not asked for one.
            if (ads.isEmpty()) {
                return 0;
            }
            return isInfiniteLoop ? Integer.MAX_VALUE : ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position % ads.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final AdBanner ad = ads.get(position % ads.size());
            ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(ad.imgUrl), imageView,
                    GduApplication.getSingleApp().getImageOption());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(ad.linkUrl)) {
                        return;
                    }
                    // When no installed app can open the link, the exception is only logged and
                    // the tap does nothing.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return imageView;
        }
    };
}
