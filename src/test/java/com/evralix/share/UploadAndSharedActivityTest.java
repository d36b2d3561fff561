package com.evralix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.pictureprocess.PictureProcessActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/** A photo from the Media tab is uploaded with its text, published as a topic and shared to a chat app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadAndSharedActivityTest {
    private Application app;
    private BackEnd backEnd;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        // Starts every test with no drone connection, before newProcess and the main screen read
        // it.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        // the phone's GPU (the host's part): the picture editor asks for OpenGL ES 2.0
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        main = AppStart.mainScreen();
        // Closes the overlay that covers the bottom tabs; the Media tab is clicked later and needs
        // it gone.
        main.get().findViewById(R.id.close_video_imageview).performClick();
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // The main activity stays registered on the shared EventBus across tests; unregistering it
        // keeps events from the next test from reaching a dead activity.
        EventBus.getDefault().unregister(main.get());
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void photoFromTheMediaTabIsPublishedSharedAndShownOnExplore() throws Exception {
        File photo = photo("DJI_0101.jpg");
        UploadAndSharedActivity share = shareScreenFor(photo);
        AppStart.type(share, R.id.et_shared_Declare, "Over the lake");
        upload(share);
        // The upload runs off the main thread, so the toast is polled for rather than read once.
        AppStart.waitFor(() -> share.getString(R.string.SuccessShared).equals(AppStart.toast()));

        assertEquals(share.getString(R.string.SuccessShared), AppStart.toast());
        assertEquals(share.getString(R.string.HadUploadSuccess), text(share, R.id.tv_UploadAndShared_hadSave));
        // The back end counts one published topic for the logged-in token only if the upload and
        // the topic post both succeeded.
        assertEquals(1, backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).published);

        // "complete" goes to the Explore tab's newest topics, where the new topic is first
        share.findViewById(R.id.tv_select).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        // The started intent must carry 3 under the key as spelled here, or the main screen does
        // not open the expected tab.
        assertEquals(3, back.getIntExtra("shardeID", 0));
        main.newIntent(back).resume();
        AppStart.idle(1500);
        ListView list = newestList();
        // The list is filled asynchronously; more than one row means the fetch has landed, and the
        // new topic must then be row 0.
        AppStart.waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("Over the lake", ((TextView) list.getChildAt(0).findViewById(R.id.tv_itemTopic_intro)).getText().toString());
    }

    @Test
    public void anUploadTheHostRefusesPublishesNothing() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the upload URL gets a refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            WebUrlConfig.UpLoad7niu_URL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        UploadAndSharedActivity share = shareScreenFor(photo("DJI_0102.jpg"));
        upload(share);
        AppStart.waitFor(() -> share.getString(R.string.global_no_network).equals(AppStart.toast()));

        assertEquals(share.getString(R.string.global_no_network), AppStart.toast());
        // After a failed upload the progress overlay must be hidden again, not left spinning.
        assertEquals(View.GONE, share.findViewById(R.id.fly_upload_progress).getVisibility());
        assertFalse(share.getString(R.string.HadUploadSuccess).equals(text(share, R.id.tv_UploadAndShared_hadSave)));
        assertEquals(0, backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).published);
    }

    @Test
    public void aFullTitleCanBeReplacedByAShorterOne() throws Exception {
        UploadAndSharedActivity share = shareScreenFor(photo("DJI_0103.jpg"));
        // A long run of repeated characters fills the field first, so the replace below acts on a
        // field already full of input.
        AppStart.type(share, R.id.et_shared_Declare, "湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖湖");
        EditText title = (EditText) share.findViewById(R.id.et_shared_Declare);
        title.getText().replace(0, title.length(), "Over the lake");
        assertEquals("Over the lake", title.getText().toString());
    }

    /** Media tab: the photo is picked and opened in the editor, which saves it and opens the share screen. */
    private UploadAndSharedActivity shareScreenFor(File photo) {
        main.get().findViewById(R.id.ll_mainBottom_Media).performClick();
        AppStart.idle(1000);
        // Takes the first shown RecyclerView in depth-first order, the Media grid once that tab is
        // open.
        RecyclerView grid = find(main.get().getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object bean = grid.getChildAt(i).getTag();
            // Matches on the item bean kept in each child's tag. Only children already laid out
            // are checked, so the photo must be among the visible cells.
            if (bean instanceof MultiMediaItemBean && photo.getPath().equals(((MultiMediaItemBean) bean).path)) {
                // A long click selects the item, which the bottom button then acts on.
                grid.getChildAt(i).performLongClick();
            }
        }
        AppStart.idle(600);
        main.get().findViewById(R.id.iv_mediaFragBottom_video).performClick();
        PictureProcessActivity editor = AppStart.follow(main, PictureProcessActivity.class).get();
        editor.findViewById(R.id.tv_title_bar_right).performClick();
        Intent intent = null;
        // The editor saves off the main thread; this idles up to 50 times for 100 ms, 5 seconds in
        // all, until it starts the share screen.
        for (int i = 0; i < 50 && intent == null; i++) {
            AppStart.idle(100);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(UploadAndSharedActivity.class, intent).setup().get();
    }

    /** Share: on mobile data the app asks first; confirmed, it uploads with progress. */
    private static void upload(UploadAndSharedActivity share) {
        share.findViewById(R.id.btn_upload_shared).performClick();
        // The confirmation dialog is the one shown on mobile data; confirming it must switch on
        // phone-network use, as checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(GduApplication.getSingleApp().isCanUsePhoneNet());
    }

    private ListView newestList() {
        ListView shown = null;
        // Among all ListViews, keeps the last shown one in depth-first order, the visible tab's
        // list; returns null if none is shown.
        for (ListView list : lists(main.get().getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (list.isShown()) {
                shown = list;
            }
        }
        return shown;
    }

    private static java.util.List<ListView> lists(View view, java.util.List<ListView> found) {
        // A ListView is collected but not searched inside, so nested lists are not found.
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A matching view that is hidden is not returned, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(UploadAndSharedActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    /** A small photo in the app's photo folder, where the Media tab lists it. */
    private static File photo(String name) throws Exception {
        // The Media tab lists this folder. An existing file of the same name is overwritten, so
        // reruns stay stable.
        File dir = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 320 by 240 solid-cyan bitmap written as JPEG at quality 90 is enough for the editor to
        // load and save.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
