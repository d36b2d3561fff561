/*
 * Binds two parallel arrays of resource ids, text and image, to rows inflated from
 * list_item_filter. The same index gives each row its label and icon. Each ViewHolder listens for
 * clicks on its whole row and passes them to the listener set by setOnItemClickListener, if one is
 * set.
 */
package com.evralix.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Bottom bar of the picture editor: one tool per item (icon over its name). A tap reports the
 * item's position to the MyItemClickListener.
 */
public class ProcessBottomAdapter extends RecyclerView.Adapter<ProcessBottomAdapter.ViewHolder> {

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Text and image arrays are stored as given and read by index in onBindViewHolder.
     */
    private final int[] mTexts;
    private final int[] mImgs;
    private MyItemClickListener mItemClickListener;

    public ProcessBottomAdapter(Context context, int[] texts, int[] imgs) {
        mInflater = LayoutInflater.from(context);
        mTexts = texts;
        mImgs = imgs;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mImg.setImageResource(mImgs[position]);
        holder.mText.setText(mTexts[position]);
    }

    @Override
    public int getItemCount() {
        // Uses the shorter array, so binding never indexes past either one. Five texts and four
        // images give four items.
        return Math.min(mTexts.length, mImgs.length);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView mImg;
        final TextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img_list_item);
            mText = (TextView) itemView.findViewById(R.id.text_list_item);
            // The holder is its row's click listener, so the listener is set once per created row,
            // not on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the current position. It is RecyclerView.NO_POSITION
                // (-1) while a removed item is still laid out, so the listener can receive -1.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
