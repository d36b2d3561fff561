/*
 * Builds a focus panel from a layout holding a manual zoom control and an auto-focus image, and
 * sends focus commands through the application's communication object. Pressing up or down on the
 * zoom control sends a manual add-focus or subtract-focus motion, and releasing it sends a stop.
 * Tapping the image sends auto focus. Each command's reply byte is only logged.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

public class CameraFocusView extends RelativeLayout {

	private ImageView mAutoFocusImageView;
	private CameraZoomView mCameraZoomView;
	private Context mContext;

	public CameraFocusView(Context context) {
		this(context, null);
	}

	public CameraFocusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;

		// All wiring happens here, and every constructor chains to this one, so the view works
		// whether it is built in code or inflated from XML.
		initView();
	}

	private void initView() {
		// The layout is attached to this view, which lets the findViewById calls below find its
		// children.
		inflate(mContext, R.layout.view_camera_focus, this);

		mCameraZoomView = (CameraZoomView) findViewById(R.id.manual_focus_view);
		mAutoFocusImageView = (ImageView) findViewById(R.id.auto_focus_view);

		initListener();
	}

	private void initListener() {
		mCameraZoomView.setOnCameraZoomViewListener(new CameraZoomView.OnCameraZoomViewListener() {
			@Override
			public void onZoomUp() {
				byrdTZoomManualFocus(FocusMotion.ADD_FOCUS);
			}

			@Override
			public void onZoomDown() {
				byrdTZoomManualFocus(FocusMotion.SUB_FOCUS);
			}

			@Override
			public void onZoomStop() {
				byrdTZoomManualFocus(FocusMotion.STOP_FOCUS);
			}
		});

		mAutoFocusImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				byrdTZoomAutoFocus();
			}
		});
	}

	private void byrdTZoomManualFocus(FocusMotion motion) {
		GduApplication.getSingleApp().gduCommunication.focus(FocusType.MANUAL_FOCUS, motion, new SocketCallBack() {
			@Override
			public void callBack(byte value, GduFrame frame) {
				RonLog.LogD("test code: " + value);
			}
		});
	}

	private void byrdTZoomAutoFocus() {
		// Auto focus has no direction, so no motion is passed.
		GduApplication.getSingleApp().gduCommunication.focus(FocusType.AUTO_FOCUS, null, new SocketCallBack() {
			@Override
			public void callBack(byte value, GduFrame frame) {
				Log.d("test","test code "+value);
			}
		});

	}

	/**
	 * The owner must call this on teardown; it only forwards to the zoom control.
	 */
	public void onDestroy() {
		mCameraZoomView.onDestroy();
	}

}
