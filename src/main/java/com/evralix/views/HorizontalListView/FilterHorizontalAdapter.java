/*
 * Fills a horizontal list with one cell per icon resource, each showing a title string resource
 * and a 96×104 thumbnail made from the icon drawable. One position at a time can be highlighted.
 * The cell at that position gets the selected state on its image, title and container, so
 * state-based drawables in the layout can show the highlight. Cells are reused through a
 * ViewHolder kept in the view tag. When a reused cell is bound again, its old thumbnail bitmap is
 * recycled and a new one is built, so each bind creates a fresh bitmap.
 */
package com.evralix.views.HorizontalListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;
import com.evralix.util.BitmapUtil;

public class FilterHorizontalAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private int[] mIconIDs;
    private int[] mTitles;
    /**
     * Position of the highlighted cell. The starting value -1 matches no position, so no cell is
     * highlighted until setSelectIndex is called.
     */
    private int selectIndex = -1;
    Bitmap iconBitmap;
    /**
     * Target size in pixels for ThumbnailUtils.extractThumbnail, together with thumbnailH below.
     */
    private int thumbnailW = 96;
    private int thumbnailH = 104;

    public FilterHorizontalAdapter(Context context, int[] titles, int[] icons) {
        super();
        mContext = context;
        mIconIDs = icons;
        mTitles = titles;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the icon array, so mTitles must be at least as long or the title
        // lookup in getView throws.
        return mIconIDs.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.list_item_filter, null);
            holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) v.findViewById(R.id.text_list_item);
            holder.mContainer = (FrameLayout) v
                    .findViewById(R.id.image_container);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The flag is set in both branches because a reused cell may still carry the selected
        // state from the position it showed before.
        if (position == selectIndex) {
            holder.mImage.setSelected(true);
            holder.mTitle.setSelected(true);
            holder.mContainer.setSelected(true);
        } else {
            holder.mImage.setSelected(false);
            holder.mTitle.setSelected(false);
            holder.mContainer.setSelected(false);
        }
        holder.mTitle.setText(mTitles[position]);

        // Only a reused cell can hold a thumbnail from an earlier bind. A freshly inflated cell
        // keeps the layout's own drawable, which is left alone.
        BitmapDrawable draw = convertView != null
                && holder.mImage.getDrawable() instanceof BitmapDrawable
                ? (BitmapDrawable) holder.mImage.getDrawable() : null;
        if (draw != null && !draw.getBitmap().isRecycled()) {
            draw.getBitmap().recycle();
        }

        // The old bitmap was recycled above and is replaced here at once, before the view draws
        // again.
        holder.mImage.setImageBitmap(getPropThumnail(mIconIDs[position]));
        return v;
    }

    private Bitmap getPropThumnail(int rcdId) {
        // The drawable is turned into a Bitmap, then extractThumbnail center-crops and scales it
        // to thumbnailW × thumbnailH.
        Bitmap bitmap = BitmapUtil.drawableToBitmap(mContext.getResources()
                .getDrawable(rcdId));
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbnailW,
                thumbnailH);
        return thumb;
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged for the visible cells to
     * change.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private static class ViewHolder {

        private ImageView mImage;
        private TextView mTitle;
        private FrameLayout mContainer;
    }
}
