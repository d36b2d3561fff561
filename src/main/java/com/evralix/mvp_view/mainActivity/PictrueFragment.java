/*
 * Loads the app's media list from MultiMediaBiz on a worker thread and keeps it in data, a flat
 * list in which month-header beans sit between the media beans. MediaAdapter and the grid's span
 * lookup both read data, drawing headers across the full row and media as one of four cells.
 * Selected flags live on the beans themselves: toggle flips a flag, redraws and reports the
 * change, getSelectedItems collects the flagged media, and setSelectMode(false) clears every flag.
 * Video covers are written by MultiMediaBiz on a worker thread and loaded once that write returns.
 */
package com.evralix.mvp_view.mainActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.ImageShowerActivity;
import com.evralix.mvp_view.PlayWebVideoActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.RonStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the phone's own photos (argument "key" 1) or videos ("key" 2) under the app's folders,
 * newest first with a header for each month. A long press starts select mode and taps then
 * (de)select items; with "addVideo" the grid is only for picking, so a tap selects at once.
 * Each selection change calls the OnSelelctChange listener with the item's view, whose tag is
 * the MultiMediaItemBean. Outside select mode a tap opens the photo or plays the video.
 */
public class PictrueFragment extends Fragment {

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    private static final int COLUMNS = 4;

    /**
     * Changed only inside reload's main-thread post, so it changes on the same thread where the
     * adapter and span lookup read it.
     */
    private final List<MultiMediaItemBean> data = new ArrayList<MultiMediaItemBean>();
    private final MultiMediaBiz multiMediaBiz = new MultiMediaBiz();
    /**
     * Brings worker-thread results back to the main thread for the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private int type = TYPE_PICTURE;
    private boolean addVideo;
    /**
     * Starts equal to addVideo; a picking grid stays in select mode whatever setSelectMode is
     * given.
     */
    private boolean selectMode;
    private View.OnClickListener onSelectChange;
    private RecyclerView recyclerView;
    private TextView emptyTv;
    private MediaAdapter adapter;

