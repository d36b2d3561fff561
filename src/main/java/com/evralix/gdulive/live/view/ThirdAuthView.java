/*
 * Walks a user through signing in to a third-party live-streaming platform and preparing a
 * broadcast, as an overlay on the host Activity. showLiveByType picks the auth and user-info
 * implementations for a LiveType, sets the platform logos, and shows either the login panel or the
 * start-live panel depending on the auth status. Auth and user-info callbacks are turned into
 * Messages for a Handler, which switches panels and fills in the profile views. Pressing start
 * reveals SummaryView, whose start callback hides this view and hands a LiveInfo to the host
 * listener. ShareObjectView sets the published flag that goes into that LiveInfo. showLiveByType
 * must run before onClick, getRoomID or onActivityResult, because mLiveAuth and mUserInfo stay
 * null until then.
 */
package com.evralix.gdulive.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.gdulive.LiveUtil;
import com.evralix.gdulive.R;
import com.evralix.gdulive.auth.ILiveAuth;
import com.evralix.gdulive.auth.LiveAuthFactory;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.gdulive.user.IUserInfo;
import com.evralix.gdulive.user.UserInfoFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.lake.librestreaming.model.LiveType;

/**
 * 授权登录view
 */
public class ThirdAuthView extends FrameLayout implements View.OnClickListener {
    private ImageView mCancelImageView;
    private Button mStartLiveButton;
    private Button mLoginButton;
    private Button mLogoutButton;
    private ImageView mUserHeadImageView;
    private TextView mUserNickNameTextView;
    private RelativeLayout mLoginLayout;
    private LinearLayout mStartLiveLayout;
    private ImageView mLiveTypeImageView;
    private FrameLayout mMainLayout;
    private ImageView mLoginLiveImageView;
    private RelativeLayout mHeadLayout;
    private Context mContext;
    private String mSummary;
    /**
     * Defaults to true and is only changed by ShareObjectView's onFinished; createLiveInfo turns
     * true into "0" and false into "1".
     */
    private boolean mPublished = true;
    private SummaryView mSummaryView;
    private ShareObjectView mShareObjectView;

    private OnWBAuthViewListener mOnWBAuthViewListener;

    /**
     * LOGIN_TYPE and LIVE_TYPE are the arguments showLayout accepts; the other four are the what
     * codes handled by mHandler.
     */
    private static final int LOGIN_TYPE = 0x01;
    private static final int LIVE_TYPE = 0x02;
    private static final int AUTH_SUCCEED = 0x03;
    private static final int AUTH_FAILED = 0x04;
    private static final int USER_INFO_SUCCEED = 0x05;
    private static final int USER_INFO_FAILED = 0x06;

    private Activity mActivity;
    private LiveAuthFactory mLiveAuthFactory;
    private IUserInfo mUserInfo;
    private UserInfoFactory mUserInfoFactory;
    private String mUserNickName;
    private String mUserHeadImgUrl;
    private ILiveAuth mLiveAuth;

    private Handler mHandler;

    public ThirdAuthView(@NonNull Context context) {
        this(context, null);
    }

    public ThirdAuthView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThirdAuthView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The cast throws ClassCastException if the view is inflated with a Context that is not an
        // Activity.
        mActivity = (Activity) mContext;
        mLiveAuthFactory = new LiveAuthFactory(context);
        mUserInfoFactory = new UserInfoFactory();
        // initView must come first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that builds the view, so auth
        // and user-info results change the UI on that thread whatever thread their callbacks fire
        // on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AUTH_SUCCEED:
                        showLayout(LIVE_TYPE);
                        break;
                    case AUTH_FAILED:
                        showLayout(LOGIN_TYPE);
                        break;
                    case USER_INFO_SUCCEED:
                        // Reads the nickname and head URL fields that the user-info callback
                        // stored just before sending this message.
                        mUserNickNameTextView.setText(mUserNickName);
                        ImageLoader.getInstance().displayImage(mUserHeadImgUrl, mUserHeadImageView, LiveUtil.getImageOption());
                        mSummaryView.setUerInfo(mUserNickName, mUserHeadImgUrl);
                        break;
                    // On failure the blank name and default head image set by showUserInfo stay in
                    // place.
                    case USER_INFO_FAILED:
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 重置
     */
    public void reset() {
        // Re-enables the login button that onClick disables while an auth is in progress.
        setLoginClickable(true);
        mSummaryView.setVisibility(GONE);
        mShareObjectView.setVisibility(GONE);

    }

    public void setOnWBAuthViewListener(OnWBAuthViewListener listener) {
        mOnWBAuthViewListener = listener;
    }

    public void setOnShareSelectedListener(SummaryView.OnShareClickListener listener) {
        mSummaryView.setOnShareClickListener(listener);
    }

