/*
 * Fills a horizontal list of music themes, one cell per icon id. Titles come from a string array,
 * and only the text before the first "|" is shown. The playing track has a combined id,
 * currentMusicType×10 + position. A cell is highlighted only when both the type set by updateIcons
 * or updateData and its position match the id given to setCurrentPlayMusicId. The highlighted icon
 * spins with a linear rotate animation. At a position above 0 it also starts the activity's
 * AnimationDrawable indicator, while at position 0 it stops it. stopAnim halts both. Cells are
 * reused through a ViewHolder in the view tag.
 */
package com.evralix.views.HorizontalListView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * 视频音乐适配器
 */
public class VideoMusicAdapter extends BaseAdapter {

    private    Context   mContext;
    private    int[]     mIconIDs;
    private    String[]  mTitles;
    private    int       selectIndex   =0;
    private    int       currentPlayMusicId;
    private    LayoutInflater mInflater;
    private    Animation animation;
    private ImageView   currentCoverImage;
    private TextView    currentPlayMusicName;
    private int         currentMusicType;
    private ImageView animMusicPlaying;
    private AnimationDrawable animationDrawable;

    /**
     * An Activity is required to find the name label and the indicator image in its layout. title
     * is a string-array resource id, not a string.
     */
    public VideoMusicAdapter(Activity context, int[] icons,int title) {
        super();
        mContext = context;
        mIconIDs = icons;
        mTitles = context.getResources().getStringArray(title);
        //加载动画
        animation = AnimationUtils.loadAnimation(context, R.anim.theme_rotate);
        //匀速旋转
        animation.setInterpolator(new LinearInterpolator());
        mInflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentPlayMusicName = (TextView) context.findViewById(R.id.tv_currentPlayMusicName);
        animMusicPlaying = (ImageView) context.findViewById(R.id.anim_musicPlaying);
        animationDrawable = (AnimationDrawable) animMusicPlaying.getDrawable();
    }

    public void updateIcons(int[] icons,int title,int type) {
        mIconIDs = icons;
        mTitles = mContext.getResources().getStringArray(title);
        notifyDataSetChanged();
        currentMusicType=type;
    }
    public void updateData(int[] icons,String[] titles,int type) {
        mIconIDs = icons;
        mTitles = titles;
        currentMusicType=type;
        notifyDataSetChanged();

    }
    /**
     * Does not refresh. The highlight moves only the next time getView runs.
     */
    public void setCurrentPlayMusicId(int id){
        this.currentPlayMusicId = id;
    }
    @Override
    public int getCount() {
        // The count comes from the icon array, so mTitles must be at least as long.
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
            v = mInflater.inflate(R.layout.list_item_video_filter, null);
            holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) v.findViewById(R.id.text_list_item);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // With type 2 and position 3 the combined id is 23, so setCurrentPlayMusicId(23)
        // highlights this cell. Ids stay distinct only while each type has at most 10 cells.
        if (currentMusicType*10+position == currentPlayMusicId) {
            holder.mImage.setSelected(true);
            currentCoverImage = holder.mImage;
            // The old animation is cleared first, so rebinding restarts the spin instead of
            // stacking it.
            holder.mImage.clearAnimation();
            if(position>0){
                holder.mImage.startAnimation(animation);
                if(!animationDrawable.isRunning()){
                    animationDrawable.start();
                }
            }else {
                if(animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
            }
            holder.mTitle.setSelected(true);
            holder.mImage.setImageResource(mIconIDs[position]);
            // The pipe is escaped because split takes a regex. "Rain|extra" shows "Rain", and a
            // title with no "|" shows in full.
            currentPlayMusicName.setText(mTitles[position].split("\\|")[0]);
        } else {
            // Clearing the animation stops a reused cell from spinning after it has moved to an
            // unselected position.
            holder.mImage.clearAnimation();
            holder.mImage.setSelected(false);
            holder.mTitle.setSelected(false);
            holder.mImage.setImageResource(mIconIDs[position]);
        }
        holder.mTitle.setText(mTitles[position].split("\\|")[0]);
        return v;
    }
    /**
     * Stops the indicator and the rotation on the image view that was highlighted most recently.
     */
    public void stopAnim(){
        if(animationDrawable!=null&&animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        if(currentCoverImage!=null){
            currentCoverImage.clearAnimation();
        }
    }
    /**
     * Restarts the indicator if it is not running, for example after stopAnim.
     */
    public void startAnim() {
        if(!animationDrawable.isRunning()&&animationDrawable!=null){
            animationDrawable.start();
        }
    }
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private static class ViewHolder {

        private ImageView mImage;
        private TextView mTitle;
    }
}
