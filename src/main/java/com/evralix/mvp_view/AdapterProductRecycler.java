/*
 * Supplies a RecyclerView with two kinds of rows: a header layout at position 0 and a product
 * layout at every other position. Each inflated row is widened to the full window width. The item
 * count is fixed at 20, and binding sets nothing, so each row shows its layout as inflated.
 */
package com.evralix.mvp_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;

public class AdapterProductRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;

    public AdapterProductRecycler(Context context)
    {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        ViewGroup.LayoutParams params;
        // The view type arrives as an enum ordinal produced by getItemViewType, so it is compared
        // against the same ordinal.
        if (viewType == ITEM_TYPE.ITEM_HEAD.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_collect_attend,null);
            View ll_content = view.findViewById(R.id.ll_item_collect_attend);
            // The row is inflated without a parent, so its inner container's width is set here
            // explicitly to the window width so the row spans the screen.
            params = ll_content.getLayoutParams();
            params.width = ViewUtils.getWindowWidth(context);
            ll_content.setLayoutParams(params);
            return new ViewHolderHead(view);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.item_layout_product,null);
            View ll_content = view.findViewById(R.id.item_layout_product);
            params = ll_content.getLayoutParams();
            params.width = ViewUtils.getWindowWidth(context);
            ll_content.setLayoutParams(params);
            return new ViewHolderContent(view);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // With 20 items, position 0 gets the head type and positions 1 to 19 get the content type.
        if (position == 0 ){
            return ITEM_TYPE.ITEM_HEAD.ordinal();
        }else {
            return ITEM_TYPE.ITEM_CONTENT.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    @Override
    public int getItemCount()
    {
        return 20;
    }

    /**
     * The ordinals 0 and 1 of these constants are used as RecyclerView view type ids.
     */
    public enum ITEM_TYPE
    {
        ITEM_HEAD, ITEM_CONTENT,
    }

    public class ViewHolderHead extends RecyclerView.ViewHolder
    {

        public ViewHolderHead(View view)
        {
            super(view);

        }
    }

    public class ViewHolderContent extends RecyclerView.ViewHolder
    {
        public ViewHolderContent(View view)
        {
            super(view);

        }
    }
}
