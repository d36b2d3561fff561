/*
 * Drives a firmware-update carousel: a ViewFlow with one page per FirmwareUpdateBean, a
 * CircleFlowIndicator and timed auto-advance. setData copies the new list, records its size and
 * decides whether to loop, then initViewFlow resets the position and restarts the timer. The inner
 * adapter turns the flow's virtual positions into list indexes by modulo. It binds a type label,
 * version and background for each bean, and attaches a click listener that hands that bean to the
 * registered OnFirmwareUpdateBannerListener.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.phonedrone.R;
import com.evralix.util.RonStringUtils;
import com.evralix.views.AdBanner.CircleFlowIndicator;
import com.evralix.views.AdBanner.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件更新Banner类,负责banner的初始化和数据设置
 *
 */
public class FirmwareUpdateBanner {
    private Context context;

    /**
     * The banner's own list; setData replaces its contents, so later changes to the caller's list
     * do not show until setData runs again.
     */
    private List<FirmwareUpdateBean> mUpdateBeanList;

    private View mAllView;
    private ViewFlow viewFlow;
    private CircleFlowIndicator circleFlowIndicator;
    private FwUpdateAdapter adapter;

    private OnFirmwareUpdateBannerListener onFirmwareUpdateBannerListener;

    public FirmwareUpdateBanner(View mAllView, Context context) {
        this.context = context;
        this.mAllView = mAllView;
        mUpdateBeanList = new ArrayList<>();

        viewFlow = (ViewFlow) mAllView.findViewById(R.id.viewflow_update_banner);
        circleFlowIndicator = (CircleFlowIndicator) mAllView.findViewById(R.id.viewflowindic_update_banner);

        adapter = new FwUpdateAdapter();
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(circleFlowIndicator);
        // Pages advance every 3000 ms once startAutoFlowTimer runs.
        viewFlow.setTimeSpan(3000L);
    }

    public void setData(List<FirmwareUpdateBean> updateBeanList) {
        // The timer is stopped before the list is swapped, and initViewFlow restarts it after the
        // new position is set.
        viewFlow.stopAutoFlowTimer();
        mUpdateBeanList.clear();
        // A null list leaves the banner empty.
        if (updateBeanList != null) {
            mUpdateBeanList.addAll(updateBeanList);
        }
        size = mUpdateBeanList.size();
        // Looping is turned on only with two or more items, so a single page is not scrolled
        // around.
        if(size <= 1) {
            this.isInfiniteLoop = false;
        } else {
            this.isInfiniteLoop = true;
        }
        initViewFlow();
    }

    public void setOnFirmwareUpdateBannerListener(OnFirmwareUpdateBannerListener onFirmwareUpdateBannerListener) {
        this.onFirmwareUpdateBannerListener = onFirmwareUpdateBannerListener;
    }

    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    private void initViewFlow() {
        viewFlow.setmSideBuffer(mUpdateBeanList.size()); // 实际数据条数

        // Starting deep in the virtual range lets the user swipe backwards as well. With 3 items
        // the start is 3000, and 3000 % 3 = 0 shows the first item; with no items the start is 0.
        viewFlow.setSelection(size * 1000); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        circleFlowIndicator.setVisibility(View.GONE);
        // The dots are shown only when there is more than one page.
        if (mUpdateBeanList != null && mUpdateBeanList.size() <= 1) {
            circleFlowIndicator.setVisibility(View.GONE);
        } else {
            circleFlowIndicator.setVisibility(View.VISIBLE);
        }

        circleFlowIndicator.invalidate();
        mAllView.invalidate();
    }

    private static class ViewHolder {
        TextView tv_updateTypeToast;
        TextView tv_updateVersion;
        RelativeLayout banner_rl;
        ImageView updateIcon;
    }

    /**
     * The real item count, set by setData; the adapter uses it to map virtual positions to list
     * indexes.
     */
    private int size;
    /**
     * When true, the adapter reports Integer.MAX_VALUE pages so the carousel never reaches an end.
     */
    private boolean isInfiniteLoop = false;