    public void setOnSelelctChange(View.OnClickListener listener) {
        onSelectChange = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the grid shows photos and is not a picking grid.
            type = args.getInt("key", TYPE_PICTURE);
            addVideo = args.getBoolean("addVideo", false);
        }
        selectMode = addVideo;
        FrameLayout root = new FrameLayout(getActivity());
        recyclerView = new RecyclerView(getActivity());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all four columns so it sits on its own row; each media cell takes
                // one column.
                return data.get(position).isMonthHeader() ? COLUMNS : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyTv = new TextView(getActivity());
        emptyTv.setText(R.string.media_empty);
        emptyTv.setTextColor(Color.GRAY);
        emptyTv.setGravity(Gravity.CENTER);
        emptyTv.setVisibility(View.GONE);
        root.addView(emptyTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    public int getType() {
        return type;
    }

    /** Reads the folders again on a worker thread and shows the result. */
    public void reload() {
        new Thread() {
            @Override
            public void run() {
                // With addVideo set, the flag is passed on to MultiMediaBiz's video listing.
                final List<MultiMediaItemBean> items = type == TYPE_VIDEO
                        ? multiMediaBiz.getVideoListAndSort(addVideo)
                        : multiMediaBiz.getImageListAndSort();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        data.addAll(items);
                        // The adapter is null until onCreateView has run; data is still filled,
                        // and the adapter created later reads it.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // Shows the empty text over the grid when the list has no items.
                            emptyTv.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // With addVideo this stays true, so setSelectMode(false) on a picking grid keeps taps
        // selecting and leaves the flags as they are.
        this.selectMode = selectMode || addVideo;
        if (!this.selectMode) {
            for (MultiMediaItemBean bean : data) {
                bean.isSelect = false;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<MultiMediaItemBean> getSelectedItems() {
        List<MultiMediaItemBean> selected = new ArrayList<MultiMediaItemBean>();
        for (MultiMediaItemBean bean : data) {
            // Headers are skipped even if flagged. The result is a new list in grid order, so
            // callers can keep it after the flags change.
            if (bean.isSelect && !bean.isMonthHeader()) {
                selected.add(bean);
            }
        }
        return selected;
    }

    private void toggle(View itemView, MultiMediaItemBean bean) {
        bean.isSelect = !bean.isSelect;
        adapter.notifyDataSetChanged();
        if (onSelectChange != null) {
            // The tag lets the listener read the toggled bean from the view it receives.
            itemView.setTag(bean);
            onSelectChange.onClick(itemView);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Headers fill only month and leave the three image fields null; media cells fill the image
     * fields and leave month null.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView play;
        final ImageView check;
        final TextView month;

        ItemHolder(View itemView, ImageView thumb, ImageView play, ImageView check, TextView month) {
            super(itemView);
            this.thumb = thumb;
            this.play = play;
            this.check = check;
            this.month = month;
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public int getItemViewType(int position) {
            // View type 0 is a month header and 1 a media cell; onCreateViewHolder builds the view
            // by this number.
            return data.get(position).isMonthHeader() ? 0 : 1;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                TextView month = new TextView(parent.getContext());
                month.setPadding(dp(10), dp(8), dp(10), dp(4));
                month.setTextColor(Color.GRAY);
                month.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemHolder(month, null, null, null, month);
            }
            FrameLayout cell = new FrameLayout(parent.getContext());
            // Cell height is a quarter of the list's width, e.g. 270 px for a 1080 px list, so
            // cells come out square. Before the list is laid out its width is 0, and the screen
            // width is used instead.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : getResources().getDisplayMetrics().widthPixels / COLUMNS;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            cell.setLayoutParams(params);
            cell.setPadding(dp(1), dp(1), dp(1), dp(1));
            ImageView thumb = new ImageView(parent.getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundColor(0xFF333333);
            cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView play = new ImageView(parent.getContext());
            play.setImageResource(android.R.drawable.ic_media_play);
            cell.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ImageView check = new ImageView(parent.getContext());
            check.setImageResource(android.R.drawable.checkbox_on_background);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return new ItemHolder(cell, thumb, play, check, null);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            final MultiMediaItemBean bean = data.get(position);
            if (bean.isMonthHeader()) {
                // A header bean's lastModified gives its label, year and month in the yyyy-MM
                // pattern.
                holder.month.setText(monthFormat.format(new Date(bean.lastModified)));
                return;
            }
            holder.itemView.setTag(bean);
            holder.play.setVisibility(bean.type == TYPE_VIDEO ? View.VISIBLE : View.GONE);
            // The check mark and the dimmed thumbnail both need select mode and the bean's flag
            // together.
            holder.check.setVisibility(selectMode && bean.isSelect ? View.VISIBLE : View.GONE);
            holder.thumb.setAlpha(selectMode && bean.isSelect ? 0.6f : 1f);
            if (bean.type == TYPE_VIDEO) {
                showVideoCover(holder.thumb, bean);
            } else {
                // Photo cells also tag the thumbnail with their own path, so a pending video cover
                // for this recycled view sees a different tag and skips loading.
                holder.thumb.setTag(bean.path);
                ImageLoader.getInstance().displayImage("file://" + bean.path, holder.thumb,
                        GduApplication.getSingleApp().getImageOption());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        toggle(v, bean);
                    } else if (bean.type == TYPE_VIDEO) {
                        startActivity(new Intent(getActivity(), PlayWebVideoActivity.class).putExtra("IMGURL", "file://" + bean.path));
                    } else {
                        startActivity(new Intent(getActivity(), ImageShowerActivity.class).putExtra(ImageShowerActivity.HEADURL, "file://" + bean.path));
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press outside select mode enters it and selects the pressed item in
                    // one step; in select mode it returns false and leaves the press unhandled.
                    if (!selectMode) {
                        selectMode = true;
                        toggle(v, bean);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /** The cover is made once into the cover folder (MultiMediaBiz.save2Cover), then loaded from there. */
    private void showVideoCover(final ImageView view, final MultiMediaItemBean bean) {
        final String name = new File(bean.path).getName();
        // Clears the old image first, since a recycled view would otherwise show the previous item
        // until the cover loads. The path tag marks which item the view now shows.
        view.setImageDrawable(null);
        view.setTag(bean.path);
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread on every bind; the cover is then loaded from the path
                // RonStringUtils.createVideoThumbnailName gives for the video's file name.
                MultiMediaBiz.save2Cover(bean.path, name, bean.lastModified);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may show another item by now.
                        if (bean.path.equals(view.getTag())) {
                            ImageLoader.getInstance().displayImage("file://" + RonStringUtils.createVideoThumbnailName(name),
                                    view, GduApplication.getSingleApp().getImageOption());
                        }
                    }
                });
            }
        }.start();
    }
}
