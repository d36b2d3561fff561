/*
 * Runs a settings panel for the drone's image-transmission WiFi. It shows per-channel signal bars
 * on a paged histogram and in a list, switches between auto and manual channel mode, switches to a
 * chosen channel and renames the WiFi network. Channel scans arrive through channelSocketCallback,
 * which is registered in the constructor. The callback builds ImgChannelBean lists, filtered by a
 * country channel list that a background thread loads, and posts them to the handler; the handler
 * rebuilds the pager bars and the list labels. Reading and setting the current channel go through
 * actions aimed by ActionUtil.setUrlAndPort at a host chosen by connection type. onDestory drops
 * the handler and unregisters from EventBus.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.beans.ChannelBean;
import com.evralix.beans.CountryBean;
import com.evralix.beans.ImgChannelBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.gduclient.wifi.GetWifiChannelAction;
import com.evralix.gduclient.wifi.ReStartWifiAction;
import com.evralix.gduclient.wifi.SetWifiChannelAction;
import com.evralix.mvp_view.adapter.ChannelAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ConnectUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.GetJsonDataUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.HistogramView;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the shared click listener for the rename confirm button, the custom WiFi entry row and
 * the auto and manual mode buttons, all wired in initListener.
 */
public class ImgChannelSetHelper implements View.OnClickListener {

    /**
     * Two sections that swap visibility: the channel section is hidden by customWifi(true), and
     * the custom WiFi section is shown or hidden by showWifiModifyView.
     */
    private View include_wifi_channel, include_wifi_custom;

    private Activity activity;
    private ListView mImgChannelLv;
    private TextView mSwitchImgChannelIv;
    private LinearLayout mImgChannelSelectLl;
    /**
     * Latest scan result, replaced as a whole on each SHOWCHANNELVALUE message; list item
     * positions index into it when a channel is picked.
     */
    private ArrayList<ImgChannelBean> channelList;
    private TextView iv_select_manual, iv_select_auto;
    private RelativeLayout mRl_CustomWifi;
    /**
     * Current channel number as decimal text, taken from GetWifiChannelAction or set after a
     * successful switch; it stays null until one of those succeeds, and comparisons use
     * String.valueOf(channel).
     */
    private String currentChannel;
    private RelativeLayout mRl_ChangeWifiName_layout;
    private EditText mEt_inputName;//输入wifi名称
    private TextView mTv_ConfirmAmend;//确认修改
    private ImageView iv_point1;
    private ImageView iv_point2;
    private ImageView iv_point3;
    /**
     * Holds the three page-indicator dots rather than text views; getTabCount shows one dot per
     * page, up to three.
     */
    private ArrayList<ImageView> textViews;
    /**
     * Number of channels to lay out, written as a side effect of the pager adapter's getCount and
     * used to bound the refresh loop in the handler.
     */
    private int pageSize;
    /**
     * Last selected pager page, restored after each refresh re-sets the adapter, so the user stays
     * on the same page.
     */
    private int currentItem;
    private PagerAdapter pagerAdapter;
    private ViewPager vp_channel;
    /**
     * Bar views and label views gathered from instantiated pages, twelve per page, in the order
     * pages are instantiated; list index i is drawn as channelList entry i.
     */
    private List<HistogramView> channelViewList;
    private List<TextView> channelNameList;
    private String currentWifiName = "Error_Text_O2_WIFI_631B";
    /**
     * Text rows for ChannelAdapter, one per shown channel, in channelList order, so a row's
     * position matches its channelList index.
     */
    private ArrayList<String> data;
    private ChannelAdapter channelAdapter;
    /**
     * Supplies placeholder values for country channels missing from a scan; created at the end of
     * initView, before the scan callback is registered.
     */
    private Random random;

    /**
     * Preference key whose stored true means manual mode, as read back by setAuto in initView.
     */
    private final String CHANNELSELECT = "channel_select";

