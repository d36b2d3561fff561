/*
 * Shows a slide-in camera settings panel over the activity's content view and hides it again with
 * an exit animation. The constructor inflates one of three layouts according to
 * GlobalVariable.gimbalType and places the settings container near the right edge of the window.
 * It also wires surfaceView as a backdrop whose taps close the panel. show(), dismiss() and the
 * backdrop click listener share the isShow flag, and the panel is detached from the content view
 * only once the exit animation ends. Buttons inside the container report back through buttonShow,
 * which forwards the state to the ChangeListener and closes the panel.
 */
package com.evralix.views.camera;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.GimbalType;
import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;
import com.evralix.views.CommonCameraSetting;
import com.evralix.views.GduGallery;
import com.evralix.views.IrCameraSettingView;

import de.greenrobot.event.EventBus;

public class CameraSettingView implements CommonCameraSetting.CameraSetListener  {

    /**
     * 外部按钮变化监听
     */
    public interface ChangeListener{
        void change(String state);
    }
    /**
     * Receives the state string from buttonShow; it may stay null, in which case the state is
     * simply not forwarded.
     */
    private ChangeListener changeListener;
    Animation anim_in;
    Animation anim_out;
    ViewGroup decor;
    Context context;
    ViewGroup dialog;
    CommonCameraSetting container;

    // 控制相机上行面板消失显示操作
    private final FrameLayout surfaceView;

    private final LinearLayout mZorroCameraSetLayout;

    /**
     * Set true by show() and reset only when the exit animation finishes, so repeated show() calls
     * while the panel is attached do nothing.
     */
    boolean isShow = false;

    public CameraSettingView(Context context, FrameLayout surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        Activity appCompatActivity = (Activity) context;
        decor = (ViewGroup)appCompatActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Defaults to the Zorro layout; the IR and Zoom gimbal types each pick their own layout
        // below.
        int isHasNavigationBar = R.layout.layout_zorro_camera_setting;
        switch (GlobalVariable.gimbalType){
            case ByrdT_GTIR800:
                isHasNavigationBar = R.layout.layout_ir_camera_setting;
                break;
            case ByrdT_Zoom:
                isHasNavigationBar = R.layout.layout_zoom_camera_setting;
                break;
            default:
                break;
        }

        dialog =  (ViewGroup)appCompatActivity.getLayoutInflater().inflate(isHasNavigationBar,decor,false);
        mZorroCameraSetLayout = dialog.findViewById(R.id.ll_zorro_camera_set_layout);

        // This branch mirrors the layout switch above, so each cast applies to the container view
        // of the layout that was actually inflated.
        if(GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800){
            container = (IrCameraSettingView) dialog.findViewById(R.id.container);
        }else if (GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom){
            container = (ZoomCameraSettingView) dialog.findViewById(R.id.container);
        }else {
            container = (ZorroCameraSettingView) dialog.findViewById(R.id.container);
        }

        RelativeLayout iso = dialog.findViewById(R.id.rl_ios);
        GduGallery isoGallery = dialog.findViewById(R.id.iso_gallery);

        // The left margin leaves a strip of 210dp (with a navigation bar) or 248dp (without) at
        // the right edge of the window. For example, a 1080px-wide window at density 3 gives 1080
        // - 630 = 450px of margin when a navigation bar is present.
        int marginLeft  = UavStaticVar.isHasNavigationBar ? ViewUtils.getWindowWidth(context) - ViewUtils.dip2px(context,210) :
                ViewUtils.getWindowWidth(context) - ViewUtils.dip2px(context,248);
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.setMargins(marginLeft,0,0,0);
        container.setLayoutParams(containerParams);
        anim_in = AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim);
        anim_out = AnimationUtils.loadAnimation(context, R.anim.pop_exit_anim);
        // The backdrop catches taps outside the panel to dismiss it and starts hidden. The empty
        // listener makes the panel layout clickable, so taps on the panel are consumed there.
        surfaceView.setOnClickListener(click);
        mZorroCameraSetLayout.setOnClickListener(nullClick);
        surfaceView.setVisibility(View.GONE);
        // Registers this object so the container's buttons reach buttonShow.
        container.setCameraSetListener(this);
    }


    /**
     * view添加显示
     */
    public void show() {
        if(isShow){
            return;
        }
        isShow = true;
        // The dialog is added to the content root on every show and removed again in dismiss, so
        // the isShow guard keeps it from being added twice.
        decor.addView(dialog);
        container.startAnimation(anim_in);
        surfaceView.setVisibility(View.VISIBLE);
        // The container is re-initialised on every show rather than once in the constructor.
        container.init();
    }

    /**
     * 关掉panel外的view区域
     */
    View.OnClickListener nullClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isShow){
                dismiss();
            }

        }
    };
    /**
     * 播放退出动画后移除面板
     */
    public void dismiss() {
        if(isShow){
            // Removing the dialog in onAnimationEnd lets the exit animation play before the panel
            // leaves the view tree. isShow stays true until then, so show() remains blocked while
            // the panel animates out.
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    decor.removeView(dialog);
                    isShow = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            container.startAnimation(anim_out);
            // The backdrop is hidden at once, without waiting for the animation to finish.
            surfaceView.setVisibility(View.GONE);
        }

    }

    /** The panel stays subscribed while hidden (gesture events reset its mode); released with the screen. */
    public void onDestroy() {
        // The check keeps unregister from running for a container that is not registered with
        // EventBus.
        if (EventBus.getDefault().isRegistered(container)) {
            EventBus.getDefault().unregister(container);
        }
    }
    /**
     * 监听设置按钮
     */
    @Override
    public void buttonShow(String state) {
        // The state is forwarded before the panel starts closing.
        if(changeListener!=null)
            changeListener.change(state);
        dismiss();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
