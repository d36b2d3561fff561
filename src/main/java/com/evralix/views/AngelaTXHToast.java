/*
 * Singleton that shows short text messages as stacked TextViews inside one custom Toast view. It
 * drives the Toast's inner mTN object's show and hide by reflection, so the view stays up while
 * messages remain. show(String) is ignored between onPause and onResume. It drops text already
 * shown within the last 2500 to about 3500 ms, using a shared Vector that a background thread
 * prunes each second. Each view animates in, is added on top and is hidden after a delay; once the
 * layout empties the toast is hidden. If any reflective call fails, a plain Toast is used and
 * reflection is set up again.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * 自定义Toast,可设置其背景及显示与隐藏动画
 */
@Deprecated
public class AngelaTXHToast {

	private Toast mToast;
	// 上面的透明区域
	private LinearLayout mTopView;
	// 主体界面
	private LinearLayout mView;
	private LinearLayout.LayoutParams lp_WW;

	private final Context mContext;
	private Handler mHandler;

	/**
	 * Serves both as the default on-screen time and as the age after which the pruning thread
	 * forgets a message for duplicate checks.
	 */
	private static final int TIME_DURATION = 2500;
	private static final int TIME_END_ANIM = 500;

	private static AngelaTXHToast instance;
	private boolean onShowIng;
	private List<ShowBean> showList;

	/**
	 * Read by the pruning thread on every loop; onDestory clears it to end that thread.
	 */
	private volatile boolean aLive;
	private Thread clearThread;

	/* 手机系统版本 */
	static int currentapiVersion = Build.VERSION.SDK_INT;

