/*
 * Shows a looping intro video with a helper button and an open button, and leaves for MainActivity
 * either when the open button is tapped or once the connection state allows it. findViews must run
 * before initViews and initLisenter, because both use the views it assigns. Playback starts in
 * onResume, pauses in onPause, and is stopped and its surface released in onDestroy. The
 * connection check runs on every resume and on every EventConnState posted on the default
 * EventBus, from registration in initViews until unregistration in onDestroy.
 */
package com.evralix.mvp_view.welcome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.NoviceHelperVideoActivity;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;
import com.evralix.views.NewVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@Deprecated
public class WelComeActivity extends BaseActivity implements View.OnClickListener {

	private TextView    					mBt_Open_o2;

	private Button		                    mBt_Novice_Helper;

	private NewVideoView					mVv_Plan_Video;

	@Override
	public int getContentView() {
		return R.layout.activity_wel_come;
	}

	@Override
	public void findViews() {
		initWelComeLayoutView();
	}

	@Override
	public void initViews() {
		// Without this registration WelcomeConnState never receives EventConnState; it is paired
		// with the unregister in onDestroy.
		EventBus.getDefault().register(this);

		initPlayVideo();

		mBt_Novice_Helper.setAlpha(0.7f);
	}

	@Override
	public void initLisenter() {
		initWelComeLayoutListener();
	}

	private void initWelComeLayoutView(){
		mVv_Plan_Video = (NewVideoView) findViewById(R.id.vv_mainactivity_welcome_video);
		mBt_Novice_Helper = (Button) findViewById(R.id.bt_mainactivity_novice_helper);
		mBt_Open_o2 = (TextView) findViewById(R.id.bt_mainactivity_open_o2);
	}

	public void initWelComeLayoutListener(){
		mBt_Novice_Helper.setOnClickListener(this);
		mBt_Open_o2.setOnClickListener(this);
	}

	private void initPlayVideo(){
		mVv_Plan_Video.setVideoPath("android.resource://com.evralix.phonedrone/2131623936");
		mVv_Plan_Video.requestFocus();
		// Looping is set in the prepared callback because the MediaPlayer is only handed over once
		// preparation finishes.
		mVv_Plan_Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
	}

	private void StartWelcomeVideoPlay(){
		// findViewById yields null when the layout lacks the id, so each playback helper checks
		// before calling the view.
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
			// Playback is stopped first, so nothing is rendering into the surface from the view's
			// holder when it is released.
			mVv_Plan_Video.getHolder().getSurface().release();
		}
	}

	/**
	 * welcome layout的一些按键监听处理
	 */
	@Override
	public void onClick(View view) {
		// The helper button opens the tutorial on top and keeps this screen in the back stack; the
		// open button replaces this screen with MainActivity.
		switch (view.getId()) {
			case R.id.bt_mainactivity_novice_helper:
				startActivity(new Intent(this, NoviceHelperVideoActivity.class));
				// overridePendingTransition comes after startActivity so the slide animation
				// applies to that transition.
				overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
				break;
			case R.id.bt_mainactivity_open_o2:
				startActivity(new Intent(WelComeActivity.this, MainActivity.class));
				// Finishing here means pressing back in MainActivity does not return to the
				// welcome screen.
				this.finish();
				overridePendingTransition(R.anim.welcome_alpha_in, R.anim.welcome_alpha_out);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void WelcomeConnState(EventConnState event){
		checkO2ConnState();
	}

	private void checkO2ConnState(){
		// Passes for Conn_Sucess or Conn_MoreOne, and for connType MGP03_RC_USB whatever
		// connStateEnum holds; any other combination leaves the user on this screen.
		if(GlobalVariable.connStateEnum== ConnStateEnum.Conn_Sucess || GlobalVariable.connStateEnum== ConnStateEnum.Conn_MoreOne||
				(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB)) {
			// The "isfirstconnplan" flag is written before navigating, so it is already stored
			// when MainActivity starts.
			SPUtils.put(WelComeActivity.this, "isfirstconnplan", true);
			startActivity(new Intent(WelComeActivity.this, MainActivity.class));
			WelComeActivity.this.finish();
			overridePendingTransition(R.anim.welcome_alpha_in, R.anim.welcome_alpha_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StartWelcomeVideoPlay();
		// Checking here also covers a connection that was already established before any event
		// arrived.
		checkO2ConnState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PauseWelcomeVideoPlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopWelcomeVideoPlay();
		// Unregistering stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