    /**
     * 根据直播类型，显示自定义的view
     *
     * @param liveType
     */
    public void showLiveByType(LiveType liveType) {
        // Both lookups must come before showLive, which reads the auth status and, when already
        // authorized, calls showUserInfo through mUserInfo.
        mLiveAuth = mLiveAuthFactory.getLiveAuth(liveType);
        mUserInfo = mUserInfoFactory.getUserInfo(liveType, getContext());
        showLiveType(liveType);
        showLive();
        // The listener is attached after showLive, so the first panel comes from getAuthStatus and
        // only later auth results come through the handler.
        mLiveAuth.setOnLiveAuthListener(new ILiveAuth.OnLiveAuthListener() {
            @Override
            public void onAuthSucceed() {
                Message message = new Message();
                message.what = AUTH_SUCCEED;
                mHandler.sendMessage(message);
                Log.d("test", "test onAuthSucceed");

            }

            @Override
            public void onAuthFailed() {
                Message message = new Message();
                message.what = AUTH_FAILED;
                mHandler.sendMessage(message);
                Log.d("test", "test onAuthFailed");
            }
        });


    }

    private void showLiveType(LiveType liveType) {
        // There is no default branch, so any other LiveType leaves the logos and logout button as
        // a previous call set them.
        switch (liveType) {
            case WEIBO_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.icon_sina_logo);
                mLoginLiveImageView.setImageResource(R.drawable.icon_sina_logo);
                mSummaryView.setLiveType(LiveType.WEIBO_LIVE);
                mLogoutButton.setVisibility(VISIBLE);
                break;
            case FACEBOOK_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.facebook_logo_header);
                mLoginLiveImageView.setImageResource(R.drawable.facebook_logo_w);
                mSummaryView.setLiveType(LiveType.FACEBOOK_LIVE);
                mLogoutButton.setVisibility(VISIBLE);
                break;
            case DOUYU_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.logo_douyu);
                mLoginLiveImageView.setImageResource(R.drawable.logo_douyu);
                mSummaryView.setLiveType(LiveType.DOUYU_LIVE);
                mLogoutButton.setVisibility(GONE);
                break;
        }

    }

    /**
     * 显示view
     */
    public void showLive() {
        // Makes the view visible again after start or cancel hid it with GONE.
        setVisibility(VISIBLE);
        // 1: already authorized
        if (mLiveAuth.getAuthStatus() == 1) {
            showLayout(LIVE_TYPE);
        } else {
            mLiveTypeImageView.setVisibility(GONE);
            showLayout(LOGIN_TYPE);
        }
    }

    /**
     * 创建livinfo
     *
     * @return LiveInfo
     */
    private LiveInfo createLiveInfo() {
        LiveInfo liveInfo = new LiveInfo();
        // For example, a user who left the share choice untouched sends "0"; after
        // onFinished(false) the value is "1".
        if (mPublished) {
            liveInfo.setIsPublished("0");
        } else {
            liveInfo.setIsPublished("1");
        }
        liveInfo.setSummary(mSummary);
        return liveInfo;
    }

    /**
     * 获取roomid
     *
     * @return
     */
    public long getRoomID() {
        // Returns the room id of whatever user-info implementation the last showLiveByType picked.
        return mUserInfo.getRoomId();
    }

    //设置监听
    private void initListener() {
        mLoginButton.setOnClickListener(this);
        mStartLiveButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);
        mMainLayout.setOnClickListener(this);
        mSummaryView.setOnSummaryListener(new SummaryView.OnSummaryListener() {
            @Override
            public void onStartLive(String summary) {
                // Keeps the summary so createLiveInfo can copy it; the host listener must already
                // be set or this call throws.
                mSummary = summary;
                setVisibility(GONE);
                mOnWBAuthViewListener.onStartLive(createLiveInfo());
            }

            @Override
            public void onPublished() {
                // Swaps the summary form and header for the share picker; ShareObjectView's
                // callbacks swap them back.
                mSummaryView.setVisibility(GONE);
                mHeadLayout.setVisibility(GONE);
                mShareObjectView.setVisibility(VISIBLE);
            }
        });
        mShareObjectView.setOnShareObjectListener(new ShareObjectView.OnShareObjectListener() {
            @Override
            public void onFinished(boolean isPublished) {
                // Restores the form and records the choice both here, for createLiveInfo, and in
                // SummaryView's display.
                mSummaryView.setVisibility(VISIBLE);
                mPublished = isPublished;
                mHeadLayout.setVisibility(VISIBLE);
                mSummaryView.setPublishedStatus(isPublished);
            }

            @Override
            public void onCancel() {
                // Cancelling restores the form but leaves mPublished unchanged.
                mHeadLayout.setVisibility(VISIBLE);
                mSummaryView.setVisibility(VISIBLE);
            }
        });

    }

    /**
     * 初始view
     */
    private void initView() {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout.
        LayoutInflater.from(mContext).inflate(R.layout.view_auth, this);
        mMainLayout = (FrameLayout) findViewById(R.id.auth_layout);
        mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);

        mLoginLiveImageView = (ImageView) findViewById(R.id.login_live_type_imageview);

        mLoginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        mStartLiveLayout = (LinearLayout) findViewById(R.id.start_live_layout);

        mLoginButton = (Button) findViewById(R.id.obtain_token_via_signature);
        mStartLiveButton = (Button) findViewById(R.id.start_live_button);
        mLogoutButton = (Button) findViewById(R.id.logout);

        mLiveTypeImageView = (ImageView) findViewById(R.id.live_type_imageview);
        mCancelImageView = (ImageView) findViewById(R.id.cancel_imageview);
        mSummaryView = (SummaryView) findViewById(R.id.summary_view);
        mShareObjectView = (ShareObjectView) findViewById(R.id.share_view);


        mUserNickNameTextView = (TextView) findViewById(R.id.user_name_textview);
        mUserHeadImageView = (ImageView) findViewById(R.id.user_logo_imageview);

    }


    /**
     * 显示对应的layout
     *
     * @param layoutType
     */
    public void showLayout(int layoutType) {
        // Each panel switch hides the summary form and re-enables login, so an auth result
        // releases the button that onClick disabled.
        mSummaryView.setVisibility(GONE);
        setLoginClickable(true);
        if (layoutType == LOGIN_TYPE) {
            mLoginLayout.setVisibility(VISIBLE);
            mStartLiveLayout.setVisibility(GONE);
            mLiveTypeImageView.setVisibility(GONE);

        } else {
            mLoginLayout.setVisibility(GONE);
            mLiveTypeImageView.setVisibility(VISIBLE);
            mStartLiveLayout.setVisibility(VISIBLE);
            // The profile is fetched again each time the start-live panel is shown, with the
            // current token and uid.
            showUserInfo();
        }

    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        String token = mLiveAuth.getToken();
        String uid = mLiveAuth.getUid();
        // Clears the previous account's name and head image before the asynchronous fetch, so
        // stale data is not shown while it runs.
        mUserNickName = "";
        mUserHeadImgUrl = "";
        mUserNickNameTextView.setText(mUserNickName);
        mUserHeadImageView.setImageResource(R.drawable.user_head);
        mUserInfo.getUserInfo(token, uid, new IUserInfo.OnUserInfoListener() {
            @Override
            public void onUserInfoGot(String nickName, String headImgUrl) {
                Message message = new Message();
                message.what = USER_INFO_SUCCEED;
                mUserNickName = nickName;
                mUserHeadImgUrl = headImgUrl;
                mHandler.sendMessage(message);
            }

            @Override
            public void onUserInfoFailed() {
                Message message = new Message();
                message.what = USER_INFO_FAILED;
                mHandler.sendMessage(message);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Hides the navigation bar again on every click.
        v.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (v.getId() == R.id.obtain_token_via_signature) {
            // Disabled so repeated taps cannot start several auth flows; showLayout or reset turn
            // it back on.
            mLoginButton.setClickable(false);
            mLiveAuth.startAuth();
        } else if (v.getId() == R.id.start_live_button) {
            jumpToLivePage();
        } else if (v.getId() == R.id.logout) {
            mLiveAuth.logout();
            // Returns to the login panel right away instead of waiting for an auth callback.
            showLayout(LOGIN_TYPE);
        } else if (v.getId() == R.id.cancel_imageview) {
            setVisibility(GONE);
            mSummaryView.setVisibility(GONE);
            mOnWBAuthViewListener.onCancel();
        } else if (v.getId() == R.id.auth_layout) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Tapping the background dismisses the soft keyboard opened by the summary input.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void setLoginClickable(boolean isClickable) {
        mLoginButton.setClickable(isClickable);
    }

    //跳转到直播页面
    private void jumpToLivePage() {
        // Does not start the stream; it shows SummaryView, whose onStartLive callback does that.
        mStartLiveLayout.setVisibility(GONE);
        mSummaryView.setVisibility(VISIBLE);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward its results here so the current ILiveAuth can finish
        // flows that return through onActivityResult.
        mLiveAuth.setOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented by the host to receive the finished LiveInfo or learn that the user closed the
     * view.
     */
    public interface OnWBAuthViewListener {
        void onStartLive(LiveInfo liveInfo);

        void onCancel();
    }

}
