package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.AppStart;
import com.evralix.beans.TopicBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.Topic2UIHelper;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.util.RonStringUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

/** About, agreement, feedback, contact, guide, helper videos, web video and shop, from the My tab of the started app. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * Path of the video the helper screen shows first and returns to after another video is
     * closed.
     */
    private static final String DEFAULT_VIDEO = "android.resource://com.evralix.phonedrone/2131624005";

    private BackEnd backEnd;
    private MainActivity main;

    /**
     * The back end runs and the app points at it before the process starts; closing the video and
     * tapping My puts the tab's entries on screen.
     */
    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
    }

    /**
     * Clears the token so one set by a test does not carry over, unregisters the main screen from
     * the process-wide EventBus, then drops the socket and stops the server.
     */
    @After
    public void tearDown() {
        GduApplication.getSingleApp().setToken("");
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    /**
     * About menu rows 0 and 2 are about and contact; row 1 is feedback. back_tv(null) is called
     * directly as the back handler and must finish the agreement screen. Tapping the contact email
     * must start a SENDTO intent whose data is a mailto address for that email.
     */
    @Test
    public void aboutMenuLeadsToAboutAgreementAndContact() throws Exception {
        AboutMeActivity about = (AboutMeActivity) AppStart.open(main.findViewById(R.id.ll_my_AboutMe));
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_aboutMe_AppVersion)).getText().toString());
        assertEquals(about.getString(R.string.Label_aboutGDU), text(menuRow(about, 0), R.id.tv_ItemMenu_Label));
        assertEquals(about.getString(R.string.Label_ConnectUS), text(menuRow(about, 2), R.id.tv_ItemMenu_Label));

        Activity aboutGdu = AppStart.open(menuRow(about, 0));
        assertTrue(aboutGdu instanceof AboutGduActivtiy);
        Activity agreement = AppStart.open(aboutGdu.findViewById(R.id.tv_aboutGdu_agreement));
        assertTrue(agreement instanceof AreementActivity);
        ((AreementActivity) agreement).back_tv(null);
        assertTrue(agreement.isFinishing());

        Activity contact = AppStart.open(menuRow(about, 2));
        assertEquals(contact.getString(R.string.contact_email), text(contact.getWindow().getDecorView(), R.id.tv_connectUs_email));
        contact.findViewById(R.id.tv_connectUs_email).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + contact.getString(R.string.contact_email), mail.getDataString());
    }

    /**
     * The token is set after the screen opens and before submitting, so it is the one sent. The
     * server must keep exactly one record holding the content, the contact and that token under
     * the access-token key, and the screen finishes with the success toast.
     */
    @Test
    public void feedbackIsStoredByTheServerWithTheSendersToken() throws Exception {
        FeedBackActivity feedback = openFeedback();
        GduApplication.getSingleApp().setToken("token-of-ann");
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The map is slow to load");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("ann@example.com");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        AppStart.waitFor(feedback::isFinishing);

        assertEquals(1, backEnd.appSupport.feedback().size());
        Map<String, String> stored = backEnd.appSupport.feedback().get(0);
        assertEquals("The map is slow to load", stored.get("content"));
        assertEquals("ann@example.com", stored.get("contact"));
        assertEquals("token-of-ann", stored.get(WebUrlConfig.access_token));
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Content of spaces only counts as empty: the empty toast shows, nothing reaches the server
     * and the screen stays open. The one-second idle gives any request time to arrive before the
     * server is checked.
     */
    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        FeedBackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("   ");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        AppStart.idle(1000);
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(backEnd.appSupport.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }

    /**
     * Binding to port 0 takes a free port, and closing it at once leaves that port with nothing
     * listening, so the send cannot connect. The test waits until the send button is enabled,
     * idles, then expects the no-network toast, an open screen and the typed text kept for another
     * try.
     */
    @Test
    public void feedbackWithoutServerStaysToBeSentAgain() throws Exception {
        FeedBackActivity feedback = openFeedback();
        try (ServerSocket closed = new ServerSocket(0)) {
            WebUrlConfig.BASEURL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Hello");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        View send = feedback.findViewById(R.id.btn_feedback_submit);
        AppStart.waitFor(send::isEnabled);
        AppStart.idle(300);
        assertEquals(feedback.getString(R.string.global_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals("Hello", ((EditText) feedback.findViewById(R.id.et_feedback_content)).getText().toString());
    }

    /**
     * The guide's indicator reads page over total, counting from 1: page index 1 shows "2/" plus
     * the number of guide titles. The videos screen starts on the default video with close hidden;
     * choosing the Wi-Fi type switches the video and title and hides the type choice; closing
     * returns to the default and shows the choice again.
     */
    @Test
    public void guideLeadsToTheHelperVideos() throws Exception {
        Activity settings = AppStart.open(main.findViewById(R.id.iv_my_head_set));
        GuideActivity guide = (GuideActivity) AppStart.open(settings.findViewById(R.id.ll_appset_newbleGuide));
        int pages = guide.getResources().getStringArray(R.array.Array_GuideTitles).length;
        assertEquals("1/" + pages, text(guide.getWindow().getDecorView(), R.id.tv_guide_indicator));
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(1);
        assertEquals("2/" + pages, text(guide.getWindow().getDecorView(), R.id.tv_guide_indicator));

        Activity videos = AppStart.open(guide.findViewById(R.id.btn_guide_videos));
        VideoView video = (VideoView) videos.findViewById(R.id.vv_novicevideo_VideoView);
        assertEquals(DEFAULT_VIDEO, shadowOf(video).getVideoPath());
        assertEquals(View.GONE, videos.findViewById(R.id.iv_novicevideo_title_close_video).getVisibility());

        videos.findViewById(R.id.tv_novicevideo_bottom_ConnType_wifi).performClick();
        assertEquals("android.resource://com.evralix.phonedrone/2131624006", shadowOf(video).getVideoPath());
        assertEquals(videos.getString(R.string.Label_Novice_Helper_Bottom_Title_wifi_conn),
                text(videos.getWindow().getDecorView(), R.id.tv_novicevideo_bottom_title));
        assertEquals(View.GONE, videos.findViewById(R.id.ll_novicevideo_bottom_ConnType_layout).getVisibility());

        videos.findViewById(R.id.iv_novicevideo_title_close_video).performClick();
        assertEquals(DEFAULT_VIDEO, shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_novicevideo_bottom_ConnType_layout).getVisibility());
    }

    @Test
    public void topicVideoPlaysInTheWebVideoPlayer() throws Exception {
        TopicBean topic = new TopicBean();
        topic.media_url = "video/flight.mp4";
        // Cleared first so the intent read next is the one go2SeeVideo starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new Topic2UIHelper().go2SeeVideo(main, topic);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The player is built from that intent. It must play the media URL as formed by append2URl
        // and be playing at once, and the play checkbox must pause it.
        PlayWebVideoActivity player = Robolectric.buildActivity(PlayWebVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView_VideoDetail);
        assertEquals(RonStringUtils.append2URl(topic.media_url), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.checkbox_videoDetail_play).performClick();
        assertFalse(video.isPlaying());
    }

    /**
     * The shop's web view must load the base URL followed by SHOP_PATH.
     */
    @Test
    public void shopOpensTheMakersPage() throws Exception {
        Activity shop = AppStart.open(main.findViewById(R.id.ll_my_GduShop));
        assertEquals(WebUrlConfig.BASEURL + GduShopActivity.SHOP_PATH,
                shadowOf((WebView) shop.findViewById(R.id.wv_gdu_shop)).getLastLoadedUrl());
    }

    /**
     * About menu row 1 opens feedback.
     */
    private FeedBackActivity openFeedback() throws Exception {
        Activity about = AppStart.open(main.findViewById(R.id.ll_my_AboutMe));
        return (FeedBackActivity) AppStart.open(menuRow(about, 1));
    }

    /** The tappable part of a row of the About menu. */
    private static View menuRow(Activity about, int position) {
        // getChildAt counts only the rows the list has laid out, so the position must be a row on
        // screen or the call returns null.
        ListView list = (ListView) about.findViewById(R.id.listview_aboutMe);
        return list.getChildAt(position).findViewById(R.id.ll_ItemMenu);
    }

    /**
     * Takes any root view, such as a window's decor view, so text can be read from screens and
     * their windows alike.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
