/*
 * Shows a row of video thumbnail bitmaps from a list the caller owns. Each bitmap is sized to a
 * fixed height from a dimension resource, with a width that keeps its aspect ratio. Cells reuse a
 * ViewHolder stored in the view tag. Each bind also attaches a long-click listener that moves the
 * thumbnail view to a fixed offset.
 */
package com.evralix.views.HorizontalListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralix.phonedrone.R;

import java.util.List;

public class VideoJoinLstAdapter extends BaseAdapter{
	Context context;
	List<Bitmap> list;
	private LayoutInflater inflater;
	public VideoJoinLstAdapter(Context context, List<Bitmap> list) {
		this.context = context;
		this.list = list;
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list is read live, so after it changes the caller must call notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_video_join, null);
			holder.thumbIv = (ImageView) convertView.findViewById(R.id.iv_video_join_thum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A bitmap background on the thumbnail view, if any, is recycled before the view is
		// reused.
		BitmapDrawable bTemp= (BitmapDrawable) holder.thumbIv.getBackground();
        if(bTemp!=null && !bTemp.getBitmap().isRecycled()) {
        	bTemp.getBitmap().recycle();
        }
        
        // Width is bitmapWidth × height / bitmapHeight in integer math. A 1920×1080 frame at a
        // height of 120 px gives 1920×120/1080 = 213, truncated. A bitmap with height 0 throws
        // ArithmeticException.
        int height = (int) context.getResources().getDimension(R.dimen.vj_video_thumbnail_height);
        int width = list.get(position).getWidth()*height/list.get(position).getHeight();
        
        // The params type has to suit the parent of the image view in list_item_video_join.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        
        holder.thumbIv.setLayoutParams(layoutParams);
        
        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so it always refers to this holder's view.
        // Returning true consumes the long press. setX and setY place the view at 10 and 80 pixels
        // in its parent's coordinates.
        holder.thumbIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	finalHolder.thumbIv.setX(10);
            	finalHolder.thumbIv.setY(80);
                return true;
            }
        });
        
		holder.thumbIv.setImageBitmap(list.get(position));
		return convertView;
	}

	public class ViewHolder {
		private ImageView thumbIv;
	}
}