    /**
     * view is assigned before initView because initListener attaches a click listener to
     * this.view; dialogUtils is created afterwards, so nothing called from initView may use it.
     */
    public ImgChannelSetHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        channelViewList = new ArrayList<>();
        channelNameList = new ArrayList<>();
        praseChannel();
        initView(view);
        dialogUtils = new DialogUtils(activity);
        // Registered last because the callback uses random and handler, which must
        // already exist by this point.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 111, channelSocketCallback);

        // The check keeps a second construction path from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Message codes for handler: SWITCHCHANNEL carries a string resource id in arg1,
     * SHOWCHANNELVALUE carries a channel list in obj, and the literal 99 carries the rename
     * result.
     */
    private final int SWITCHCHANNEL = 2;
    private final byte SHOWCHANNELVALUE = 1;

    /**
     * wifi信道
     */
    private final SocketCallBack channelSocketCallback = new SocketCallBack() {
        @Override
        public void callBack(byte rcId, GduFrame frame) {
            // As read here, frame content from index 1 alternates a channel byte at odd indexes
            // with a level byte right after it, and the last byte is not read as a channel. Each
            // level becomes 100 minus level, clamped to 0..40; for example, level 75 gives 25 and
            // level 50 gives 40. The level byte is not masked, so a byte of 128 or more is
            // negative in Java and ends at 40.
            final ArrayList<ImgChannelBean> channelList = new ArrayList<>();
            // With a country list, the output has exactly one entry per country channel, in
            // country-list order, and every scanned pair is checked against each country channel.
            if (currentCountryChannelList != null) {
                for (int i = 0; i < currentCountryChannelList.size(); i++) {
                    ImgChannelBean imgChannelBean = new ImgChannelBean();
                    // Stopping at length - 1 keeps j + 1 inside the array when the level byte is
                    // read.
                    for (int j = 1; j < frame.frame_content.length - 1; j++) {
                        if (j % 2 == 1) {
                            short channel = (short) (frame.frame_content[j] & 0xff);
                            // Matching is text against text: the unsigned channel byte in decimal
                            // is compared with the country entry string.
                            if (String.valueOf(channel).equals(currentCountryChannelList.get(i))) {
                                imgChannelBean.setChannel(channel);
                                int value = 100 - frame.frame_content[(j + 1)];
                                if (value < 0) {
                                    value = 0;
                                }
                                if (value > 40) {
                                    value = 40;
                                }
                                imgChannelBean.setValue(value);
                            }
                        }
                    }
                    // When no scanned pair set a channel, the entry takes the country channel
                    // parsed from its text and a random value from 1 to 10. That value is never
                    // above 10, so the bar draws in the low-value colour unless it is the channel
                    // in use.
                    if (imgChannelBean.getChannel() == 0) {
                        imgChannelBean.setChannel(Integer.parseInt(currentCountryChannelList.get(i)));
                        imgChannelBean.setValue(random.nextInt(10) + 1);
                    }
                    channelList.add(imgChannelBean);
                }
            } else {
                // Without a country list, every pair becomes an entry in scan order; for example,
                // content of length 7 yields entries at i = 1, 3 and 5.
                for (int i = 1; i < frame.frame_content.length - 1; i++) {
                    if (i % 2 == 1) {
                        ImgChannelBean imgChannelBean = new ImgChannelBean();
                        imgChannelBean.setChannel((short) (frame.frame_content[i] & 0xff));
                        int value = 100 - frame.frame_content[(i + 1)];
                        if (value < 0) {
                            value = 0;
                        }
                        if (value > 40) {
                            value = 40;
                        }
                        imgChannelBean.setValue(value);
                        channelList.add(imgChannelBean);
                    }
                }
            }
            // Reading the field once means the null check and the send use the same reference,
            // since onDestory sets the field to null.
            Handler h = handler;
            if (h != null) {
                h.obtainMessage(SHOWCHANNELVALUE, channelList).sendToTarget();
            }
        }
    };

    /**
     * Stays null when no country code is stored or none matches; written by the thread in
     * praseChannel and read by getCount and the scan callback without any signal that loading has
     * finished.
     */
    private List<String> currentCountryChannelList;
    private List<String> showChannels;

