/*
 * Asks the live service for a room on a background thread and reports the outcome on the main
 * thread. createLive runs requestRoom off the UI thread and passes the parsed room, or null, to a
 * main-looper Handler. That Handler either calls onUrlFailed or records the room id and calls
 * onUrlGot. getRoomId returns that id until stopLive resets it to 0. If no listener is set when
 * the answer arrives, the result is dropped without a call.
 */
package com.evralix.gdulive;

import android.os.Handler;
import android.os.Looper;

import com.evralix.gdulive.auth.ILiveAuth;
import com.evralix.gdulive.model.LiveInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A platform's live room. The platform's live service (LiveUtil.LIVE_URL) makes the room and its push URL for the
 * account signed in through the share SDK; the answer is handed on through onUrlGot, or onUrlFailed when the service
 * refuses or cannot be reached.
 */
class PlatformLiveManager implements ILiveManager {

    /**
     * Bound to the main looper, so listener callbacks and writes to mRoomId happen on the UI
     * thread, not on the network thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ILiveAuth mLiveAuth;
    private final String mPlatformName;
    /**
     * Read only inside the main-thread post, so the listener set when the answer arrives is the
     * one called, not the one set when createLive ran.
     */
    private OnLiveListener mOnLiveListener;
    /**
     * Holds 0 before any room, after stopLive, and when room_id is missing or not a number, since
     * optLong then falls back to 0.
     */
    private long mRoomId;

    PlatformLiveManager(ILiveAuth liveAuth, String platformName) {
        mLiveAuth = liveAuth;
        mPlatformName = platformName;
    }

    @Override
    public void setOnLiveListener(OnLiveListener listener) {
        this.mOnLiveListener = listener;
    }

    @Override
    public void createLive(final LiveInfo liveInfo) {
        // Each call starts its own thread, so two quick calls run two requests and both answers
        // reach the listener in whatever order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject room = null;
                try {
                    room = requestRoom(liveInfo);
                } catch (Exception e) {
                    // Unreachable or an answer that is not a room: reported as failed below.
                }
                // A final copy so the inner Runnable can capture it; null stands for every
                // failure, whether an exception or a refused answer.
                final JSONObject got = room;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnLiveListener == null) {
                            return;
                        }
                        if (got == null) {
                            mOnLiveListener.onUrlFailed();
                        } else {
                            // room_id is read twice: as a long for getRoomId and as text for the
                            // listener, so "12345" yields 12345 and "12345".
                            mRoomId = got.optLong("room_id");
                            mOnLiveListener.onUrlGot(got.optString("room_id"), got.optString("room_name"), got.optString("push_url"));
                        }
                    }
                });
            }
        }).start();
    }

    /** POSTs the account and the live's settings; the room on a 200 answer with a push URL, null otherwise. */
    private JSONObject requestRoom(LiveInfo liveInfo) throws Exception {
        // Free-text values are URL-encoded, and String.valueOf turns a null uid or token into the
        // text "null" instead of throwing; is_published goes as given, "0" or "1" per LiveInfo.
        String form = "platform=" + URLEncoder.encode(mPlatformName, "UTF-8")
                + "&uid=" + URLEncoder.encode(String.valueOf(mLiveAuth.getUid()), "UTF-8")
                + "&access_token=" + URLEncoder.encode(String.valueOf(mLiveAuth.getToken()), "UTF-8")
                + "&summary=" + URLEncoder.encode(liveInfo.getSummary() == null ? "" : liveInfo.getSummary(), "UTF-8")
                + "&is_published=" + liveInfo.getIsPublished();
        // The base URL is read at call time, so a change to LiveUtil.LIVE_URL applies from the
        // next request.
        HttpURLConnection connection = (HttpURLConnection) new URL(LiveUtil.LIVE_URL + "/live/create").openConnection();
        // Connect and read each give up after 5 seconds with an exception, which createLive turns
        // into onUrlFailed.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode completes the request; any status other than exactly 200 counts as a
        // failure.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            // Copies 1 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject room = new JSONObject(body.toString("UTF-8"));
        // A 200 answer that parses but has an empty or missing push_url is also treated as a
        // failure.
        return room.optString("push_url").isEmpty() ? null : room;
    }

    @Override
    public void stopLive(boolean isDelete) {
        // Clears only the locally held id, so getRoomId returns 0 afterwards; no request goes to
        // the service.
        mRoomId = 0;
    }

    @Override
    public long getRoomId() {
        return mRoomId;
    }
}
