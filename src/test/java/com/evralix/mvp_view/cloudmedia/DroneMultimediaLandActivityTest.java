package com.evralix.mvp_view.cloudmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.server.DroneDownlaodService;
import com.evralix.standin.BackEnd;
import com.evralix.standin.DroneHttp;
import com.evralix.util.HttpUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The drone's photos on the screen the flight screen opens: listed, downloaded to the phone and deleted on the drone. */
@RunWith(RobolectricTestRunner.class)
public class DroneMultimediaLandActivityTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private final File phonePhotos = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
    private BackEnd backEnd;
    private DroneHttp drone;
    private MainActivity main;
    private ActivityController<DroneMultimediaLandActivity> screen;
    private ServiceController<DroneDownlaodService> service;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
        card.newFolder("pic");
    }

    @After
    public void tearDown() {
        if (service != null) {
            screen.pause().stop().destroy();
            service.destroy();
        }
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void listedPhotoDownloadsToThePhoneWithTheSameBytes() throws Exception {
        File photo = photo("20261210_093000125", 200000);
        new File(phonePhotos, photo.getName()).delete();
        LandMediaFragment photos = open(new DroneHttp(card.getRoot()));
        AppStart.waitFor(() -> names(photos).size() == 1);

        cell(photos, photo.getName()).performClick();
        File downloaded = new File(phonePhotos, photo.getName());
        AppStart.waitFor(() -> downloaded.exists());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(downloaded.toPath()));
        // all downloads ended: the list is read again and marks the photo as on the phone
        AppStart.waitFor(() -> item(photos, photo.getName()).showHadDowned);
        assertTrue(item(photos, photo.getName()).showHadDowned);
    }

    @Test
    public void droneDeleteIsGoneFromTheNextListOnTheUsbPath() throws Exception {
        File deleted = photo("20261210_093000125", 1000);
        File kept = photo("20261210_094500000", 1000);
        // the link sets the USB path when the remote controller's USB carries it; its drone address is this machine
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_RC_USB;
        LandMediaFragment photos = open(new DroneHttp(card.getRoot(), 7068));
        AppStart.waitFor(() -> names(photos).size() == 2);

        text("Select").performClick();
        cell(photos, deleted.getName()).performClick();
        text("Delete").performClick();
        AppStart.waitFor(() -> names(photos).size() == 1);
        assertEquals(Collections.singletonList(kept.getName()), names(photos));
        assertFalse(deleted.exists());
    }

    @Test
    public void pagingReadsEveryPageOfALongListWithOneHeaderAMonth() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            // 25 photos in December, 20 in November: the pages of 20 split December and November
            String time = (i < 20 ? "202611" : "202612") + String.format("%02d_120000000", i < 20 ? i + 1 : i - 19);
            newestFirst.add(0, photo(time, 100).getName());
        }
        LandMediaFragment photos = open(new DroneHttp(card.getRoot()));
        AppStart.waitFor(() -> names(photos).size() == 45);

        assertEquals(newestFirst, names(photos));
        List<MultiMediaItemBean> data = photos.adapterMultiMediaRecycler.data;
        assertEquals(47, data.size());
        assertTrue(data.get(0).isMonthHeader());
        assertTrue(data.get(26).isMonthHeader());
    }

    @Test
    public void interruptedDownloadResumesFromWhereItStopped() throws Exception {
        File photo = photo("20261210_093000125", 3000000);
        File downloaded = new File(phonePhotos, photo.getName());
        File part = new File(phonePhotos, photo.getName() + ".nohttp");
        downloaded.delete();
        part.delete();
        drone = new DroneHttp(card.getRoot());
        LandMediaFragment photos = open(drone);
        AppStart.waitFor(() -> names(photos).size() == 1);

        drone.dropLinkAfter(1000000);
        cell(photos, photo.getName()).performClick();
        AppStart.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(downloaded.exists());
        long kept = part.length();
        assertTrue(kept > 0 && kept <= 1000000);

        // back in range: the link carries only what is missing, so only a resumed download can end
        drone.setOn(true);
        drone.dropLinkAfter(photo.length() - kept + 1000);
        cell(photos, photo.getName()).performClick();
        AppStart.waitFor(() -> downloaded.exists());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void linkLostWhileListingKeepsThePagesRead() throws Exception {
        for (int i = 0; i < 30; i++) {
            photo(String.format("20261210_12%02d00000", i), 100);
        }
        drone = new DroneHttp(card.getRoot());
        // the link drops right after the first page of photos and the (empty) list of the videos tab
        drone.dropLinkAfter(firstPage("pic") + firstPage("video"));
        LandMediaFragment photos = open(drone);
        AppStart.waitFor(() -> !names(photos).isEmpty());
        AppStart.idle(500);

        assertEquals(DroneHttp.PAGE, names(photos).size());
        assertEquals("IMG_20261210_122900000.jpg", names(photos).get(0));
    }

    /** A photo on the drone's card, named and dated as the drone names them. */
    private File photo(String time, int size) throws Exception {
        File photo = new File(card.getRoot(), "pic/IMG_" + time + ".jpg");
        byte[] bytes = new byte[size];
        new Random(time.hashCode()).nextBytes(bytes);
        Files.write(photo.toPath(), bytes);
        photo.setLastModified(new SimpleDateFormat("yyyyMMdd_HHmmssSSS").parse(time).getTime());
        return photo;
    }

    /** The length of a list's first page (JSON of plain ASCII: one byte a character). */
    private long firstPage(String type) {
        return HttpUtil.sendGet(drone.url() + "/uav.cgi?op=select&type=" + type + "&startPos=1").length();
    }

    /** Opens the drone's media as the flight screen does, with the download service it starts; the photos tab. */
    private LandMediaFragment open(DroneHttp drone) throws Exception {
        this.drone = drone;
        drone.pointAppAtThis();
        screen = Robolectric.buildActivity(DroneMultimediaLandActivity.class).setup();
        // Android creates the service that the screen starts; Robolectric only records the start
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null
                || !DroneDownlaodService.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(DroneDownlaodService.class, started).create().startCommand(0, 1);
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return (LandMediaFragment) fragment;
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static List<String> names(LandMediaFragment photos) {
        List<String> names = new ArrayList<>();
        for (MultiMediaItemBean item : photos.adapterMultiMediaRecycler.data) {
            if (!item.isMonthHeader()) {
                names.add(item.name);
            }
        }
        return names;
    }

    private static MultiMediaItemBean item(LandMediaFragment photos, String name) {
        for (MultiMediaItemBean item : photos.adapterMultiMediaRecycler.data) {
            if (name.equals(item.name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The grid cell that shows the named item. */
    private static View cell(LandMediaFragment photos, String name) {
        RecyclerView grid = (RecyclerView) ((ViewGroup) photos.getView()).getChildAt(0);
        AppStart.idle(200);
        int position = photos.adapterMultiMediaRecycler.data.indexOf(item(photos, name));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A text of the screen's bar. */
    private TextView text(String text) {
        return find(screen.get().getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