    private class FwUpdateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Infinite loop
            if(mUpdateBeanList == null || mUpdateBeanList.size() == 0) {
                return 0;
            } else {
                System.out.println("test getCount: " + mUpdateBeanList.size());
                return isInfiniteLoop ? Integer.MAX_VALUE : mUpdateBeanList.size();
            }
        }

        /**
         * get really position
         */
        private int getPosition(int position) {
            System.out.println("test getPosition: " + position);
            // With 3 items and looping on, virtual position 3004 maps to 3004 % 3 = 1.
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public Object getItem(int position) {
            System.out.println("test getItem: " + position);
            // This returns the position itself, not the bean; beans are read from mUpdateBeanList
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            System.out.println("test getItemId: " + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println("test getView: " + position);
            ViewHolder holder;
            // Child views are looked up once per inflated view and recovered from the tag when a
            // view is reused.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_firmware_update, null);
                holder.tv_updateTypeToast = (TextView) convertView.findViewById(R.id.tv_new_version_toast);
                holder.tv_updateVersion = (TextView) convertView.findViewById(R.id.tv_new_version_num);
                holder.banner_rl = (RelativeLayout) convertView.findViewById(R.id.banner_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // This guards the modulo below against division by zero when no data has been set.
            if(size == 0) {
                return convertView;
            }

            // real index of items
            int realPosition = position % size;
            try {
                FirmwareUpdateBean updateBean = mUpdateBeanList.get(realPosition);
                if(updateBean == null) return convertView;

                // A new listener bound to this bean is set on every bind, so a recycled view
                // reports the item it currently shows.
                holder.banner_rl.setOnClickListener(new BannerOnclickListener(updateBean));

                int updateType = updateBean.getType();
                String updateTypeString = "";
                // The firmware type key is mapped to a label; an unknown type leaves the label
                // empty.
                if(updateType == FirmwareType.FLY_FIRMWARE.getKey()) {
                    updateTypeString = context.getString(R.string.fly_controller);
                } else if(updateType == FirmwareType.OTA_FIRMWARE.getKey()) {
                    updateTypeString = context.getString(R.string.ota);
                } else if(updateType == FirmwareType.AP12_FIRMWARE.getKey()) {
                    updateTypeString = context.getString(R.string.ap12);
                } else if(updateType == FirmwareType.BATTER_FIRMWARE.getKey()) {
                    updateTypeString = context.getString(R.string.smart_battery);
                } else if(updateType == FirmwareType.CLOUD_FIRMWARE.getKey()) {
                    updateTypeString = context.getString(R.string.gimbal);
                }
                holder.tv_updateTypeToast.setText(context.getString(R.string.update_item, updateTypeString));

                String updateVersion = "";
                // OTA versions are converted before display, while other types show their version
                // string as is.
                if(updateBean.getType() == FirmwareType.OTA_FIRMWARE.getKey()) {
                    updateVersion = RonStringUtils.otaVerson2ShowVersion(updateBean.getVersion(), 0L);
                } else {
                    updateVersion = updateBean.getVersion();
                }

                holder.tv_updateVersion.setText("V" + updateVersion);

                // Flag "1" selects the forced-upgrade background; any other value gets the normal
                // one.
                if(mUpdateBeanList.get(getPosition(position)).getFlag().equals("1")) {
                    // 强制升级
                    holder.banner_rl.setBackground(context.getResources().getDrawable(R.drawable.bg_new_version_banner_force));
                } else {
                    holder.banner_rl.setBackground(context.getResources().getDrawable(R.drawable.bg_new_version_banner));
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Banner点击事件监听
     */
    public interface OnFirmwareUpdateBannerListener {
        public void onBannerClick(FirmwareUpdateBean firmwareUpdateBean);
    }

    public class BannerOnclickListener implements View.OnClickListener {
        private FirmwareUpdateBean firmwareUpdateBean;

        public BannerOnclickListener(FirmwareUpdateBean firmwareUpdateBean) {
            this.firmwareUpdateBean = firmwareUpdateBean;
        }

        @Override
        public void onClick(View v) {
            // Forwards the bean captured at bind time to the listener set through
            // setOnFirmwareUpdateBannerListener.
            onFirmwareUpdateBannerListener.onBannerClick(firmwareUpdateBean);
        }
    }

}
