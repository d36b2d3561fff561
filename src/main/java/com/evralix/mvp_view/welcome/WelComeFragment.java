/*
 * Fragment form of the welcome screen, hosted by MainActivity: it plays the same looping video
 * with the same layout and adds a close view. Clicks on the open and close views are passed to
 * MainActivity rather than starting a new activity, so the host must be a MainActivity.
 * getInstance hands out one shared instance. Playback follows the fragment's onResume, onPause and
 * onDestroy.
 */
package com.evralix.mvp_view.welcome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.mvp_view.NoviceHelperVideoActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.views.NewVideoView;

public class WelComeFragment extends BaseFragment implements View.OnClickListener{

	private TextView    					mBt_Open_o2;

	private Button		                    mBt_Novice_Helper;

	private NewVideoView					mVv_Plan_Video;

	private ImageView						mVideoCloseView;

	/**
	 * Public and static, so any code that sets it to null makes the next getInstance call build a
	 * fresh fragment.
	 */
	public static WelComeFragment myFragment;

	/**
	 * Creates the fragment on the first call only; later calls return that same object.
	 */
	public static WelComeFragment getInstance(){
		if(myFragment == null){
			myFragment = new WelComeFragment();
		}
		return myFragment;
	}

	@Override
	public int getContentView() {
		return R.layout.activity_wel_come;
	}

	@Override
	public void findViews(View view) {
		mVv_Plan_Video = (NewVideoView) view.findViewById(R.id.vv_mainactivity_welcome_video);
		mBt_Novice_Helper = (Button) view.findViewById(R.id.bt_mainactivity_novice_helper);
		mBt_Open_o2 = (TextView) view.findViewById(R.id.bt_mainactivity_open_o2);
		// The close view exists only in this fragment; the activity version never looks it up.
		mVideoCloseView = (ImageView) view.findViewById(R.id.close_video_imageview);
	}

	@Override
	public void initViews() {

		// Uses the view assigned in findViews, so findViews must have run first.
		initPlayVideo();

		mBt_Novice_Helper.setAlpha(0.7f);
	}

	@Override
	public void initLisenter() {
		initWelComeLayoutListener();
	}

	public void initWelComeLayoutListener(){
		mBt_Novice_Helper.setOnClickListener(this);
		mBt_Open_o2.setOnClickListener(this);
		mVideoCloseView.setOnClickListener(this);
	}

	private void initPlayVideo(){
		mVv_Plan_Video.setVideoPath("android.resource://com.evralix.phonedrone/2131623936");
		mVv_Plan_Video.requestFocus();
		mVv_Plan_Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
	}

	private void StartWelcomeVideoPlay(){
		if(mVv_Plan_Video != null){
			mVv_Plan_Video.start();
		}
	}

	private void PauseWelcomeVideoPlay(){
		if(mVv_Plan_Video != null){
			mVv_Plan_Video.pause();
		}
	}

	private void stopWelcomeVideoPlay(){
		if(mVv_Plan_Video != null){
			mVv_Plan_Video.stopPlayback();
			mVv_Plan_Video.getHolder().getSurface().release();
		}
	}

	/**
	 * welcome layout的一些按键监听处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_mainactivity_novice_helper:
				startActivity(new Intent(getActivity(), NoviceHelperVideoActivity.class));
				// A Fragment has no overridePendingTransition, so the animation is applied through
				// the host activity.
				getActivity().overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
				break;
			// The open and close clicks cast getActivity() to MainActivity and let it change its
			// own layout.
			case R.id.bt_mainactivity_open_o2:
				((MainActivity)getActivity()).goneConnHelper();
				break;
			case R.id.close_video_imageview:
				((MainActivity)getActivity()).removeWelcomeFrag();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike the activity version, resuming only restarts the video and does not check the
		// connection state.
		StartWelcomeVideoPlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		PauseWelcomeVideoPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback and releases the surface when the fragment is destroyed, not when its
		// view is.
		stopWelcomeVideoPlay();
	}


}
