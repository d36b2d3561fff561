/*
 * Wraps a GduGallery and a label into a reusable value picker. setParams supplies the names,
 * images and photo flag and builds a new adapter. Each position the gallery reports is forwarded
 * to the listener set through setOnCameraSettingListener. That listener must be set before the
 * gallery reports a selection, because the forwarder calls it directly.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;
import com.evralix.views.GalleryAdapter.ZorroCameraSettingAdapter;
import com.evralix.views.GduGallery;

public class CameraSettingGallery extends RelativeLayout {

	private String[] mNameArray;
	private boolean isPhoto;
	private int[] mImageArray;
	private GduGallery mSettingGallery;
	private TextView mCameraParaTextView;
	private ZorroCameraSettingAdapter mSettingAdapter;
	private Context mContext;

	/**
	 * index is the gallery position, which is the position in the arrays given to setParams.
	 */
	public interface OnCameraSettingListener{
		void onItemSelected(int index);
	}
	private OnCameraSettingListener mOnCameraSettingListener;

	public CameraSettingGallery(Context context) {
		this(context, null);
	}

	public CameraSettingGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSettingGallery(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;

		init();
	}

	private void init() {
		View.inflate(mContext, R.layout.gallery_camera_setting, this);

		mSettingGallery = (GduGallery) findViewById(R.id.setting_gallery);
		mCameraParaTextView = (TextView) findViewById(R.id.camera_param_name_textview);

		mSettingGallery.setCallbackDuringFling(false);
		mSettingGallery.setUnselectedAlpha(0.5f);
		// The listener is registered after inflation, so the gallery it is attached to already
		// exists.
		initListener();

	}

	private void initListener() {
		mSettingGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener() {
			@Override
			public void onItemSelected(int position) {
				mOnCameraSettingListener.onItemSelected(position);
			}
		});
	}

	public void setOnCameraSettingListener(OnCameraSettingListener listener) {
		this.mOnCameraSettingListener = listener;
	}

	public void setCameraParaName(String name) {
		mCameraParaTextView.setText(name);
	}

	/**
	 * Each call builds a fresh adapter and replaces the previous list. The arrays are stored as
	 * given.
	 */
	public void setParams(String[] nameArray, int[] imageArray, boolean isPhoto) {
		mNameArray = nameArray;
		mImageArray = imageArray;
		this.isPhoto = isPhoto;
		mSettingAdapter = new ZorroCameraSettingAdapter(mContext,mNameArray,mSettingGallery,isPhoto,mImageArray);
		mSettingGallery.setAdapter(mSettingAdapter);
	}

	/**
	 * i is a position in the arrays from setParams, so setParams must be called first.
	 */
	public void setSelection(int i){
		mSettingGallery.setSelection(i);
	}
	
	
}
