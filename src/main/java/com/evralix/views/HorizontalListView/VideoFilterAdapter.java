/*
 * Fills a horizontal list of video filters. The first cell is a fixed entry labelled with
 * R.string.Label_Original, and the other cells map to mTitles shifted by one, so position p shows
 * mTitles[p-1]. Thumbnails and display names are loaded through TuSdkContext by adding
 * getThumbPrefix or getTextPrefix in front of the title key. The cell whose position equals
 * currentPlayMusicId is marked selected and shows its cover overlay. If it is a filter cell, it
 * also writes its name into a text view owned by the host activity. updateData and updateIcons
 * swap the data set, setCurrentPlayMusicId moves the highlight, and each then triggers a redraw.
 */
package com.evralix.views.HorizontalListView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

import org.lasque.tusdk.core.TuSdkContext;

/**
 * 视频滤镜
 *
 */
public class VideoFilterAdapter extends BaseAdapter {

    private    Context   mContext;
    private    int[]     mIconIDs;
    private    String[]  mTitles;
    private    int       selectIndex   =0;
    private    int       currentPlayMusicId;
    private    LayoutInflater mInflater;
    private final AnimationDrawable animationDrawable;
    private ImageView   currentCoverImage;
    private TextView    currentPlayMusicName;
    private int         currentMusicType;
    private final ImageView animMusicPlaying;

    /**
     * An Activity is required because the constructor finds the name label and the indicator image
     * in the activity's layout. The indicator's drawable must be an AnimationDrawable or the cast
     * throws.
     */
    public VideoFilterAdapter(Activity context, int[] icons, String[] titles) {
        super();
        mContext = context;
        mIconIDs = icons;
        mTitles = titles;
        mInflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentPlayMusicName = (TextView) context.findViewById(R.id.tv_currentPlayMusicName);

        animMusicPlaying = (ImageView) context.findViewById(R.id.anim_musicPlaying);
        animationDrawable = (AnimationDrawable) animMusicPlaying.getDrawable();
    }

    /**
     * Replaces the icons and loads the titles from a string-array resource id. Since the count
     * follows the titles, the list length changes with the new array.
     */
    public void updateIcons(int[] icons,int titleId,int type) {
        mIconIDs = icons;
        mTitles = mContext.getResources().getStringArray(titleId);
        notifyDataSetChanged();
        currentMusicType=type;
    }

    /**
     * update data
     * @param icons  Image res ID
     * @param titles filter names
     * @param type music type
     */
    public void updateData(int[] icons,String[] titles,int type) {
        mIconIDs = icons;
        mTitles = titles;
        notifyDataSetChanged();
        currentMusicType = type;
    }
    /**
     * The id is compared against list positions: 0 highlights the original cell and n highlights
     * mTitles[n-1]. The refresh redraws the highlight at once.
     */
    public void setCurrentPlayMusicId(int id){
        this.currentPlayMusicId = id;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Adds one cell for the fixed entry at position 0, so three titles give four cells.
        // mIconIDs plays no part in the count.
        return mTitles.length+1;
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
            v = mInflater.inflate(R.layout.list_item_video_filter, null);
            holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) v.findViewById(R.id.text_list_item);
            holder.coverImage = (ImageView) v.findViewById(R.id.iv_filter_item_cover);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // currentCoverImage remembers the image view of the selected cell.
        if (position == currentPlayMusicId) {
            holder.mImage.setSelected(true);
            currentCoverImage = holder.mImage;
            holder.mTitle.setSelected(true);
            if(position==0){
                // The original entry uses a fixed drawable and hides the cover overlay, since it
                // has no filter thumbnail.
                holder.mImage.setImageResource(R.drawable.filter_noting);
                holder.mTitle.setText(mContext.getResources().getString(R.string.Label_Original));
                holder.coverImage.setVisibility(View.GONE);

            }else {
                holder.mImage.setImageBitmap( bindModelTypeOne(mTitles[position-1]));
                // The activity's name label is written only here, when the selected cell is a
                // filter rather than position 0.
                currentPlayMusicName.setText(TuSdkContext.getString(getTextPrefix()+mTitles[position-1]));
                holder.coverImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the overlay and clearing the flags resets reused cells that were selected at
            // their earlier position.
            holder.coverImage.setVisibility(View.GONE);
            holder.mImage.setSelected(false);
            holder.mTitle.setSelected(false);
            if(position==0){
                holder.mImage.setImageResource(R.drawable.filter_noting);
            }else {
                holder.mImage.setImageBitmap( bindModelTypeOne(mTitles[position-1]));
            }
        }
        // The title is set for every cell after the selection branch, so a reused cell always
        // shows its own name. For position 2 the key is getTextPrefix() + mTitles[1].
        if(position==0){
            holder.mTitle.setText(mContext.getResources().getString(R.string.Label_Original));
        }else {
            holder.mTitle.setText(TuSdkContext.getString(getTextPrefix()+mTitles[position-1]));
        }
        return v;
    }

    /**
     * Returns null for a null key, which leaves the image view empty. Otherwise the key is
     * lower-cased, so "Warm" loads the raw bitmap named "lsq_filter_thumb_warm".
     */
    protected Bitmap bindModelTypeOne(String itemKey) {
        if (itemKey == null) return null;
        itemKey = itemKey.toLowerCase();
        String image = getThumbPrefix() + itemKey;
        // 读取预览图片
        return TuSdkContext.getRawBitmap(image);
    }
    /**
     * Starts the activity's indicator animation if it is not already running.
     */
    public void startAnim() {
        if(!animationDrawable.isRunning()&&animationDrawable!=null){
            animationDrawable.start();
        }
    }

    /**
     * Protected so a subclass can point to a different family of resource names. Names are looked
     * up with the title key appended as is.
     */
    protected String getTextPrefix(){
        return "lsq_filter_";
    }
    protected String getThumbPrefix(){
        return "lsq_filter_thumb_";
    }

    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private static class ViewHolder {

        private ImageView mImage;
        private ImageView coverImage;
        private TextView mTitle;
    }
}
