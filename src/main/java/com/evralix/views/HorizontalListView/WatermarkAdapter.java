/*
 * Fills a horizontal list of watermarks, one cell per icon resource, with a title string resource
 * and a 96×104 thumbnail made from the icon. Several positions can be selected at once.
 * setSelectIndex adds a position to selectLst, removeSelect removes one by value, and removeAll
 * clears the list. getView marks each listed cell selected on its image, title and container.
 * Reused cells recycle their old thumbnail bitmap before a new one is built.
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

import java.util.ArrayList;
import java.util.List;

public class WatermarkAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int[] mIconIDs;
	private int[] mTitles;
	/**
	 * Multi-select list. Adding the same position twice stores it twice, and removeSelect removes
	 * only one copy, so that cell still counts as selected.
	 */
	public List<Integer> selectLst =new ArrayList<>();
	Bitmap iconBitmap;
	private int thumbnailW = 96;
	private int thumbnailH = 104;

	public WatermarkAdapter(Context context, int[] titles, int[] icons) {
		super();
		mContext = context;
		mIconIDs = icons;
		mTitles = titles;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
			v = mInflater.inflate(R.layout.list_item_watermark, null);
			holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
			holder.mTitle = (TextView) v.findViewById(R.id.text_list_item);
			holder.mContainer = (FrameLayout) v
					.findViewById(R.id.image_container);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// contains boxes the position and compares by value. Both branches set the flags so reused
		// cells drop their earlier state.
		if (selectLst.contains(position)) {
			holder.mImage.setSelected(true);
			holder.mTitle.setSelected(true);
			holder.mContainer.setSelected(true);
		} else {
			holder.mImage.setSelected(false);
			holder.mTitle.setSelected(false);
			holder.mContainer.setSelected(false);
		}
		holder.mTitle.setText(mTitles[position]);

		// Only a reused cell can hold a thumbnail from an earlier bind, so a freshly inflated
		// cell's own drawable is left alone.
		BitmapDrawable draw = convertView != null
				&& holder.mImage.getDrawable() instanceof BitmapDrawable
				? (BitmapDrawable) holder.mImage.getDrawable() : null;
		if (draw != null && !draw.getBitmap().isRecycled()) {
			draw.getBitmap().recycle();
		}

		holder.mImage.setImageBitmap(getPropThumnail(mIconIDs[position]));
		return v;
	}

	/**
	 * The icon drawable is turned into a Bitmap, then center-cropped and scaled to 96×104 by
	 * extractThumbnail.
	 */
	private Bitmap getPropThumnail(int rcdId) {
		Bitmap bitmap = BitmapUtil.drawableToBitmap(mContext.getResources()
				.getDrawable(rcdId));
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbnailW,
				thumbnailH);
		return thumb;
	}

	public void setSelectIndex(int i) {
		// Appends without checking for an existing entry and does not refresh the view.
		selectLst.add(new Integer(i));
	}


	public void removeAll() {
		selectLst.clear();
	}

	public void removeSelect(int i) {
		// new Integer(i) selects remove(Object), so the value i is removed, not the element at
		// index i.
		selectLst.remove(new Integer(i));
	}

	private static class ViewHolder {

		private ImageView mImage;
		private TextView mTitle;
		private FrameLayout mContainer;
	}
}
