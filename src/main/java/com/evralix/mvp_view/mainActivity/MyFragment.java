/*
 * Shows the signed-in user's profile screen in the main activity: avatar, nickname, product and
 * favourite counts, and the selected country, plus entry points to other screens. initViews fills
 * the views from the locally cached user record, or placeholders when there is no token. onResume
 * then asks MyFragPresenter for fresh data when needRefresh is set, and the presenter answers
 * through getUserInfo. The counts are mirrored into the application-wide user-info store, which
 * onHiddenChanged reads back; -1 there marks the counts as unknown. Screens started for a result
 * (4129, 17, 261) are handled in onActivityResult, and the header stretches when dragged down and
 * springs back on release.
 */
package com.evralix.mvp_view.mainActivity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.mainActivity.MyFragPresenter;
import com.evralix.mvp_view.AboutMeActivity;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.ChangedCountryActivity;
import com.evralix.mvp_view.FindDroneActivity;
import com.evralix.mvp_view.FindDroneWithGoogleActivity;
import com.evralix.mvp_view.GduShopActivity;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.MyContentActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.flightrecord.FlightRecordActivity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.iview.mainActivity.IMyfragView;
import com.evralix.mvp_view.personal.PersonalDetailActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.FucUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

public class MyFragment extends BaseFragment implements View.OnClickListener, IMyfragView {

    private ImageView img_set;
    private ImageView head;
    /**
     * Shared instance handed out by getInstance; it is created on the first call and every later
     * call returns that same object.
     */
    public static MyFragment myFragment;
    private TextView nickname;
    private TextView productNum;
    private TextView attendNum;
    private View ll_myProduct; // 我的产品
    private View ll_myCollect; // 我的收藏
    private View gduShop; // 网站
    private View userGuide;//用户指南
    private View aboutMe; // 关于我们
    private MyFragPresenter myFragPresenter;
    private UserInfoBean userInfoBean;
    /**
     * When true, the next onResume asks the presenter for fresh user data; it is cleared once that
     * request is issued or the logged-out view is shown.
     */
    private boolean needRefresh; // 是否需要刷新
    private MainActivity mainActivity;
    private RelativeLayout ll_top;
    private ImageView iv_background;
    /**
     * Resting height of the header, captured on the first touch (0 until then); drags stretch from
     * it and the release animation returns to it.
     */
    private int top_height; //布局的高度
    /**
     * Read in initViews and used to cap the stretched header at half the screen.
     */
    private int screenHeight;//屏幕高度
    private ValueAnimator valueAnimator; //动画执行器
    /**
     * Intent extra key passed to the country picker.
     */
    private final String NOTEXIT = "notExit";
    private ImageView iv_country;//国家的图标
    private TextView tv_country;//国家的名字
    private RelativeLayout rl_select_country;//切换国家
    private LinearLayout ll_fly_record;//飞行记录
    private LinearLayout ll_find_plane;//寻回飞机
    /**
     * Touch-down coordinates; each move event measures its drag distance from them.
     */
    private float downY = 0;
    private float downX = 0;
    public static MyFragment getInstance() {
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        return myFragment;
    }

    /**
     * 初始化视图
     */
    @Override
    public void findViews(View view) {
        head = (ImageView) view.findViewById(R.id.iv_my_head_UserHead);
        nickname = (TextView) view.findViewById(R.id.tv_my_head_name);
        ll_myProduct = view.findViewById(R.id.ll_fragMy_product);
        ll_myCollect = view.findViewById(R.id.ll_fragMy_collect);
        productNum = (TextView) view.findViewById(R.id.tv_fraMy_productNum);
        attendNum = (TextView) view.findViewById(R.id.tv_fraMy_attendNum);
        img_set = (ImageView) view.findViewById(R.id.iv_my_head_set);
        gduShop = view.findViewById(R.id.ll_my_GduShop);
        userGuide = view.findViewById(R.id.ll_my_User);
        aboutMe = view.findViewById(R.id.ll_my_AboutMe);
        ll_top = (RelativeLayout) view.findViewById(R.id.ll_top);
        iv_background = (ImageView) view.findViewById(R.id.iv_background);
        iv_country = (ImageView) view.findViewById(R.id.iv_country);
        tv_country = (TextView) view.findViewById(R.id.tv_country);
        ll_fly_record = (LinearLayout) view.findViewById(R.id.ll_fly_record);
        ll_find_plane = (LinearLayout) view.findViewById(R.id.ll_find_plane);
        rl_select_country = (RelativeLayout) view.findViewById(R.id.rl_select_country);

    }

