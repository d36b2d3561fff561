/*
 * Offers a horizontal strip of crop-ratio choices and applies the chosen one to a crop view.
 * onFinishInflate builds the list adapter from the label and icon arrays and highlights the first
 * entry. setImageView then supplies the picture and the crop view, and it must run before any item
 * is tapped, because the click handler uses the crop view. The tapped position indexes the ratio
 * table directly.
 */
package com.evralix.views.PictureProcess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralix.phonedrone.R;
import com.evralix.views.CropImage.CropImageView;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.evralix.views.HorizontalListView.HorizontalListViewAdapter;

public class ClipListView extends LinearLayout {

	/**
	 * text, imgs and imgscale are parallel arrays, so list position i selects label i, icon i and
	 * ratio imgscale[i]. Instance initializers run after the LinearLayout constructor, so
	 * getContext() already returns the context here.
	 */
	private  String[] text = new String[]{
			getContext().getString(R.string.pp_original),
			"1:1",
			"4:3",
			"3:4",
			"16:9",
			"9:16"
	};
	private int[] imgs = {
			R.drawable.play_back_image_edit_scale_original,
			R.drawable.play_back_image_edit_scale_1_1,
			R.drawable.play_back_image_edit_scale_4_3,
			R.drawable.play_back_image_edit_scale_3_4,
			R.drawable.play_back_image_edit_scale_16_9,
			R.drawable.play_back_image_edit_scale_9_16,
	};

	/**
	 * Width-to-height ratios. Entry 0 is a placeholder 1 that setImageView overwrites with the
	 * picture's own ratio.
	 */
	private float[] imgscale = {1f,1f,4f/3f,3f/4f,16f/9f,9f/16f};
	private HorizontalListView myClipList;
	ImageView myPictureIv;
	String imgPath;
	CropImageView cropImageView;
	Bitmap srcBitmap;
	public ClipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView myPictureIv,CropImageView cropImageView,String imgPath){
		this.myPictureIv = myPictureIv;
		this.cropImageView=cropImageView;
		this.imgPath=imgPath;
		// The ImageView's drawable must be a BitmapDrawable, or this cast throws
		// ClassCastException.
		srcBitmap = ((BitmapDrawable)myPictureIv.getDrawable()).getBitmap();
		// The float cast comes before the division, so 4000x3000 gives 1.333 rather than integer
		// 1.
		imgscale[0] = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
		cropImageView.setImageBitmap(srcBitmap);
		cropImageView.setGuidelines(2);
	}

	@Override
	protected void onFinishInflate() {
		myClipList = (HorizontalListView) findViewById(R.id.hlst_my_clip);
		final HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(getContext(),text,imgs);
		myClipList.setAdapter(adapter);
		adapter.setSelectIndex(0);
		myClipList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectIndex(position);
				adapter.notifyDataSetChanged();
				cropImageView.setFixedAspectRatio(true);
				// The ratio is passed as ratio:1. For example, position 4 gives 16/9, about
				// 1.778:1, and position 0 gives the picture's own shape.
				cropImageView.setAspectRatio(imgscale[position],1);
				adapter.notifyDataSetChanged();
			}

		});
		super.onFinishInflate();
	}


}
