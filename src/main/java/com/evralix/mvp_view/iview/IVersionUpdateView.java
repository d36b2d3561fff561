package com.evralix.mvp_view.iview;

import com.evralix.beans.VersionDataBean;

import java.util.List;

/**
 * App version check: code 0 with the versions the server offers (newest first, may be empty).
 */
public interface IVersionUpdateView {

    void onPreChange();

    void onChangeResult(int code, List<VersionDataBean> datas);
}
