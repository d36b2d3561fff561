/*
 * Shows a fixed list of share targets: names come from a string array resource, and icons come
 * from two parallel arrays, one normal and one selected. The item at currestSelectIndex shows its
 * selected icon with no background, and every other item shows its normal icon over a selector
 * background. Each item carries its position as a tag and shares one click listener passed in by
 * the caller. The public index lets outside code change which item is highlighted.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

public class AdapterSharedRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String[] names;
    private int[] iconRes;
    private int[] iconResSelect;
    private Context context;
    private View.OnClickListener onClickListener;
    public int currestSelectIndex = 0;

    public AdapterSharedRecycler(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;


        // The icon arrays are sized to the names array, but indexes 0 to 6 are assigned below, so
        // the resource needs at least seven entries; any entries past seven keep icon id 0.
        names = context.getResources().getStringArray(R.array.Arrary_SharedItems);
        iconRes = new int[names.length];
        iconResSelect = new int[names.length];
        iconRes[0] = R.drawable.ssdk_oks_classic_qq;
        iconResSelect[0] = com.evralix.gdulive.R.drawable.icon_live_share_to_qq;
        iconRes[1] = R.drawable.ssdk_oks_classic_wechat;
        iconResSelect[1] = com.evralix.gdulive.R.drawable.icon_live_share_to_wechat;
        iconRes[2] = R.drawable.ssdk_oks_classic_wechatmoments;
        iconResSelect[2] = com.evralix.gdulive.R.drawable.icon_live_share_to_wechatmoment;
        iconRes[3] = R.drawable.ssdk_oks_classic_sinaweibo;
        iconResSelect[3] = com.evralix.gdulive.R.drawable.icon_live_share_to_sina;
        iconRes[4] = R.drawable.ssdk_oks_classic_facebook;
        iconResSelect[4] = R.drawable.sskd_fecabook_select;
        iconRes[5] = R.drawable.ssdk_oks_classic_twitter;
        iconResSelect[5] = R.drawable.sskd_twitter_select;
        iconRes[6] = R.drawable.ssdk_oks_classic_more;
        iconResSelect[6] = R.drawable.ssdk_oks_classic_more_selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shared_recycler, null);
        return new SharedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SharedViewHolder sharedViewHolder = (SharedViewHolder) holder;
        // The normal icon is set on every bind, so a recycled holder that was previously selected
        // gets its plain icon back.
        sharedViewHolder.tv_name.setText(names[position]);
        sharedViewHolder.iv_icon.setImageResource(iconRes[position]);
        // The position tag is how the shared click listener tells which share target was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        if (position == currestSelectIndex) {
            // Overrides the normal icon set above and clears the background, so the selected item
            // has no selector frame.
            sharedViewHolder.iv_icon.setImageResource(iconResSelect[position]);
            sharedViewHolder.iv_icon.setBackgroundResource(0);
        } else {
            sharedViewHolder.iv_icon.setBackgroundResource(R.drawable.selector_shared_item);
        }
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    private class SharedViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        public SharedViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_itemShared);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon_itemShared);
        }
    }
}
