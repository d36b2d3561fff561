/*
 * Binds a fixed array of image resource ids to RecyclerView rows, and marks rows whose positions
 * are in selectLst as selected on both the image and its frame. A click on a row goes through its
 * ViewHolder to the listener that holder received at creation, along with the row position.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralix.phonedrone.R;

import java.util.ArrayList;
import java.util.List;

public class BorderGalleryAdapter extends RecyclerView.Adapter<BorderGalleryAdapter.ViewHolder> {

    private final Context context;
    private LayoutInflater mInflater;
    private int[] Img;
    private MyItemClickListener mItemClickListener;

    /**
     * Positions shown as selected. The methods below change it without notifying the adapter, so
     * callers must refresh the rows to see the change.
     */
    public List<Integer> selectLst = new ArrayList<>();

    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }

    public BorderGalleryAdapter(Context context, int[] Img) {
        this.mInflater = LayoutInflater.from(context);
        this.Img = Img;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_border, parent, false);
        // The holder keeps the listener present at creation, so setOnItemClickListener must run
        // before rows are created for those rows to report clicks.
        ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.img_list_item);
        viewHolder.mContainer = (FrameLayout) view.findViewById(R.id.image_container);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mImg.setImageResource(Img[position]);
        // Both branches set the state because a recycled holder still carries the selection of the
        // row it showed before.
        if (selectLst.contains(position)){
            holder.mImg.setSelected(true);
            holder.mContainer.setSelected(true);
        } else {
            holder.mImg.setSelected(false);
            holder.mContainer.setSelected(false);
        }
        //释放内存
        BitmapDrawable bitmapDrawable = (BitmapDrawable)holder.mImg.getBackground();
        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()){
            bitmapDrawable.getBitmap().recycle();
        }
    }

    @Override
    public int getItemCount() {
        return Img.length;
    }

    public void setOnItemClickListener(MyItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImg;
        FrameLayout mContainer;
        private final MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public void setSelectIndex(int index){
        removeAll();
        // Clearing first leaves exactly one selected position.
        selectLst.add(new Integer(index));
    }
    public void removeAll(){
        selectLst.clear();
    }
    public void removeSelect(int index){
        // Boxing picks List.remove(Object), so this removes the value index rather than the
        // element at that place; if the value is absent the list is left as it is.
        selectLst.remove(new Integer(index));
    }

}
