/*
 * Runs the Explore tab, the topic detail, the picture viewer and the My content screens against a
 * BackEnd. Topics are created through the app's own UploadAndSharedBiz by publish, which writes a
 * small JPEG and uploads it on a background thread. Tests log in through AppStart, publish, open
 * the main screen with openExplore or openMyProducts, then find lists inside child fragments and
 * read their data through the adapters. Reflection reaches the private adapter of
 * MyContentActivity and the pull-to-refresh handler. Server-side counts are read through me(),
 * which looks up the logged-in user by the app's token. tearDown unregisters the main screen from
 * the default EventBus and closes the app's socket before stopping the back end.
 */
package com.evralix.mvp_view.mainActivity.ExploreFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.beans.TopicBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_biz.TopicBiz;
import com.evralix.mvp_biz.UploadAndSharedBiz;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.MyContentActivity;
import com.evralix.mvp_view.TopicDetailActivity;
import com.evralix.mvp_view.TopicPictureActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.AdapterProductRecycler;
import com.evralix.mvp_view.helper.AdapterTopics;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Explore tab's topics, a topic's detail and picture, and the users' content, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreFragmentTest {
    private BackEnd backEnd;
    /**
     * Set by openExplore or openMyProducts; it is still null in tearDown when a test never opened
     * the main screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        // Static and left over from earlier tests, so it is reset before the app starts.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
    }

    @After
    public void tearDown() {
        if (main != null) {
            EventBus.getDefault().unregister(main.get());
        }
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void hottestWithItsBannerAndNewestPageThroughTheTopicsRefreshAndReachTheLastPage() throws Exception {
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        for (int i = 1; i <= 12; i++) {
            publish("Topic " + i);
        }
        // Likes topic id 3 once; the hottest list is then expected to put Topic 3 first, above
        // eleven topics with no likes.
        new TopicBiz().actionTopic(GduApplication.getSingleApp().getToken(), 3, TopicBiz.LIKE);
        openExplore();

        // hottest: the most liked first, under the banner that shows it
        ListView hottest = list(HottestFragment.class);
        // A page holds 10 topics, so the first load of 12 shows 10, and scrolling to the end loads
        // the other 2.
        AppStart.waitFor(() -> adapter(hottest).data.size() == 10);
        assertEquals("Topic 3", adapter(hottest).data.get(0).title);
        assertTrue(hottest.getChildAt(0).findViewById(R.id.viewflow_adbanner).isShown());
        scrollToEnd(hottest);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 12);
        assertEquals(12, adapter(hottest).data.size());

        // newest: a page, the next one at the end of the list, then no more
        main.get().findViewById(R.id.main_fragment_new).performClick();
        ListView newest = list(NewestFragment.class);
        AppStart.waitFor(() -> adapter(newest).data.size() == 10);
        // Newest comes in reverse publishing order: Topic 12 first and, after the second page,
        // Topic 1 at index 11.
        assertEquals("Topic 12", adapter(newest).data.get(0).title);
        scrollToEnd(newest);
        AppStart.waitFor(() -> adapter(newest).data.size() == 12);
        assertEquals("Topic 1", adapter(newest).data.get(11).title);
        scrollToEnd(newest);
        // A third scroll past the last topic only brings the no-more-data toast and leaves the
        // list at 12.
        AppStart.waitFor(() -> main.get().getString(R.string.No_More_Data).equals(AppStart.toast()));
        assertEquals(main.get().getString(R.string.No_More_Data), AppStart.toast());
        assertEquals(12, adapter(newest).data.size());

        // pull to refresh starts again at the first page, with what was published since
        publish("Topic 13");
        // The list is moved back to the top and given time to settle before the refresh is
        // started.
        newest.setSelection(0);
        AppStart.idle(300);
        pullToRefresh((PtrFrameLayout) newest.getParent());
        // The refresh replaces the list rather than adding to it: 10 items again, now headed by
        // Topic 13.
        AppStart.waitFor(() -> adapter(newest).data.size() == 10 && "Topic 13".equals(adapter(newest).data.get(0).title));
        assertEquals("Topic 13", adapter(newest).data.get(0).title);
        assertEquals(10, adapter(newest).data.size());
    }

    @Test
    public void topicDetailLikesCollectsSharesAndDeletesOnesOwnTopic() throws Exception {
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        publish("Sunset");
        openExplore();
        ListView hottest = list(HottestFragment.class);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 1);
        // Clicking the row's intro text opens the detail; AppStart.follow then gives back the
        // activity that the main screen started.
        hottest.getChildAt(0).findViewById(R.id.tv_itemTopic_intro).performClick();
        TopicDetailActivity detail = AppStart.follow(main, TopicDetailActivity.class).get();

        CheckBox like = (CheckBox) detail.findViewById(R.id.cb_itemTopic_like);
        like.performClick();
        // After a like, the box's text is the count; it goes back to the plain like label when the
        // count returns to zero.
        AppStart.waitFor(() -> "1".contentEquals(like.getText()));
        assertTrue(like.isChecked());
        like.performClick();
        AppStart.waitFor(() -> detail.getString(R.string.Label_like).contentEquals(like.getText()));
        assertFalse(like.isChecked());
        detail.findViewById(R.id.cb_itemTopic_collect).performClick();
        // Collecting is checked on the back end's user record, first at one and then back at zero.
        AppStart.waitFor(() -> me().collected == 1);
        assertEquals(1, me().collected);
        detail.findViewById(R.id.cb_itemTopic_collect).performClick();
        AppStart.waitFor(() -> me().collected == 0);
        assertEquals(0, me().collected);

        // share: the dialog's first chat app takes the topic
        detail.findViewById(R.id.tv_itemTopic_shared).performClick();
        AppStart.idle(300);
        // The share targets are the first RecyclerView found depth-first in the latest dialog's
        // window.
        RecyclerView targets = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        targets.getChildAt(0).performClick();
        AppStart.waitFor(() -> detail.getString(R.string.SuccessShared).equals(AppStart.toast()));
        assertEquals(detail.getString(R.string.SuccessShared), AppStart.toast());

        // delete: the list that opened the detail drops the topic
        detail.findViewById(R.id.iv_head_right).performClick();
        // The button with id btn_dialog_cancelUpload is the one that goes through with the delete:
        // the detail is then expected to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancelUpload).performClick();
        AppStart.waitFor(detail::isFinishing);
        // After going back, the hottest list the detail was opened from holds nothing, and the
        // back end counts no topics published by this user.
        AppStart.back(main, detail);
        assertEquals(0, adapter(hottest).data.size());
        assertEquals(0, me().published);
    }

    @Test
    public void pictureViewerShowsTheSizeAndDownloadsTheOriginal() throws Exception {
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        File photo = publish("Harbour");
        openExplore();
        ListView hottest = list(HottestFragment.class);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 1);
        // The topic's media_url key also names the downloaded file, with every slash turned into
        // an underscore.
        String key = adapter(hottest).data.get(0).media_url;
        hottest.getChildAt(0).findViewById(R.id.iv_itemTopic_pic).performClick();
        TopicPictureActivity viewer = AppStart.follow(main, TopicPictureActivity.class).get();
        TextView size = (TextView) viewer.findViewById(R.id.tv_topicPicture_size);
        // The picture's size is shown formatted as 0.1; the generated 64 by 48 JPEG is expected to
        // round to that.
        AppStart.waitFor(() -> viewer.getString(R.string.SizePicture, "0.1").contentEquals(size.getText()));
        assertEquals(viewer.getString(R.string.SizePicture, "0.1"), size.getText().toString());

        size.performClick();
        // Clicking the size asks for the download, and the dialog's sure button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        File original = new File(GduConfig.BaseDirectory + "/" + GduConfig.ImageDownlaod + "/" + key.replace("/", "_"));
        TextView progress = (TextView) viewer.findViewById(R.id.tv_topicPicture_downProgress);
        AppStart.waitFor(() -> viewer.getString(R.string.Label_HadSuccess).contentEquals(progress.getText()));
        // The download is compared byte for byte with the JPEG that publish wrote.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(original.toPath()));
    }

    @Test
    public void myContentListsOnesOwnAndAnotherUsersPublishedAndCollectedTopics() throws Exception {
        AppStart.logIn(backEnd, "anna@example.com", "secret1");
        publish("Anna's bridge");
        int tower = publishId("Anna's tower");
        // Ben collects Anna's tower but publishes only his field, so his own list holds one title
        // and his collection holds another.
        logInAnother("ben@example.com", "secret2");
        publish("Ben's field");
        new TopicBiz().actionTopic(GduApplication.getSingleApp().getToken(), tower, TopicBiz.COLLECT);
        MyContentActivity mine = openMyProducts();
        AppStart.waitFor(() -> !titles(mine).isEmpty());
        assertEquals(java.util.Arrays.asList("Ben's field"), titles(mine));
        mine.finish();
        // Under an ActivityController, finishing the activity above does not resume the main
        // screen, so resume() is driven by hand before clicking again.
        main.resume();
        main.get().findViewById(R.id.ll_fragMy_collect).performClick();
        MyContentActivity collected = AppStart.follow(main, MyContentActivity.class).get();
        AppStart.waitFor(() -> !titles(collected).isEmpty());
        assertEquals(java.util.Arrays.asList("Anna's tower"), titles(collected));

        // another user's content, from the head of her topic on Explore
        collected.finish();
        main.resume();
        openExploreTab();
        ListView hottest = list(HottestFragment.class);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 3);
        // Three topics are listed, one of them Ben's; if Ben's comes first, the row at index 1 is
        // Anna's, otherwise index 0 is.
        int annas = adapter(hottest).data.get(0).uid == me().uid ? 1 : 0;
        hottest.getChildAt(annas).findViewById(R.id.iv_itemTopic_head).performClick();
        MyContentActivity hers = AppStart.follow(main, MyContentActivity.class).get();
        AppStart.waitFor(() -> titles(hers).size() == 2);
        // Her list shows her two topics newest first: the tower, published last, above the bridge.
        assertEquals(java.util.Arrays.asList("Anna's tower", "Anna's bridge"), titles(hers));
    }

    @Test
    public void aLikeInOnesOwnScrolledContentMarksOnlyThatTopic() throws Exception {
        AppStart.logIn(backEnd, "anna@example.com", "secret1");
        for (int i = 1; i <= 5; i++) {
            publish("Topic " + i);
        }
        MyContentActivity mine = openMyProducts();
        AppStart.waitFor(() -> titles(mine).size() == 5);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recyclerView_myContent);
        // After 400 pixels of scrolling, the first rows on screen are views the RecyclerView has
        // reused, and the test checks that a like on one row shows on that row alone.
        list.scrollBy(0, 400);
        AppStart.idle(500);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        CheckBox top = (CheckBox) rows.getChildAt(0).findViewById(R.id.cb_itemTopic_like);
        CheckBox next = (CheckBox) rows.getChildAt(1).findViewById(R.id.cb_itemTopic_like);
        next.performClick();
        AppStart.waitFor(() -> "1".contentEquals(next.getText()));
        assertFalse(top.isChecked());
        next.performClick();
        AppStart.waitFor(() -> !next.isChecked());
        top.performClick();
        AppStart.waitFor(() -> "1".contentEquals(top.getText()));
        assertFalse(next.isChecked());
    }

    @Test
    public void aLikeWithoutLoggingInOpensTheLoginScreenAndCountsNothing() throws Exception {
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        publish("Meadow");
        // Dropping the token logs the app out, while the published topic stays on the back end.
        GduApplication.getSingleApp().setToken("");
        openExplore();
        ListView hottest = list(HottestFragment.class);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 1);

        CheckBox like = (CheckBox) hottest.getChildAt(0).findViewById(R.id.cb_itemTopic_like);
        like.performClick();
        // Without a token, the like only leads to the login screen.
        AppStart.follow(main, LoginAndRegisterActivity.class);
        TopicBiz topics = new TopicBiz();
        // Reads the topics again through TopicBiz to see that the back end counts no like for the
        // first topic, while the box still shows the label.
        topics.getUserTopics(1, (byte) 1, 1);
        assertEquals(0, topics.topics.get(0).like_num);
        assertEquals(main.get().getString(R.string.Label_like), like.getText().toString());
    }

    @Test
    public void anotherUsersTopicOffersNoDelete() throws Exception {
        AppStart.logIn(backEnd, "anna@example.com", "secret1");
        publish("Anna's lake");
        logInAnother("ben@example.com", "secret2");
        openExplore();
        ListView hottest = list(HottestFragment.class);
        AppStart.waitFor(() -> adapter(hottest).data.size() == 1);
        hottest.getChildAt(0).findViewById(R.id.tv_itemTopic_intro).performClick();
        TopicDetailActivity detail = AppStart.follow(main, TopicDetailActivity.class).get();

        View more = detail.findViewById(R.id.iv_head_right);
        // The more button is hidden for another user's topic; a click on it anyway must neither
        // finish the detail nor remove the topic.
        assertNotEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppStart.idle(500);
        assertFalse(detail.isFinishing());
        assertEquals(1, adapter(hottest).data.size());
    }

    /** The app logs out (its token is dropped), then another user logs in. */
    private void logInAnother(String account, String password) {
        GduApplication.getSingleApp().setToken("");
        AppStart.logIn(backEnd, account, password);
    }

    private void openExplore() throws Exception {
        main = AppStart.mainScreen();
        // close_video_imageview is clicked before any tab on the main screen.
        main.get().findViewById(R.id.close_video_imageview).performClick();
        openExploreTab();
    }

    private void openExploreTab() {
        main.get().findViewById(R.id.ll_mainBottom_Explore).performClick();
        // 1500 ms of idle lets the tab's child fragments be created before list() searches them.
        AppStart.idle(1500);
    }

    private com.evralix.standin.Accounts.User me() {
        return backEnd.accounts.userOf(GduApplication.getSingleApp().getToken());
    }

    private ListView list(Class<? extends Fragment> page) {
        // Both pages use the same list id, listview_hottest_fragment, so the page is picked by its
        // fragment class; a page not among ExploreFragment's children fails the test.
        for (Fragment fragment : ExploreFragment.getInstance().getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.listview_hottest_fragment);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static AdapterTopics adapter(ListView list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has header views,
        // so the AdapterTopics is unwrapped first.
        return (AdapterTopics) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The user's pull reaches the refresh line: the frame hands the refresh to the list's handler (the gesture's own
     * header animation reposts itself with no delay, which a paused test looper cannot run through).
     */
    private static void pullToRefresh(PtrFrameLayout frame) throws Exception {
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last item, with header rows counted in getCount(), brings the end of the
        // list on screen so the next page can load.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppStart.idle(300);
    }

    /** The titles of the topics the screen's list holds, top to bottom. */
    /** The main screen's My tab, then one's own published topics. */
    private MyContentActivity openMyProducts() throws Exception {
        main = AppStart.mainScreen();
        main.get().findViewById(R.id.close_video_imageview).performClick();
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(1000);
        main.get().findViewById(R.id.ll_fragMy_product).performClick();
        return AppStart.follow(main, MyContentActivity.class).get();
    }

    private static List<String> titles(MyContentActivity screen) {
        List<String> titles = new ArrayList<>();
        try {
            // adapterProductRecycler is private in MyContentActivity; any reflection failure
            // becomes an AssertionError, so the test fails at once.
            Field adapter = MyContentActivity.class.getDeclaredField("adapterProductRecycler");
            adapter.setAccessible(true);
            for (TopicBean topic : ((AdapterProductRecycler) adapter.get(screen)).data) {
                titles.add(topic.title);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, the view itself and then each child in order; the first match
        // wins, and null means there is none.
        if (type.isInstance(view)) {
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

    /** Publishes a photo as the logged-in user through the app's upload (token, upload, publish), off the main thread. */
    private static File publish(String title) throws Exception {
        return publish(title, new UploadAndSharedBiz());
    }

    private static int publishId(String title) throws Exception {
        UploadAndSharedBiz biz = new UploadAndSharedBiz();
        publish(title, biz);
        // uploadTopicId is read from the same UploadAndSharedBiz after its upload has ended.
        return biz.uploadTopicId;
    }

    private static File publish(String title, UploadAndSharedBiz biz) throws Exception {
        File dir = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
        dir.mkdirs();
        // Characters outside A-Z, a-z and 0-9 become underscores, so "Anna's tower" is saved as
        // Anna_s_tower.jpg.
        File photo = new File(dir, title.replaceAll("[^A-Za-z0-9]", "_") + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The red channel is title.length() * 20 mod 256, so titles of different lengths give
        // different photos: "Harbour" has 7 characters and gets red 140.
        bitmap.eraseColor(Color.rgb(title.length() * 20 % 256, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Integer.MIN_VALUE stays only if the thread never stored a result, -2 means upLoad threw,
        // and 0 is the one value the assertion accepts.
        int[] result = {Integer.MIN_VALUE};
        Thread upload = new Thread(() -> {
            try {
                result[0] = biz.upLoad(photo.getPath(), title, GduConfig.Type_IMAGE, null);
            } catch (Exception e) {
                result[0] = -2;
            }
        });
        upload.start();
        // waitFor polls until the upload thread has ended, so result[0] is final when it is read.
        AppStart.waitFor(() -> !upload.isAlive());
        assertEquals(0, result[0]);
        return photo;
    }
}
