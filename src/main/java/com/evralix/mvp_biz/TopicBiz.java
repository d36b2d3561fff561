package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.CountryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The community's topics: lists, banners, like/collect actions, delete, and the size of a topic's
 * file. Topics arrive as JSON objects whose keys are TopicBean's field names. Every call runs on
 * the calling thread; codes are 0 on success, else the server's error code or -1.
 */
public class TopicBiz {

    /** Action codes of the views: 1 like, 2 unlike, 3 collect, 4 uncollect. */
    public static final byte LIKE = 1, UNLIKE = 2, COLLECT = 3, UNCOLLECT = 4;

    private final Gson gson = new Gson();

    /** The topics of the last list call, never null. */
    public List<TopicBean> topics = new ArrayList<TopicBean>();

    /** Explore list; params hold type ("recommend" or "latest"), access_token and page. */
    public int getTopics(Map<String, String> params) {
        return readTopics(ServerApi.post(WebUrlConfig.GetTopicList, params));
    }

    /** A user's published (type 1) or collected (type 2) topics. */
    public int getUserTopics(int page, byte type, int uid) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.page, String.valueOf(page));
        params.put("uid", String.valueOf(uid));
        String path = type == 2 ? WebUrlConfig.UserCollectToics : WebUrlConfig.UserSendTopics;
        return readTopics(ServerApi.post(path, params));
    }

    private int readTopics(JSONObject answer) {
        List<TopicBean> list = new ArrayList<TopicBean>();
        int error = ServerApi.errorOf(answer);
        if (error == 0) {
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    TopicBean bean = gson.fromJson(item.toString(), TopicBean.class);
                    if (bean.country == null) {
                        bean.country = "";
                    }
                    // The flag is an asset picked by the country code.
                    if (TextUtils.isEmpty(bean.bannerPath) && !TextUtils.isEmpty(bean.country)) {
                        bean.bannerPath = CountryUtils.getBinner(bean.country);
                    }
                    list.add(bean);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        topics = list;
        return error;
    }

    /** Banners shown above the hottest topics; empty when there are none. */
    public List<AdBanner> getAdBanners() {
        List<AdBanner> ads = new ArrayList<AdBanner>();
        JSONObject answer = ServerApi.post(WebUrlConfig.ADBanner, new HashMap<String, String>());
        if (ServerApi.errorOf(answer) == 0) {
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    AdBanner ad = new AdBanner();
                    ad.id = item.optInt("id");
                    ad.title = item.optString("title");
                    ad.imgUrl = item.optString("imgUrl");
                    ad.linkUrl = item.optString("linkUrl");
                    ads.add(ad);
                }
            }
        }
        return ads;
    }

    /** Likes, unlikes, collects or uncollects a topic (action 1 to 4). */
    public int actionTopic(String token, int topicId, byte action) {
        String path;
        switch (action) {
            case LIKE:
                path = WebUrlConfig.LikeTopic;
                break;
            case UNLIKE:
                path = WebUrlConfig.CancelLikeTopic;
                break;
            case COLLECT:
                path = WebUrlConfig.CollectTopic;
                break;
            default:
                path = WebUrlConfig.CancelCollectTopic;
                break;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.access_token, token);
        params.put("topic_id", String.valueOf(topicId));
        return ServerApi.postForCode(path, params);
    }

    public int deleteTopic(String token, int topicId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.access_token, token);
        params.put("topic_id", String.valueOf(topicId));
        return ServerApi.postForCode(WebUrlConfig.DeleteTopic, params);
    }

    /** Size in bytes of the file behind a key, set by getFileSize. */
    public int fileSize;

    /** Asks the size of an uploaded file (its key). */
    public int getFileSize(String token, String key) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.access_token, token == null ? "" : token);
        params.put("key", key);
        JSONObject answer = ServerApi.post(WebUrlConfig.GetQiNiuFileInfo, params);
        int error = ServerApi.errorOf(answer);
        if (error == 0) {
            JSONObject data = answer.optJSONObject("data");
            fileSize = data == null ? 0 : data.optInt("fsize");
        }
        return error;
    }
}
