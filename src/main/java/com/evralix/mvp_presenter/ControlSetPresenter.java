/*
 * Drives remote-controller settings for a view: stick layout, gimbal centre mode, and matching or
 * unmatching the controller's frequency hopping against a Wi-Fi network. A polling loop runs a
 * Timer on its own thread, which posts messages to a Handler that then queries nearby Wi-Fi
 * networks. The isScan flag is shared between the timer thread, the Handler and the asynchronous
 * responses, so stopping a scan also discards late results. Matching and unmatching are chains of
 * asynchronous calls that end with a Wi-Fi restart. The result of that restart is what the view
 * finally receives.
 */
package com.evralix.mvp_presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.drone.ControlHand;
import com.evralix.drone.WifiInfo;
import com.evralix.drone.WifiResult;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mvp_biz.ControlSetBiz;
import com.evralix.mvp_view.iview.IControlSetBiz;
import com.evralix.mvp_view.iview.IControlSetView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlSetPresenter implements IControlSetBiz {

    private IControlSetView iControlSetView;
    private final ControlSetBiz controlSetBiz;
    private Gson mGson;
    private Handler mHandler;
    private static final int RC_DEFAULT_CHANNEL = 157;
    private static final int MATCH_RESTART = 1, DIS_MATCH_RESTART = 2, GET_WIFIINFO = 3;
    private static final int SCAN_DELAY_TIME = 3000;
    private static final int SCAN_PERIOD_TIME = 10000;
    private Timer mGetWifiTimer;
    private boolean isScan = true;

    public ControlSetPresenter(IControlSetView iControlSetView) {
        this.iControlSetView = iControlSetView;
        controlSetBiz = new ControlSetBiz(this);
        mGson = new Gson();
        initHandler();
    }

    private void initHandler() {
        // new Handler() with no Looper argument binds to the looper of the thread building the
        // presenter. Timer ticks are therefore moved off the timer thread, and
        // getNearWifiList(false) runs on the constructing thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_WIFIINFO) {
                    getNearWifiList(false);
                }
            }
        };
    }

    public void setControlHand(int from, ControlHand hand) {
        // A value of 1 selects the American layout and 2 selects the Chinese layout. Any other
        // value, including 0 or a negative number, falls through to the Japanese layout.
        switch (from) {
            case 1:
                controlSetBiz.setAmerica(hand);
                break;
            case 2:
                controlSetBiz.setChina(hand);
                break;
            default:
                controlSetBiz.setJapan(hand);
                break;
        }
    }

    //stop
    public void stopScan(){
        // Clearing isScan first makes pending responses and any tick already queued do nothing.
        // This method assumes getNearWifiListCycle has run since the last stop, because the timer
        // is used here without a null check.
        isScan = false;
        mGetWifiTimer.cancel();
        mGetWifiTimer = null;
    }

    //获取wifi列表轮询方法
    public void getNearWifiListCycle() {
        // The first tick fires after 3000 ms and later ticks every 10000 ms. A scan started now
        // therefore posts requests at about 3 s, 13 s, 23 s and so on, until stopScan runs.
        mGetWifiTimer = new Timer();
        isScan = true;
        mGetWifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isScan) {
                    Message msg = new Message();
                    msg.what = GET_WIFIINFO;
                    mHandler.sendMessage(msg);
                }
            }
        }, SCAN_DELAY_TIME, SCAN_PERIOD_TIME);
    }

    //获取周围的wifi数据
    public void getNearWifiList(final boolean isFirst) {
        iControlSetView.startGetWifiList();
        controlSetBiz.getNearWifis(new ActionHandler() {
            @Override
            public void doActionStart() {
            }

            @Override
            public void doActionResponse(int result, Serializable serializable) {
                // Any response that arrives while isScan is false is dropped. This includes the
                // isFirst path, so after stopScan the unmatch chain started by disMatchRC stops
                // here.
                if (!isScan) {
                    return;
                }
                List<WifiInfo> datas = null;
                if (isFirst) {
                    //发送重新打开链接
                    startDisMatchRC();
                } else {
                    // A non-zero result leaves datas null, so the view receives null on failure.
                    // On success it may receive an empty list instead.
                    if (result == 0){
                        datas = changeWifi(serializable);
                    }
                    //获取wifi
                    iControlSetView.getWifiList(datas);
                }
            }

            @Override
            public void doActionEnd() {
            }

            @Override
            public void doActionRawData(Serializable serializable) {
            }
        });
    }

    //返回model转换成获取wiif结果
    private List<WifiInfo> changeWifi(Serializable serializable) {
        if (serializable == null) {
            return null;
        }
        List<WifiInfo> wifiList = null;
        try {
            // The payload is read as JSON through its toString form, and its result field must
            // itself be a JSON string holding a WifiResult. A missing result field throws
            // JSONException, which is caught below, and the method then returns null.
            JSONObject obj = new JSONObject(serializable.toString());
            String dataJson = obj.getString("result");
            //2.关于json解析
            if (TextUtils.isEmpty(dataJson)) {
                return null;
            }
            WifiResult wifiResult = mGson.fromJson(dataJson, WifiResult.class);
            //3.构造模型类
            if (wifiResult != null) {
                wifiList = new ArrayList<>();
                List<String> wifiNames = wifiResult.getWifi();
                List<String> wifiRssis = wifiResult.getSignal();
                if(null != wifiNames) {
                    for (int i = 0; i < wifiNames.size(); i++) {
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.setWifiSSID(wifiNames.get(i));
                        // Signals are paired with names by index, so the signal list must be at
                        // least as long as the name list. For example, names A and B with signals
                        // -40 and an empty string give A at -40 and B at -100.
                        String rssi = wifiRssis.get(i);
                        if (TextUtils.isEmpty(rssi)) {
                            wifiInfo.setWifiRSSI(-100);
                        } else {
                            wifiInfo.setWifiRSSI(Integer.parseInt(rssi));
                        }
                        wifiList.add(wifiInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. An inner Gson parse error, or a signal string
            // that is not an integer, propagates to the caller.
            e.printStackTrace();
        }
        return wifiList;
    }

    //匹配跳频
    public void matchRC(String ssid, String pwd) {
        controlSetBiz.matchRC(ssid, pwd, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int result, Serializable serializable) {
                // A successful match is not reported yet. The view learns the outcome only after
                // restartWifi finishes, through matchRC(isSuccess).
                if (result == 0) {
                    restartWifi(MATCH_RESTART);
                } else {
                    iControlSetView.matchRC(false);
                }
            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable serializable) {

            }
        });
    }

    //取消匹配跳频
    public void disMatchRC() {
        // Unmatching first queries nearby Wi-Fi in isFirst mode and ignores the list it gets back.
        // The response only triggers startDisMatchRC, which in turn restarts Wi-Fi.
        getNearWifiList(true);
    }

    public void startMatchRC() {
        // Unlike disMatchRC, this skips the Wi-Fi query and starts the unmatch call at once.
        startDisMatchRC();
    }

    public void startDisMatchRC() {
        controlSetBiz.disMatchRc(new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int result, Serializable serializable) {
                if (result == 0) {
                    restartWifi(DIS_MATCH_RESTART);
                } else {
                    iControlSetView.disMatchRC(false);
                }
            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable serializable) {

            }
        });
    }

    //发送重新启动
    private void restartWifi(final int value) {
        controlSetBiz.restartWifi(new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int result, Serializable serializable) {
                boolean isSuccess = result == 0;
                // Any value other than MATCH_RESTART reports through disMatchRC, so the two
                // restart reasons are the only values that can be told apart.
                if (value == MATCH_RESTART) {
                    iControlSetView.matchRC(isSuccess);
                } else {
                    iControlSetView.disMatchRC(isSuccess);
                }
            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable serializable) {

            }
        });
    }

    /*
     * 改变云台的模式
     * */
    public void changeCloudCenter(boolean modeCenter) {
        controlSetBiz.setCloudCenter(modeCenter);
    }

    public void changeFlyMode(int type, int index) {
    }

    @Override
    public void setSuccess() {
        // The generic set callbacks report stick-layout changes, so they reach the view's
        // control-hand methods.
        iControlSetView.changeControlHandSuccess();
    }

    @Override
    public void setFaile() {
        iControlSetView.changeControlHandFaile();
    }

    @Override
    public void setFlySuccess() {
        iControlSetView.changeFlyModeSuccess();
    }

    @Override
    public void setFlyFaile() {
        iControlSetView.changeFlyModeFaile();
    }

    @Override
    public void setCloudCenterSuccess() {
        iControlSetView.changeCloudSuccess();
    }

    @Override
    public void setCloudFaile(boolean modeCenter) {
        iControlSetView.chnageCloudFaile(modeCenter);
    }
}