    /**
     * Parses the channels.json asset off the main thread and keeps the channel list of the entry
     * whose country equals the text before the first '|' of the stored country code; a code
     * "AB|Name", for example, matches country "AB". The loop does not stop at a match, so a later
     * duplicate country wins.
     */
    private void praseChannel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
                String jsonData = getJsonDataUtil.getJson(activity, "city/channels.json");
                ChannelBean channelBean = new Gson().fromJson(jsonData, ChannelBean.class);
                List<ChannelBean.ValueBean> channelList = channelBean.getValue();
                String countryCode = SPUtils.getString(activity, GduConfig.CODE_COUNTRY);
                showChannels = new ArrayList<>();
                if (countryCode != null && !countryCode.equals("")) {
                    String strings[] = countryCode.split("\\|");
                    String code = strings[0];
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).getCountry().equals(code))
                            currentCountryChannelList = channelList.get(i).getChannel();
                    }
                }
            }
        }).start();
    }

    /**
     * Order matters: views are looked up first, channelList is created before the pager adapter
     * can call getCount, and listeners are wired before setAuto so its setClickable choice is not
     * overridden by setOnClickListener.
     */
    private void initView(View view) {
        mImgChannelLv = (ListView) view.findViewById(R.id.lv_img_channel);
        mSwitchImgChannelIv = (TextView) view.findViewById(R.id.iv_switch_img_channel);
        mImgChannelSelectLl = (LinearLayout) view.findViewById(R.id.ll_img_channel_select);
        include_wifi_channel = view.findViewById(R.id.ll_wifi_channel_layout);
        include_wifi_custom = view.findViewById(R.id.ll_wifi_custom_layout);
        mRl_CustomWifi = (RelativeLayout) view.findViewById(R.id.rl_custom_wifi);
        mRl_ChangeWifiName_layout = (RelativeLayout) view.findViewById(R.id.rl_custom_wifi_name);
        mEt_inputName = (EditText) view.findViewById(R.id.et_change_nickname);
        mTv_ConfirmAmend = (TextView) view.findViewById(R.id.tv_confirm_change_wifi_name);
        iv_point1 = (ImageView) view.findViewById(R.id.iv_point1);
        iv_point2 = (ImageView) view.findViewById(R.id.iv_point2);
        iv_point3 = (ImageView) view.findViewById(R.id.iv_point3);
        textViews = new ArrayList<>();
        textViews.add(iv_point1);
        textViews.add(iv_point2);
        textViews.add(iv_point3);
        iv_select_manual = (TextView) view.findViewById(R.id.iv_select_manual);
        iv_select_auto = (TextView) view.findViewById(R.id.iv_select_auto);


        vp_channel = (ViewPager) view.findViewById(R.id.vp_channel);

        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // Four pages come from the same layout, twelve bars each, so instantiateItem handles
        // positions 0 to 3, at most 48 channels; only three indicator dots exist.
        ArrayList<View> views = new ArrayList<>();
        views.add(layoutInflater.inflate(R.layout.view_pager_chnnel, null));
        views.add(layoutInflater.inflate(R.layout.view_pager_chnnel, null));
        views.add(layoutInflater.inflate(R.layout.view_pager_chnnel, null));
        views.add(layoutInflater.inflate(R.layout.view_pager_chnnel, null));

        channelList = new ArrayList<>();
        initDataChannel(views);
        initData();
        initListener();
        getCurrentChannel();
        // The stored flag is passed as isManual, so true restores manual mode with the channel
        // button clickable.
        setAuto(SPUtils.getBoolean(activity, CHANNELSELECT));

        random = new Random();
    }


    /**
     * Re-reads the current channel only when the link is the USB remote controller, the connection
     * succeeded and ToolManager reports a WiFi-version drone.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (ToolManager.isWifiVersionDrone()) {
                getCurrentChannel();
            }
        }
    }

    /**
     * Works only for the O2Plan_5_8G plan type: it aims the action at a local host for a USB
     * remote link, or at the drone WiFi module address otherwise, then parses the JSON response as
     * CountryBean, whose result is the channel. The button text and the adapter's current channel
     * both get the Label_channel prefix.
     */
    private void getCurrentChannel() {
        if (ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G) {
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            } else {
                ActionUtil.setUrlAndPort(WifiConnConfig.ipAddr_droneWifiModule, 8001);
            }
            new GetWifiChannelAction().execute(true, new ActionHandler() {
                @Override
                public void doActionStart() {

                }

                @Override
                public void doActionEnd() {

                }

                @Override
                public void doActionResponse(int index, Serializable rawData) {
                    // A null response leaves currentChannel and the button text unchanged.
                    if (rawData != null) {
                        CountryBean channelBean = new Gson().fromJson((String) rawData, CountryBean.class);
                        currentChannel = channelBean.getResult();
                        mSwitchImgChannelIv.setText(activity.getString(R.string.Label_channel) + currentChannel);
                        channelAdapter.setCurrentChannel(activity.getString(R.string.Label_channel) + currentChannel);
                    }
                }

                @Override
                public void doActionRawData(Serializable responseStr) {

                }
            });
        }
    }

    /**
     * Builds the pager adapter over the four inflated pages and the page listener that moves the
     * dot highlight.
     */
    private void initDataChannel(ArrayList<View> views) {
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // Page count is ceil(n / 12), where n is the country channel count once loaded, or
                // else the scan size; 13 channels give 13 / 12 + 1 = 2 pages and 24 give exactly
                // 2. Each call also writes pageSize and updates the dots, so ViewPager's repeated
                // getCount calls keep them in step.
                if (currentCountryChannelList != null) {
                    pageSize = currentCountryChannelList.size();
                    int number = 0;
                    if (currentCountryChannelList.size() % 12 == 0) {
                        number = currentCountryChannelList.size() / 12;
                    } else {
                        number = currentCountryChannelList.size() / 12 + 1;
                    }
                    getTabCount(number);
                    return number;
                } else if (currentCountryChannelList == null && channelList.size() != 0) {
                    pageSize = channelList.size();
                    int number = 0;
                    if (channelList.size() % 12 == 0) {
                        number = channelList.size() / 12;
                    } else {
                        number = channelList.size() / 12 + 1;
                    }
                    getTabCount(number);
                    return number;
                } else {
                    // With no country list and an empty scan there are no pages, and every dot is
                    // hidden.
                    getTabCount(0);
                    return 0;
                }
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Appends this page's twelve bars and labels to the shared lists, so pages
                // instantiated later take the higher indexes.
                View view = views.get(position);
                    addViewToList(view);
                container.addView(view);
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Clears the whole bar list, not only this page's bars; the next SHOWCHANNELVALUE
                // refresh gathers them again.
                channelViewList.clear();
                container.removeView(views.get(position));
            }
        };
        vp_channel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 lights the first dot and 1 the second; any higher position, including
                // a fourth page, lights the third.
                currentItem = position;
                if (position == 0) {
                    iv_point1.setImageResource(R.drawable.view_pager_point1);
                    iv_point2.setImageResource(R.drawable.view_pager_point2);
                    iv_point3.setImageResource(R.drawable.view_pager_point2);
                } else if (position == 1) {
                    iv_point1.setImageResource(R.drawable.view_pager_point2);
                    iv_point2.setImageResource(R.drawable.view_pager_point1);
                    iv_point3.setImageResource(R.drawable.view_pager_point2);
                } else {
                    iv_point1.setImageResource(R.drawable.view_pager_point2);
                    iv_point2.setImageResource(R.drawable.view_pager_point2);
                    iv_point3.setImageResource(R.drawable.view_pager_point1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the first count dots and hides the rest; a count of three or more shows all three.
     */
    private void getTabCount(int count) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i < count) {
                textViews.get(i).setVisibility(View.VISIBLE);
            } else {
                textViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ids channel_1..12 and tv_channel_name1..12 are added in the same order, so bar k and label k
     * on a page share an index.
     */
    private void addViewToList(View view) {
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_1));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_2));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_3));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_4));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_5));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_6));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_7));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_8));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_9));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_10));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_11));
        channelViewList.add((HistogramView) view.findViewById(R.id.channel_12));

        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name1));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name2));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name3));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name4));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name5));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name6));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name7));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name8));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name9));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name10));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name11));
        channelNameList.add((TextView) view.findViewById(R.id.tv_channel_name12));
    }

    /**
     * The list adapter is bound to data once; the handler later clears and refills that same list
     * and notifies the adapter.
     */
    private void initData() {
        data = new ArrayList<>();
        channelAdapter = new ChannelAdapter(activity, data);
        mImgChannelLv.setAdapter(channelAdapter);
        //初始化wifi名称
        currentWifiName = ToolManager.getConnectWifiSsid();
        mEt_inputName.setText(currentWifiName);
        showWifiModifyView();
    }


    /**
     * 显示wifi基本设置修改view
     */
    private void showWifiModifyView() {
        // The rename section appears only when versions stored in preferences pass fixed
        // thresholds. A USB remote link needs an AP12 version above 1.3 and an OTA number above a
        // fixed value; a WiFi link needs only the OTA check, and any other connection hides it.
        // For example, AP12 "1.4" passes and "1.3" does not, since the test is strictly greater.
        // Non-numeric stored text makes Float.valueOf or Long.parseLong throw.
        boolean isShowWifiViewBoolean = false;
        String ap12_version = SPUtils.getString(activity, GduConfig.AP12_VERSION);
        String ota_version = SPUtils.getString(activity, GduConfig.OTA_VERSION);
        if (ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_RC_USB) {
            if (!(TextUtils.isEmpty(ap12_version) || TextUtils.isEmpty(ota_version)) && (Float.valueOf(ap12_version) > 1.3F) &&
                    Long.parseLong(ota_version) > 1510724141) {
                isShowWifiViewBoolean = true;
            }
        } else if (ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_WIFI) {
            if (!(TextUtils.isEmpty(ota_version)) && Long.parseLong(ota_version) > 1510724141) {
                isShowWifiViewBoolean = true;
            }
        }
        if (isShowWifiViewBoolean) {
            include_wifi_custom.setVisibility(View.VISIBLE);
        } else {
            include_wifi_custom.setVisibility(View.GONE);
        }
    }

    /**
     * Created without an explicit Looper, so it delivers on the looper of the thread that
     * constructs the helper; scan and rename callbacks reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOWCHANNELVALUE:
                    // Re-setting the adapter makes ViewPager instantiate pages afresh, which
                    // refills channelViewList after the clear; if no bars were gathered, the
                    // refresh stops with data already emptied.
                    channelList = (ArrayList<ImgChannelBean>) msg.obj;
                    data.clear();
                    channelViewList.clear();
                    channelNameList.clear();
                    vp_channel.setAdapter(pagerAdapter);
                    vp_channel.setCurrentItem(currentItem);
                    if (channelViewList.size() == 0) return;
                    // Indexes past the gathered bars only add list rows; with pageSize 30 and two
                    // pages gathered (24 bars), for example, entries 24 to 29 appear in the list
                    // but not as bars.
                    for (int i = 0; i < pageSize; i++) {
                        if (i >= channelViewList.size()) {
                            if (i < channelList.size()) {
                                data.add(activity.getString(R.string.Label_channel) + channelList.get(i).getChannel());
                            }
                            continue;
                        }
                        if (i < channelList.size()) {
                            channelViewList.get(i).setVisibility(View.VISIBLE);
                            channelNameList.get(i).setVisibility(View.VISIBLE);
                            // Colour rule: the channel in use gets img_channel_inuse, a value
                            // above 10 gets pf_color_bf1a1a and anything else gets
                            // pf_color_00cb13.
                            if (currentChannel != null && currentChannel.equals(String.valueOf(channelList.get(i).getChannel()))) {
                                channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.img_channel_inuse));
                            } else if (channelList.get(i).getValue() > 10) {
                                channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.pf_color_bf1a1a));
                            } else {
                                channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.pf_color_00cb13));
                            }
                            // Values lie in 0..40, and times 2.5 they fit the maximum of 100; a
                            // value of 40 gives a full bar and 8 gives 20.
                            channelViewList.get(i).setData(channelList.get(i).getValue() * 2.5f,100);
                            channelNameList.get(i).setText(String.valueOf(channelList.get(i).getChannel()));
                            data.add(activity.getString(R.string.Label_channel) + channelList.get(i).getChannel());
                        } else {
                            // Bars past the end of channelList, when it is shorter than pageSize,
                            // are hidden along with their labels.
                            channelViewList.get(i).setVisibility(View.GONE);
                            channelNameList.get(i).setVisibility(View.GONE);
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    channelAdapter.notifyDataSetChanged();
                    break;
                case SWITCHCHANNEL:
                    // arg1 holds a string resource id chosen in sureSwitch; arg2 is not read here.
                    dialogUtils.Toast(msg.arg1);
                    break;
                case 99:    //修改wifi 成功或失败提示
                    // obj is the Boolean posted by socketCallBack, true when the reply id was
                    // zero.
                    boolean isSuccess = (Boolean) msg.obj;
                    if (isSuccess) {
                        Toast.makeText(activity, R.string.Toast_planset_custom_wifi_name_revise_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.Label_SettingFail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private String wifi_name = null;

    private void initListener() {
        mRl_CustomWifi.setOnClickListener(this);
        mTv_ConfirmAmend.setOnClickListener(this);
        iv_select_auto.setOnClickListener(this);
        iv_select_manual.setOnClickListener(this);
        mEt_inputName.addTextChangedListener(costomWifi);
        mSwitchImgChannelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens in the test environment or when the connection succeeded;
                // because of short-circuiting, connStateToast and its toast run only outside the
                // test environment.
                if (UavStaticVar.isOpenTextEnvironment || connStateToast()) {
                    mImgChannelSelectLl.setVisibility(View.VISIBLE);
                }
            }
        });
        mImgChannelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching is allowed only when planeHadLock is set and droneFlyState equals 1;
                // the row position indexes channelList, since data rows are added in channelList
                // order.
                if (GlobalVariable.planeHadLock && GlobalVariable.droneFlyState == 1) {
                    switchImgChannel(channelList.get(position).getChannel());
                } else {
                    ToastFactory.toastShort(activity, activity.getString(R.string.Label_can_not_switch_channel));
                }

            }
        });
        // While a finger is down the parent may not intercept, so the list can scroll inside a
        // scrolling parent; returning false leaves the event to the ListView.
        mImgChannelLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Tapping the root view outside the picker hides the picker.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImgChannelSelectLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only for Conn_Sucess; no connection and more than one connection each show a
     * toast, and any other state returns false silently.
     */
    private boolean connStateToast() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks for confirmation because the change needs a restart; both buttons close the dialog and
     * the picker, and Sure sends the change only when the channel differs from the current one or
     * the current one is unknown.
     */
    private void switchImgChannel(final int channel) {
        dialogUtils.createDialogWith2BtnNoTitle(activity.getString(R.string.Label_set_restart), "", activity.getString(R.string.Label_cancel), activity.getString(R.string.Label_Sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                mImgChannelSelectLl.setVisibility(View.GONE);
                                break;
                            case R.id.dialog_btn_sure:
                                dialogUtils.cancelDailog();
                                mImgChannelSelectLl.setVisibility(View.GONE);
                                if (currentChannel == null || !String.valueOf(channel).equals(currentChannel)) {
                                    sureSwitch(channel);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Uses the same plan and host rule as getCurrentChannel. A "success" result updates
     * currentChannel, the button and the adapter, restarts WiFi and posts a success toast; any
     * other result or a null response posts Label_SettingFail with arg2 set to -500.
     */
    private void sureSwitch(int channel) {
        if (ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G) {
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                ActionUtil.setUrlAndPort("127.0.0.1", 8001);
            } else {
                ActionUtil.setUrlAndPort(WifiConnConfig.ipAddr_droneWifiModule, 8001);
            }
            new SetWifiChannelAction(channel).execute(true, new ActionHandler() {
                @Override
                public void doActionStart() {

                }

                @Override
                public void doActionEnd() {

                }

                @Override
                public void doActionResponse(int index, Serializable rawData) {
                    if (rawData != null) {
                        CountryBean channelBean = new Gson().fromJson((String) rawData, CountryBean.class);
                        String successState = channelBean.getResult();
                        if ("success".equals(successState)) {
                            currentChannel = String.valueOf(channel);
                            mSwitchImgChannelIv.setText(activity.getString(R.string.Label_channel) + channel);
                            restartWFIF();
                            channelAdapter.setCurrentChannel(activity.getString(R.string.Label_channel) + channel);
                            handler.obtainMessage(SWITCHCHANNEL, R.string.Toast_planset_custom_wifi_name_revise_success, channel).sendToTarget();
                        } else {
                            handler.obtainMessage(SWITCHCHANNEL, R.string.Label_SettingFail, -500).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(SWITCHCHANNEL, R.string.Label_SettingFail, -500).sendToTarget();
                    }
                }

                @Override
                public void doActionRawData(Serializable responseStr) {

                }
            });
        }
    }

    /**
     * Sends a restart to the same host choice and ignores the reply; its only caller is sureSwitch
     * after a successful switch.
     */
    private void restartWFIF() {
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            ActionUtil.setUrlAndPort("127.0.0.1", 8001);
        } else {
            ActionUtil.setUrlAndPort(WifiConnConfig.ipAddr_droneWifiModule, 8001);
        }
        new ReStartWifiAction().execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionResponse(int index, Serializable rawData) {
            }

            @Override
            public void doActionRawData(Serializable responseStr) {

            }
        });
    }

    /**
     * dialogUtils is created in the constructor; view is the root passed in, kept for the
     * outside-tap listener.
     */
    private DialogUtils dialogUtils;
    private View view;

    //控件点击
    @Override
    public void onClick(View v) {
        // Unlike the picker button, these two cases call connStateToast first, so its toast can
        // show even in the test environment before the flag is checked.
        switch (v.getId()) {
            case R.id.tv_confirm_change_wifi_name://修改按钮点击
                if (connStateToast() || UavStaticVar.isOpenTextEnvironment) {
                    ConfirmModificationWifiName();
                }
                break;
            case R.id.rl_custom_wifi://进入修改wifi
                if (connStateToast() || UavStaticVar.isOpenTextEnvironment) {
                    customWifi(true);
                }
                break;
            case R.id.iv_select_auto:
                setAuto(false);
                break;
            case R.id.iv_select_manual:
                setAuto(true);
                break;
        }
    }

    /**
     * isManual false highlights auto, greys out the channel button, makes it unclickable and hides
     * the picker; true does the reverse, without opening the picker. Both branches save the choice
     * under CHANNELSELECT.
     */
    private void setAuto(boolean isManual) {
        if (!isManual) {
            iv_select_auto.setTextColor(activity.getResources().getColor(R.color.pf_color_ff8400));
            iv_select_auto.setBackgroundResource(R.drawable.rentage_select_channel);
            iv_select_manual.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            iv_select_manual.setBackgroundResource(0);
            mSwitchImgChannelIv.setBackgroundResource(R.drawable.no_select_channel_bg);
            mSwitchImgChannelIv.setTextColor(activity.getResources().getColor(R.color.pf_color_a5a6a7));
            mSwitchImgChannelIv.setClickable(false);
            mImgChannelSelectLl.setVisibility(View.GONE);
            SPUtils.put(activity, CHANNELSELECT, false);
        } else {
            iv_select_manual.setTextColor(activity.getResources().getColor(R.color.pf_color_ff8400));
            iv_select_manual.setBackgroundResource(R.drawable.rentage_select_channel);
            iv_select_auto.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            iv_select_auto.setBackgroundResource(0);
            mSwitchImgChannelIv.setBackgroundResource(R.drawable.setting_item_bg);
            mSwitchImgChannelIv.setTextColor(activity.getResources().getColor(R.color.pf_color_ff8400));
            mSwitchImgChannelIv.setClickable(true);
            SPUtils.put(activity, CHANNELSELECT, true);
        }
    }

    /*集成wifi名称修改功能*/
    public void customWifi(boolean isCustom) {
        // true shows the rename layout and hides the channel section and the entry row, and false
        // restores them; the event carries 5 or 6 for whoever updates the title.
        include_wifi_channel.setVisibility(isCustom ? View.GONE : View.VISIBLE);//信道
        mRl_CustomWifi.setVisibility(isCustom ? View.GONE : View.VISIBLE);//自定义wifi
        mRl_ChangeWifiName_layout.setVisibility(isCustom ? View.VISIBLE : View.GONE);//自定义wifi名称
        if (isCustom) {
            EventBus.getDefault().post(new TitleUpdateEvent((byte) 5));
        } else {
            EventBus.getDefault().post(new TitleUpdateEvent((byte) 6));
        }
    }


    /*wifi 名称输入的长度判断*/
    private TextWatcher costomWifi = new TextWatcher() {
        // Cursor positions captured on each change, used to remove the text just before the cursor
        // when the name gets too long.
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEt_inputName.getSelectionStart();
            editEnd = mEt_inputName.getSelectionEnd();
            try {
                // The limit is 20 bytes of trimmed UTF-8; six characters of three bytes each (18)
                // fit, while seven (21) trigger the toast. Deleting from s fires this watcher
                // again, which checks the new length.
                int length = mEt_inputName.getText().toString().trim().getBytes("utf-8").length;
                if (length > 20) {
                    dialogUtils.Toast(R.string.Toast_planset_custom_wifi_name_confine_condition);
                    s.delete(editStart - 1, editEnd);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the rename reply to message 99: a reply id of zero means success and any other id means
     * failure.
     */
    private SocketCallBack socketCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte rcid, GduFrame frame) {
            Handler h = handler;
            if (h != null) {
                if (rcid == 0x00) {
                    h.obtainMessage(99, true).sendToTarget();
                } else {
                    h.obtainMessage(99, false).sendToTarget();
                }
            }
        }
    };

    //修改wifi
    private void ConfirmModificationWifiName() {
        // Checks run in order: empty name, characters that checkWifiIllegal rejects, then
        // planeHadLock not set; each failure shows a toast and returns before the dialog appears.
        final String wifi_name = mEt_inputName.getText().toString().trim();
        if (TextUtils.isEmpty(wifi_name)) {
            dialogUtils.Toast(R.string.NickNameNoEmpet);
            return;
        }
        if (RonStringUtils.checkWifiIllegal(wifi_name)) {
            dialogUtils.Toast(R.string.Toast_planset_custom_wifi_name_support);
            return;
        }
        if (!GlobalVariable.planeHadLock) {
            dialogUtils.Toast(R.string.Label_planset_custom_wifi_unModification);
            return;
        }
        GeneralDialog dialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                // Sends only after the user confirms; the result comes back through socketCallBack
                // as message 99.
                GduApplication.getSingleApp().gduCommunication.changeWIFIName(wifi_name, socketCallBack);
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setTitleText(R.string.Dialog_planset_custom_wifi_confirm_modification);
        dialog.setContentText(R.string.Dialog_planset_custom_wifi_reset_wifi);
        dialog.show();

    }

    /**
     * Nulling the handler stops both socket callbacks from posting further messages, since each
     * checks the field first; after that, the helper is unregistered from EventBus.
     */
    public void onDestory() {
        if (handler != null)
            handler = null;
        EventBus.getDefault().unregister(this);
    }
}