	Field mTN;
	Method showMethod;
	Method hideMethod;
	Object mObj;
	/**
	 * Set or cleared by every reflective call; when true, the next show takes the plain-Toast
	 * path.
	 */
	boolean hasReflectException = false;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			while (aLive) {
				long time = System.currentTimeMillis();
				synchronized (showList) {
					for (int i = 0; i < showList.size(); i++) {
						ShowBean bean = showList.get(i);

						// Example: an entry added at t=0 survives the check at t=2000 and goes at
						// t=3000. Duplicates are suppressed for between 2500 and about 3500 ms.
						if (time - bean.addTime > TIME_DURATION) {
							// 超过时间,进行移除
							showList.remove(i);
							// Stepping back keeps the element that slid into index i from being
							// skipped.
							i--;
						}
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private AngelaTXHToast(Context context) {
		if (context == null || context.getApplicationContext() == null)
			throw new NullPointerException("context can't be null");

		mContext = context.getApplicationContext();
		showList = new Vector<ShowBean>();

		// Order matters: initView must build mTopView before initTN attaches it to the Toast.
		init();
		initView();

		initTN();
	}

	/**
	 * 获取单例
	 */
	public static AngelaTXHToast getInstance(Context context) {

		// The context is used only on the first call; later calls return the existing instance.
		if (instance == null) {
			instance = new AngelaTXHToast(context);
		}

		return instance;
	}

	/**
	 * 界面主要代码的初始化
	 */
	private void initView() {
		/** 初始化布局。 */
		mHandler = new Handler(mContext.getMainLooper());

		// 155 dp wide and wrap-content high; the same params object is shared by both layouts and
		// every TextView.
		lp_WW = new LinearLayout.LayoutParams(ViewUtils.dip2px(mContext, 155),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 最上面的层
		mTopView = new LinearLayout(mContext);
		mTopView.setLayoutParams(lp_WW);
		mTopView.setOrientation(LinearLayout.VERTICAL);
		mTopView.setGravity(Gravity.CENTER);

		// 主体界面
		mView = new LinearLayout(mContext);
		mView.setLayoutParams(lp_WW);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// 添加
		mTopView.addView(mView);

		// 设置默认样式
		defaultBackgroundResid = R.drawable.toast_bg9;
	}

	/**
	 * 主要用户调用到的方法,用户可以调用其进行显示toast提示框
	 *
	 * @param msg
	 */
	public void show(String msg) {

		// 如果没有显示,不进行显示
		if (!onShowIng)
			return;

		// A null msg throws NullPointerException in checkShowTxt.
		boolean check = checkShowTxt(msg);
		// 如果显示不重复,则进行添加
		if (!check) {
			// Recorded before display so an identical call arriving while this one is on screen is
			// rejected.
			addShowTxt(msg);
			// 1.获取要显示的TextView元素
			TextView tv = getTextView(msg);

			// 2.进行显示,并且隐藏
			show(tv, null, null, null);
		}
	}

	/**
	 * 显示View
	 *
	 * @param view
	 * 要显示的View
	 * @param timeToHide
	 * 多少毫秒后隐藏
	 */
	public final void show(final View view, Long timeToHide, Animation anim,
						   final Animation anim2) {

		// The fallback ignores both animations and timeToHide and shows for LENGTH_SHORT. initTN
		// then rebuilds mToast and retries reflection for the next call.
		if (hasReflectException) {
			Toast toast = new Toast(mContext);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			initTN();
			return;
		}

		showToast();
		if (anim == null)
			anim = getStartAnimation();

		view.clearAnimation();
		view.startAnimation(anim);
		// Overrides the 5-pixel padding set in getTextView.
		view.setPadding(15, 10, 15, 15);

		// 添加Text
		mView.addView(view, 0);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hide(view, anim2);
			}
		}, timeToHide == null ? TIME_DURATION : timeToHide);
	}

	/**
	 * 隐藏
	 *
	 * @param view
	 */
	public final void hide(final View view, Animation anim) {
		// Skips views never added (the fallback path) or already removed.
		if (view == null || mView.indexOfChild(view) < 0)
			return;

		if (anim == null)
			anim = getEndAnimation();

		// 开始动画
		view.clearAnimation();
		view.startAnimation(anim);

		// 动画结束后,移除当前的View
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Checked again because the view may have been removed while the exit animation
				// ran.
				if (view == null || mView.indexOfChild(view) < 0)
					return;

				mView.removeView(view);

				/** Toast取消显示的地方。 */
				if (mView.getChildCount() == 0)
					hideToast();
			}
		}, TIME_END_ANIM);
	}

	/**
	 *
	 * @param msg
	 * 返回要显示的
	 * @return
	 */
	public TextView getTextView(String msg) {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(lp_WW);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);

		// initView always sets defaultBackgroundResid and setDefaultBackgroundResource takes an
		// int, so the resource drawable is used. defaultBackgroundColor applies only while the id
		// is null.
		Drawable d = defaultBackgroundColor;
		if (defaultBackgroundResid != null)
			d = mContext.getResources().getDrawable(defaultBackgroundResid);

		// setBackground exists from API 16; older levels use the deprecated setBackgroundDrawable.
		if (currentapiVersion > 15) {
			tv.setBackground(d);
		} else {
			tv.setBackgroundDrawable(d);
		}
		tv.setPadding(5, 5, 5, 5);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/** 默认的背景色 */
	Drawable defaultBackgroundColor;
	/** 资源 ID */
	Integer defaultBackgroundResid;

	/** 默认的文字颜色 */
	int defaultTextColor;

	public void setDefaultBackgroundResource(int resId) {
		defaultBackgroundResid = resId;
	}

	/**
	 * 开始动画
	 *
	 * @return
	 */
	protected Animation getStartAnimation() {
		return AnimationUtils.loadAnimation(mContext, R.anim.toast_anim_in);
	}

	/**
	 * 结束动画
	 *
	 * @return
	 */
	protected Animation getEndAnimation() {
		return AnimationUtils.loadAnimation(mContext, R.anim.toast_anim_out);
	}

	private void initTN() {
		/** Toast显示的地方。 */
		mToast = new Toast(mContext);
		// Anchored top-centre, 40 px down. The content view is mTopView, so every message shares
		// one toast window.
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
		mToast.setView(mTopView);
		try {
			// 通过反射获取 mTN 及其 show/hide 方法
			mTN = Toast.class.getDeclaredField("mTN");
			mTN.setAccessible(true);
			// Any failure below marks the reflective path unusable, and show falls back to a plain
			// Toast.
			mObj = mTN.get(mToast);

			showMethod = mObj.getClass().getDeclaredMethod("show");
			hideMethod = mObj.getClass().getDeclaredMethod("hide");

			hasReflectException = false;
		} catch (NoSuchFieldException e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		} catch (IllegalAccessException e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		} catch (IllegalArgumentException e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		} catch (NoSuchMethodException e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		}
	}

	private void showToast() {
		try {
			// On API levels above 10, mTopView is written into TN's mNextView before show is
			// invoked.
			if (currentapiVersion > 10) {
				Field tnNextViewField = mObj.getClass().getDeclaredField(
						"mNextView");
				tnNextViewField.setAccessible(true);
				tnNextViewField.set(mObj, mTopView);
			}
			showMethod.invoke(mObj);

			hasReflectException = false;
		} catch (Exception e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		}
	}

	private void hideToast() {
		try {
			hideMethod.invoke(mObj);
			hasReflectException = false;
		} catch (Exception e) {
			hasReflectException = true;
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 当界面resume的时候需要调用这个方法,开始显示toast消息
	 */
	public void onResume() {
		onShowIng = true;
	}

	/**
	 * 当界面pause的时候需要调用这个方法,停止显示toast消息
	 */
	public void onPause() {
		onShowIng = false;
	}

	/**
	 * 添加要显示的txt内容
	 *
	 * @param showTxt
	 */
	private void addShowTxt(String showTxt) {
		ShowBean bean = new ShowBean();
		// The timestamp the pruning thread compares against TIME_DURATION.
		bean.addTime = System.currentTimeMillis();
		bean.showTxt = showTxt;

		synchronized (showList) {
			showList.add(bean);
		}
	}

	/**
	 * 检查是否已有相同的内容正在显示
	 *
	 */
	private boolean checkShowTxt(String showTxt) {
		// Iterating a Vector still needs the lock so the pruning thread cannot remove entries
		// mid-loop.
		synchronized (showList) {
			for (ShowBean bean : showList) {
				if (showTxt.equals(bean.showTxt))
					return true;
			}
		}
		return false;
	}

	private static class ShowBean {
		long addTime;
		String showTxt;
	}

	/**
	 * 初始化
	 */
	private void init() {
		aLive = true;
		clearThread = new Thread(runnable);
		clearThread.start();
	}

	public void onDestory() {
		// Ends the pruning loop and wakes its sleep. Clearing instance makes the next getInstance
		// build a new object with a new thread.
		aLive = false;
		if (clearThread != null)
			clearThread.interrupt();

		showList.clear();
		instance = null;
	}
}
