package com.evralix.mvp_view.iview;

/**
 * Results of FlySetBiz (return height, height and distance limits, limit and rocker switches,
 * drone lock), called on the looper of the thread that built the biz. Switch types: 1 limit,
 * 3 rocker.
 */
public interface IFlySetBiz {

    void setBackHeightSuccess();

    void setBackHeightFaile();

    void setHeightLimitSuccess();

    void setHeightLimitFaile();

    void setDistanceSuccess();

    void setDistanceFaile();

    void changeSwitchStateSuccess(int type);

    void changeSwitchStateFaile(int type);

    void destroySUccess();

    void getBackHeight(int height);

    void getHeightLimit(long height);

    void getDistanceLimit(long distance);

    void failedGetLimit();

    void getLimitHeightDistanceSwitch(boolean isOpen);
}
