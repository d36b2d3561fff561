package com.evralix.mvp_view.cloudmedia;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.DronDownloadSingleEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * The drone's photos (type 1) or videos (type 2), read from the drone's HTTP server, in a grid
 * with month headers. A tap downloads one item; in select mode taps pick items for
 * DroneDownlaodService (which reads adapterMultiMediaRecycler.data) or for deleteSelected.
 */
public class LandMediaFragment extends Fragment {

    private static final String ARG_TYPE = "media_type";
    private static final int COLUMNS = 4;

    public MediaAdapter adapterMultiMediaRecycler;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiMediaBiz multiMediaBiz = new MultiMediaBiz();
    private TextView emptyView;
    private int type;

    /** type 1 photos, 2 videos. */
    public static LandMediaFragment newInstance(int type) {
        LandMediaFragment fragment = new LandMediaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt(ARG_TYPE, 1);
        FrameLayout root = new FrameLayout(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), COLUMNS);
        adapterMultiMediaRecycler = new MediaAdapter();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapterMultiMediaRecycler.data.get(position).isMonthHeader() ? COLUMNS : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterMultiMediaRecycler);
        root.addView(recyclerView);
        emptyView = new TextView(getActivity());
        emptyView.setText(R.string.media_empty);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        refresh();
        return root;
    }

    /**
     * Reads the list from the drone again, a page at a time (startPos counts the files from 1) until a page comes
     * back empty; a page that fails (null: the link is lost or the answer could not be read) ends the list
     * with the pages read so far.
     */
    public void refresh() {
        new Thread("LandMediaList") {
            @Override
            public void run() {
                final List<MultiMediaItemBean> list = new ArrayList<>();
                int startPos = 1;
                long lastMonth = -1;
                List<MultiMediaItemBean> page;
                while ((page = type == 1 ? multiMediaBiz.queryImg2Drone(getActivity(), startPos)
                        : multiMediaBiz.queryVideo2Drone(getActivity(), startPos)) != null && !page.isEmpty()) {
                    for (MultiMediaItemBean item : page) {
                        if (!item.isMonthHeader()) {
                            startPos++;
                            list.add(item);
                        } else if (item.lastModified != lastMonth) { // a month going on from the page before keeps one header
                            lastMonth = item.lastModified;
                            list.add(item);
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterMultiMediaRecycler == null) {
                            return;
                        }
                        adapterMultiMediaRecycler.data.clear();
                        adapterMultiMediaRecycler.data.addAll(list);
                        adapterMultiMediaRecycler.notifyDataSetChanged();
                        emptyView.setVisibility(adapterMultiMediaRecycler.data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    /** Enters or leaves select mode; leaving drops the choices. */
    public void changeSelectType(boolean isSelect) {
        adapterMultiMediaRecycler.selectMode = isSelect;
        if (!isSelect) {
            for (MultiMediaItemBean item : adapterMultiMediaRecycler.data) {
                item.isSelect = false;
            }
        }
        adapterMultiMediaRecycler.notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return adapterMultiMediaRecycler != null && adapterMultiMediaRecycler.selectMode;
    }

    public List<MultiMediaItemBean> getSelectedItems() {
        List<MultiMediaItemBean> selected = new ArrayList<>();
        for (MultiMediaItemBean item : adapterMultiMediaRecycler.data) {
            if (item.isSelect && !item.isMonthHeader()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Deletes the chosen items on the drone, then reads the list again. */
    public void deleteSelected() {
        final List<MultiMediaItemBean> selected = getSelectedItems();
        final boolean usb = GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB;
        final String deleteUrl = type == 1
                ? (usb ? WebUrlConfig.deletePic_usb : WebUrlConfig.DRONE_URL + WebUrlConfig.deletePic)
                : (usb ? WebUrlConfig.deleteVideo_usb : WebUrlConfig.DRONE_URL + WebUrlConfig.deleteVideo);
        changeSelectType(false);
        new Thread("LandMediaDelete") {
            @Override
            public void run() {
                for (MultiMediaItemBean item : selected) {
                    try {
                        HttpUtil.sendGet(deleteUrl + URLEncoder.encode(item.name, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }.start();
    }

    /** Grid of the drone's media; month headers (path null) span the whole row. */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<MultiMediaItemBean> data = new ArrayList<>();
        boolean selectMode;
        private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        @Override
        public int getItemViewType(int position) {
            return data.get(position).isMonthHeader() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int width = parent.getWidth() / COLUMNS;
            if (viewType == 0) {
                TextView header = new TextView(parent.getContext());
                header.setTextColor(Color.WHITE);
                header.setPadding(16, 16, 16, 8);
                return new RecyclerView.ViewHolder(header) {
                };
            }
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
            cell.setPadding(2, 2, 2, 2);
            ImageView thumb = new ImageView(parent.getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(parent.getContext());
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x66000000);
            label.setTextSize(10);
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MultiMediaItemBean item = data.get(position);
            if (item.isMonthHeader()) {
                ((TextView) holder.itemView).setText(monthFormat.format(item.lastModified));
                return;
            }
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView thumb = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            ImageLoader.getInstance().displayImage(item.coverPath, thumb, GduApplication.getSingleApp().getImageOption());
            // A tick marks a chosen item; "↓" one already on the phone.
            label.setText((item.isSelect ? "\u2713 " : "") + (item.showHadDowned ? "\u2193 " : "") + item.name);
            cell.setAlpha(selectMode && !item.isSelect ? 0.6f : 1f);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        item.isSelect = !item.isSelect;
                        notifyDataSetChanged();
                    } else {
                        EventBus.getDefault().post(new DronDownloadSingleEvent(item));
                        GduApplication.getSingleApp().show(getString(R.string.text_download_begin));
                    }
                }
            });
        }
    }
}
