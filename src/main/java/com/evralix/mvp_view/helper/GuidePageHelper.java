/*
 * Shows a one-time full-screen text guide for a numbered type, remembering per type in SPUtils
 * that it has been shown. JudgeIsOpenGuide filters out unknown types, a guide already on screen
 * and types already seen, then showGuide adds a tappable overlay on top of the activity's content.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

/**
 * First-use guides of the flight screen. Each guide (1 Wi-Fi normal mode, 2 Wi-Fi smart mode,
 * 3 remote-control normal mode, 4 remote-control smart mode, 5 map) is shown once, over the whole
 * screen, until tapped.
 */
public class GuidePageHelper {

    /**
     * Joined with the type number, e.g. type 3 reads and writes guide_page_shown_3.
     */
    private static final String KEY_PREFIX = "guide_page_shown_";

    private final Activity activity;
    private View guideView;

    public GuidePageHelper(Activity activity) {
        this.activity = activity;
    }

    public void JudgeIsOpenGuide(byte type) {
        int textId = guideText(type);
        // Only one overlay at a time: while guideView is set, further requests are dropped rather
        // than queued, and they stay unmarked so they can still show later.
        if (textId == 0 || guideView != null || SPUtils.getBoolean(activity, KEY_PREFIX + type)) {
            return;
        }
        // Marked as shown before the overlay appears, so it is not shown again even if the screen
        // closes before the tap.
        SPUtils.put(activity, KEY_PREFIX + type, true);
        showGuide(textId);
    }

    private static int guideText(byte type) {
        switch (type) {
            case 1:
                return R.string.Guide_flight_normal_wifi;
            case 2:
                return R.string.Guide_flight_smart_wifi;
            case 3:
                return R.string.Guide_flight_normal_rc;
            case 4:
                return R.string.Guide_flight_smart_rc;
            case 5:
                return R.string.Guide_map;
            default:
                return 0;
        }
    }

    private void showGuide(int textId) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xB3000000);
        layout.setPadding(64, 64, 64, 64);
        TextView text = new TextView(activity);
        text.setText(textId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        layout.addView(text);
        TextView hint = new TextView(activity);
        hint.setText(R.string.Guide_tap_to_close);
        hint.setTextColor(Color.LTGRAY);
        hint.setPadding(0, 48, 0, 0);
        layout.addView(hint);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
                // Clearing the field lets the next guide type be shown.
                guideView = null;
            }
        });
        guideView = layout;
        // addContentView places the overlay above the existing content and MATCH_PARENT makes it
        // cover all of it, so taps land on the overlay.
        activity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
