/*
 * Posts the os, project, app version and language, then turns each object in the answer's data
 * array into a VersionDataBean, skipping entries that are not objects. The held list is replaced
 * on every call and read afterwards through getVersionDataBean.
 */
package com.evralix.mvp_biz;

import com.evralix.beans.VersionDataBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the back end which app versions are offered. Runs on the calling thread.
 */
public class VerSionUpdateBiz {

    /**
     * Never null: it starts empty, and each updateVersion replaces it with a new list.
     */
    private List<VersionDataBean> versionDataBeans = new ArrayList<VersionDataBean>();

    /**
     * @return 0 with the list in getVersionDataBean, else the server's error code or -1
     */
    public int updateVersion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.os, "1");
        params.put(WebUrlConfig.project, "3");
        params.put(WebUrlConfig.version, UavStaticVar.AppVersions == null ? "" : UavStaticVar.AppVersions);
        // Null statics are sent as empty strings, so the form never carries a null value.
        params.put(WebUrlConfig.lang, UavStaticVar.LanguageType == null ? "" : UavStaticVar.LanguageType);
        JSONObject answer = ServerApi.post(WebUrlConfig.VersionCheck, params);
        int error = ServerApi.errorOf(answer);
        // Filled separately and swapped in at the end, so the getter returns the old list until
        // the new one is complete.
        List<VersionDataBean> list = new ArrayList<VersionDataBean>();
        if (error == 0) {
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                VersionDataBean bean = new VersionDataBean();
                bean.version = item.optString("version");
                // A missing version_code becomes "0", while the other missing fields become ""
                // through optString; for example, {"version":"2.1"} gives version "2.1",
                // version_code "0" and download_url "".
                bean.version_code = item.optString("version_code", "0");
                bean.download_url = item.optString("download_url");
                bean.file_name = item.optString("file_name");
                bean.version_log = item.optString("version_log");
                list.add(bean);
            }
        }
        // On any error the list becomes empty, so an earlier result is not shown as current.
        versionDataBeans = list;
        return error;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<VersionDataBean> getVersionDataBean() {
        return versionDataBeans;
    }
}
