/*
 * createSharedDialog stores the topic's image, title and page URL in fields, then builds a bottom
 * dialog in code: a horizontal RecyclerView of share targets, whose adapter gets this object as
 * click listener, above a cancel label. onClick reads the row index from the tapped view's tag and
 * passes the stored fields to Share2PlatformHelper, which picks the target through ShareFactory.
 * Results come back through the ShareSDK listener. Each toast is posted to the main looper, so it
 * shows whatever thread the callback runs on.
 */
package com.evralix.share.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.mvp_view.helper.AdapterSharedRecycler;
import com.evralix.phonedrone.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Dialog with the row of share targets for a topic: a tap shares the topic's cover and web page
 * to that platform and closes the dialog.
 */
public class SharedDailogHelper implements View.OnClickListener {

    private final Context context;
    private final Share2PlatformHelper share2PlatformHelper;
    /**
     * Main-looper handler, so the toasts can be shown from any callback thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    /**
     * Kept from the latest createSharedDialog call, and onClick shares these, so opening a new
     * dialog replaces them.
     */
    private String imageUrl, title, htmlUrl;

    public SharedDailogHelper(Context context) {
        this.context = context;
        share2PlatformHelper = new Share2PlatformHelper(context);
    }

    public void createSharedDialog(String imageUrl, String title, String htmlUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.htmlUrl = htmlUrl;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new AdapterSharedRecycler(context, this));
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText(R.string.Label_cancel);
        cancel.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels; e.g. 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned below before show(), so it is set by the time a click can
                // arrive.
                dialog.dismiss();
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.setContentView(content);
        // Pins the dialog window to the bottom of the screen, like a sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /** A tap on one share target; its tag is the row index. */
    @Override
    public void onClick(View v) {
        // The tag must be a non-null Integer for the unboxing. An index outside 0 to 5 falls to
        // ShareFactory's default, the system chooser.
        int platform = (Integer) v.getTag();
        // The dialog closes on every tap, before the share result is known.
        dialog.dismiss();
        share2PlatformHelper.shared2PlatForm(platform, imageUrl, title, listener, htmlUrl);
    }

    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            toast(R.string.SuccessShared);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // -100 means the platform's app is not installed, as UploadAndSharedPresenter reads it.
            toast(action == -100 ? R.string.ErrorPkgUnInstalled : R.string.ErrorShared);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            toast(R.string.CancelShared);
        }
    };

    private void toast(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the context passed to the constructor.
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