    /**
     * 初始化值
     */
    @Override
    public void initViews() {
        // Cast kept for the find-plane action, which starts its activity through mainActivity.
        mainActivity = (MainActivity) getActivity();
        needRefresh = true;
        String token = GduApplication.getSingleApp().getToken();
        UserInfoDao userInfoDao = new UserInfoDao();
        if (TextUtils.isEmpty(token)) {
            productNum.setText("--");
            attendNum.setText("--");
            nickname.setText(getString(R.string.Label_noLogin));
            // There is no account data to fetch, so onResume does not call the presenter until a
            // login sets needRefresh again.
            needRefresh = false;
            String countryCode = SPUtils.getString(getActivity(), GduConfig.CODE_COUNTRY);
            // The country is only drawn when a code was saved earlier, for example by a previous
            // successful getUserInfo.
            if (countryCode != null && !countryCode.equals("")) {
                setCountryIconAndCountryName(countryCode);
            }
        } else {
            // Logged in: show the cached record at once, before the network refresh in onResume
            // replaces it.
            UserInfoBean userInfo = userInfoDao.getUserInfo();
            productNum.setText(userInfo.myProductNum);
            attendNum.setText(userInfo.collectNum);
            nickname.setText(userInfo.nickname);
            String codeCountry = userInfo.codeCountry;
            setCountryIconAndCountryName(codeCountry);
            // Integer.parseInt throws NumberFormatException if the cached count is not a plain
            // integer string.
            GduApplication.getSingleApp().getUserInfoUtils().setCollectNum(Integer.parseInt(userInfo.collectNum));
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(Integer.parseInt(userInfo.myProductNum));
        }
        String url = RonStringUtils.append2URl(userInfoDao.getUserInfoproperty("avatar"));
        // The view tag remembers the last URL loaded into the avatar, so the same image is not
        // requested again each time the views are initialised.
        if (head.getTag() == null || !head.getTag().toString().equals(url)) {
            ImageLoader.getInstance().displayImage(url,head, GduApplication.getSingleApp().getOptionsHead());
            head.setTag(url);
        }
        FragmentActivity activity = getActivity();
        // Default display height in pixels; the header drag caps its height at half of this.
        screenHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * 设置国家图标和国家
     *
     * @param codeCountry
     */
    private void setCountryIconAndCountryName(String codeCountry) {
        // binner is an asset path; it is opened from the application's AssetManager further down.
        String binner = CountryUtils.getBinner(codeCountry);
        // The name lookup and the icon load have separate try blocks, so an IOException in one
        // still lets the other update its view.
        try {
            String countryName = CountryUtils.GetCurrentLanguageNameWithName(codeCountry);
            tv_country.setText(CountryUtils.SpliceCountry(countryName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            InputStream open = GduApplication.getSingleApp().getResources().getAssets().open(binner);
            Bitmap bitmap = BitmapFactory.decodeStream(open);
            iv_country.setImageBitmap(bitmap);
            // The stream is closed only after a successful decode; an exception thrown earlier
            // skips this close.
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件
     */
    @Override
    public void initLisenter() {
        rl_select_country.setOnClickListener(this);
        head.setOnClickListener(this);
        nickname.setOnClickListener(this);
        ll_myProduct.setOnClickListener(this);
        img_set.setOnClickListener(this);
        ll_myCollect.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        gduShop.setOnClickListener(this);
        ll_fly_record.setOnClickListener(this);
        ll_find_plane.setOnClickListener(this);
        //点击头部的事件
        ll_top.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        downX = event.getX();
                        // Stopping a running spring-back means the new drag starts from whatever
                        // height the header has right now.
                        if (valueAnimator != null) {
                            if (valueAnimator.isRunning()) {
                                valueAnimator.cancel();
                            }
                        }
                        //第一次记录布局的高度
                        if (top_height == 0) {
                            top_height = ll_top.getHeight();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        float currentX = event.getX();
                        float yDistance = currentY - downY;
                        float xDistance = currentX - downX;
                        // Only downward drags (finger below its down point) stretch the header,
                        // and only when the movement is more vertical than horizontal.
                        if (downY - currentY < 0) {
                            if (Math.abs(yDistance) > Math.abs(xDistance)) {
                                // The header grows by half the drag distance: with top_height 600
                                // and a 400 px drag, height is 600 + 200 = 800; on a 1920 px
                                // screen the cap is 960.
                                int height = (int) (top_height + Math.abs(yDistance * 0.5));
                                if (height > screenHeight * 0.5) {
                                    height = (int) (screenHeight * 0.5);
                                }
                                ll_top.getLayoutParams().height = height;
                                ll_top.requestLayout();
                                // The background image stays 50 px shorter than the header at
                                // every height.
                                iv_background.getLayoutParams().height = height - 50;
                                iv_background.requestLayout();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Animates from the current, possibly stretched, height back to top_height
                        // over 500 ms; OvershootInterpolator with tension 3 carries it past the
                        // target before it settles.
                        valueAnimator = ValueAnimator.ofFloat(ll_top.getHeight(), top_height);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                int i = value.intValue();
                                ll_top.getLayoutParams().height = i;
                                ll_top.requestLayout();
                                iv_background.getLayoutParams().height = i - 50;
                                iv_background.requestLayout();
                            }
                        });
                        valueAnimator.setDuration(500);
                        OvershootInterpolator interpolator = new OvershootInterpolator(3);
                        valueAnimator.setInterpolator(interpolator);
                        valueAnimator.start();
                        break;
                }
                // Returning true consumes every event, which keeps the MOVE and UP events coming
                // to this listener after DOWN.
                return true;
            }
        });
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_head_UserHead:
            case R.id.tv_my_head_name:
                // Without a token the avatar and name open login; needRefresh makes the following
                // onResume fetch the new account's data.
                if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
                    Intent LoginIntent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    needRefresh = true;
                    startActivity(LoginIntent);
                } else {
                    Intent HeadIntent = new Intent(getActivity(), PersonalDetailActivity.class);
                    // Request code 4129 makes onActivityResult reload the nickname, avatar and
                    // country after the profile screen closes.
                    startActivityForResult(HeadIntent, 4129);
                }
                break;
            //设置
            case R.id.iv_my_head_set:
                Intent intent = new Intent(getActivity(), AppSetActivity.class);
                // Request code 17: a RESULT_OK from settings is handled in onActivityResult by
                // showing the logged-out state.
                startActivityForResult(intent, 17);
                break;
            //我的产品
            case R.id.ll_fragMy_product:
                Intent productIntent = null;
                if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
                    productIntent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    needRefresh = true;
                } else {
                    // Set in both branches, so returning from either target screen triggers a
                    // refresh in onResume.
                    needRefresh = true;
                    productIntent = new Intent(getActivity(), MyContentActivity.class);
                    productIntent.putExtra("config", 2);
                    // The byte extra picks which list MyContentActivity opens: 1 here for
                    // products, 2 in the favourites case below.
                    productIntent.putExtra("PRODUCTORCOLLECT", (byte) 1);
                    // userInfoBean is only set by a successful getUserInfo; before that, the
                    // counts, name and avatar extras are not added.
                    if (userInfoBean != null) {
                        UserInfoDao userInfoDao = new UserInfoDao();
                        UserInfoBean userInfo = userInfoDao.getUserInfo();
                        // Counts are taken from the application-wide store, which may be newer
                        // than the cached record, and converted to String and back to int.
                        userInfo.collectNum = GduApplication.getSingleApp().getUserInfoUtils().getCollectNum() + "";
                        userInfo.productNum = GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum() + "";
                        productIntent.putExtra("PRODUCTNUM", Integer.parseInt(userInfo.productNum));
                        productIntent.putExtra("COLLECTNUM", Integer.parseInt(userInfo.collectNum));
                        productIntent.putExtra("USERNAME", userInfo.nickname);
                        productIntent.putExtra("headurl", userInfo.avatar);
                    }
                }
                startActivity(productIntent);
                break;
            // 我的收藏
            case R.id.ll_fragMy_collect:
                Intent collectIntent = null;
                if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
                    collectIntent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    needRefresh = true;
                } else {
                    needRefresh = true;
                    collectIntent = new Intent(getActivity(), MyContentActivity.class);
                    collectIntent.putExtra("config", 2);
                    collectIntent.putExtra("PRODUCTORCOLLECT", (byte) 2);
                    if (userInfoBean != null) {
                        UserInfoDao userInfoDao = new UserInfoDao();
                        UserInfoBean userInfo = userInfoDao.getUserInfo();
                        userInfo.collectNum = GduApplication.getSingleApp().getUserInfoUtils().getCollectNum() + "";
                        userInfo.productNum = GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum() + "";
                        collectIntent.putExtra("PRODUCTNUM", Integer.parseInt(userInfo.productNum));
                        collectIntent.putExtra("COLLECTNUM", Integer.parseInt(userInfo.collectNum));
                        collectIntent.putExtra("USERNAME", userInfo.nickname);
                        collectIntent.putExtra("headurl", userInfo.avatar);
                    }
                }
                startActivity(collectIntent);

                break;
            // 官网
            case R.id.ll_my_GduShop:
                Intent shopIntent = new Intent(getActivity(), GduShopActivity.class);
                startActivity(shopIntent);
                break;
            // 关于我们
            case R.id.ll_my_AboutMe:
                Intent aboutIntent = new Intent(getActivity(), AboutMeActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_select_country://选择国家或地区
                Intent countryIntent = new Intent(getActivity(), ChangedCountryActivity.class);
                // Request code 261: after a RESULT_OK, onActivityResult redraws the country from
                // shared preferences.
                countryIntent.putExtra(NOTEXIT,false);
                startActivityForResult(countryIntent,261);
                break;
            case R.id.ll_fly_record://飞行记录
                Intent flyRecordIntent = new Intent(getActivity(), FlightRecordActivity.class);
                startActivity(flyRecordIntent);
                break;
            case R.id.ll_find_plane://寻回飞机
                // Ignores a second tap that comes too soon after the first, so the activity is not
                // started twice.
                if (FucUtil.isFastDoubleClick()) {
                    return;
                }
                // The Google variant is used only when PictureProcessHelper.servicesOk reports
                // true and CountryUtils.isZh is false; in any other case FindDroneActivity opens.
                if (PictureProcessHelper.servicesOk(GduApplication.context) && !CountryUtils.isZh()) {
                    Intent intentFindDrone = new Intent(mainActivity, FindDroneWithGoogleActivity.class);
                    mainActivity.startActivity(intentFindDrone);
                }else {
                    Intent intentFindDrone = new Intent(mainActivity, FindDroneActivity.class);
                    mainActivity.startActivity(intentFindDrone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The productNum check skips the update before views are bound, and the label check
            // leaves the logged-out placeholders in place.
            if (productNum != null && !nickname.getText().equals(getString(R.string.Label_noLogin))) {
                // -1 means the counts are unknown (set in onResume after a forced reset), so the
                // current text is kept.
                if (GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum() != -1) {
                    productNum.setText(GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum() + "");
                    attendNum.setText(GduApplication.getSingleApp().getUserInfoUtils().getCollectNum() + "");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true REFRESH flag in shared preferences resets the screen to the logged-out state
        // once; the flag is then cleared.
        boolean refresh = SPUtils.getBoolean(getActivity(), GduConfig.REFRESH);
        if (refresh) {
            productNum.setText("--");
            attendNum.setText("--");
            nickname.setText(getString(R.string.Label_noLogin));
            head.setImageResource(R.drawable.default_head);
            SPUtils.put(getActivity(), GduConfig.REFRESH, false);
            // Marks the shared counts as unknown so onHiddenChanged does not put stale numbers
            // back.
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(-1);
        }
        // Covers a login made elsewhere: the screen still shows the logged-out label while a token
        // now exists, so a fetch is forced.
        if (nickname.getText().equals(getString(R.string.Label_noLogin)) && !TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
            needRefresh = true;
        }
        if (needRefresh) {
            // The presenter is created lazily on the first refresh and kept for later ones;
            // onDestroyView cancels its task.
            if (myFragPresenter == null) {
                myFragPresenter = new MyFragPresenter(this);
            }
            if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
                productNum.setText("--");
                attendNum.setText("--");
                nickname.setText(getString(R.string.Label_noLogin));
                head.setImageResource(R.drawable.default_head);
                needRefresh = false;
            } else {
                // The reply arrives asynchronously in getUserInfo below; needRefresh is cleared
                // now, so resuming again before it arrives does not send a second request.
                myFragPresenter.getUserInfo();
                needRefresh = false;
            }
        }
    }

    @Override
    public void getUserInfo(int code, UserInfoBean userInfoBean) {
        // The presenter may answer after the view was destroyed; the base-class flag stops writes
        // to views that no longer exist.
        if (ViewHadDestroy) return;
        if (code != 0) {
            // Any non-zero code is passed to the base class handler, and the screen keeps what it
            // shows.
            visitHttpResult(code);
        } else {
            // Stored so the product and favourites clicks can add the profile extras.
            this.userInfoBean = userInfoBean;
            // Mirrors the server counts into the shared store that onHiddenChanged and the click
            // handlers read.
            GduApplication.getSingleApp().getUserInfoUtils().setCollectNum(Integer.parseInt(userInfoBean.collectNum));
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(Integer.parseInt(userInfoBean.myProductNum));
            productNum.setText(userInfoBean.myProductNum + "");
            attendNum.setText(userInfoBean.collectNum + "");
            nickname.setText(userInfoBean.nickname);
            //将国家码保存
            SPUtils.put(getActivity(), GduConfig.CODE_COUNTRY, userInfoBean.codeCountry);
            if (userInfoBean.codeCountry != null && !userInfoBean.codeCountry.equals("")) {
                // Saves the second '|'-separated part of the country code as the country name; for
                // "a|b|c" that is "b".
                SPUtils.put(getActivity(), GduConfig.COUNTRY_NAME, userInfoBean.codeCountry.split("\\|")[1]);
            }
            setCountryIconAndCountryName(userInfoBean.codeCountry);
            //通过ImageLoader去加载图片
           ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(userInfoBean.avatar),head, GduApplication.getSingleApp().getOptionsHead());
        }
    }

    @Override
    public void onDestroyView() {
        if (myFragPresenter != null) {
            // Cancelled before super so a pending request is dropped while the view goes away.
            myFragPresenter.cancalTask();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4129:
                // Marks a fetch for the onResume that runs after this result, so server data
                // replaces the cached values shown here.
                needRefresh = true;
                UserInfoDao dao = new UserInfoDao();
                //根据缓存里的修改文件拿到头像的地址
                String userNickname = dao.getUserInfoproperty("nickname");
                nickname.setText(userNickname);
                String imgUrl = dao.getUserInfoproperty("avatar");
                imgUrl = RonStringUtils.append2URl(imgUrl);
                ImageLoader.getInstance().displayImage(imgUrl, head,GduApplication.getSingleApp().getOptionsHead());
                String countryCode = SPUtils.getString(getActivity(), GduConfig.CODE_COUNTRY);
                setCountryIconAndCountryName(countryCode);
                break;
            case 17:
                // Only RESULT_OK from settings resets the view to logged out; other results leave
                // it unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    productNum.setText("--");
                    attendNum.setText("--");
                    nickname.setText(getString(R.string.Label_noLogin));
                    head.setImageResource(R.drawable.default_head);
                }
                break;
            case 261://更换国家的返回
                if (resultCode == Activity.RESULT_OK){
                    // The country picker stores its choice under CODE_COUNTRY in shared
                    // preferences, which is read back here.
                    String countryCode1 = SPUtils.getString(getActivity(), GduConfig.CODE_COUNTRY);
                    setCountryIconAndCountryName(countryCode1);
                }
            break;
            default:
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_my;
    }
}
