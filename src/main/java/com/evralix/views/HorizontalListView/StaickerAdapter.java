/*
 * Fills a horizontal list of sticker images, one cell per drawable resource id, set directly with
 * setImageResource. The selection is a list of positions, selectLst. setSelectIndex replaces the
 * list with one position, removeSelect drops one, and removeAll empties it. getView marks a cell
 * selected on its image and container when its position is in the list. Cells reuse a ViewHolder
 * stored in the view tag.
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

import com.evralix.phonedrone.R;
import com.evralix.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class StaickerAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int[] mImg;
    private int thumbnailW = 96;
    private int thumbnailH = 104;
    /**
     * Public so callers can read the selected positions. It holds boxed positions, which contains
     * and remove(Object) compare by value.
     */
    public List<Integer> selectLst =new ArrayList<>();

    public StaickerAdapter(Context context, int[] img) {
        super();
        mContext = context;
        mImg = img;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mImg.length;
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
            v = mInflater.inflate(R.layout.list_item_stickers, null);
            holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
            holder.mContainer = (FrameLayout) v
                    .findViewById(R.id.image_container);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // contains boxes the position and compares with equals, so position 3 matches a stored
        // Integer 3.
        if (selectLst.contains(position)) {
            holder.mImage.setSelected(true);
            holder.mContainer.setSelected(true);
        } else {
            holder.mImage.setSelected(false);
            holder.mContainer.setSelected(false);
        }

        // If the image view has a background, it is read as a BitmapDrawable and its bitmap is
        // recycled unless already recycled. The foreground image is then replaced from the
        // resource id.
        BitmapDrawable bTemp = (BitmapDrawable) holder.mImage.getBackground();
        if (bTemp != null && !bTemp.getBitmap().isRecycled()) {
            bTemp.getBitmap().recycle();
        }
        holder.mImage.setImageResource(mImg[position]);
        return v;
    }

    private Bitmap getPropThumnail(int rcdId) {
        Bitmap bitmap = BitmapUtil.drawableToBitmap(mContext.getResources()
                .getDrawable(rcdId));
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbnailW,
                thumbnailH);
        return thumb;
    }

    /**
     * Single selection: the list is cleared first, so after setSelectIndex(2) it holds exactly
     * [2]. The view is not refreshed here.
     */
    public void setSelectIndex(int i) {
        removeAll();
        selectLst.add(new Integer(i));

    }

    public void removeAll() {
        selectLst.clear();
    }

    public void removeSelect(int i) {
        // new Integer(i) selects the remove(Object) overload, which removes the value i, not the
        // element at index i. For example, with [5], removeSelect(5) empties the list.
        selectLst.remove(new Integer(i));
    }

    private static class ViewHolder {

        private ImageView mImage;
        private FrameLayout mContainer;
    }
}
