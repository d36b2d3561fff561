/*
 * Drives the photo editor through its bottom tool list. Tests write one-colour 400x300 JPEGs into
 * the app's photo folder, open PictureProcessActivity from the Media tab or straight with an
 * IMAGE_URL intent, and use crop, border, watermark, undo, redo and save. The editor keeps its
 * picture in the static currentBmp, which the tests compare by identity, size and pixels, while
 * returnTo also checks the preview shows that same bitmap. Border and watermark run in their own
 * screens for a result, built here from the started intent and answered by hand; native graphics
 * mode makes decoding, drawing and JPEG compression real, so pixel checks work.
 */
package com.evralix.mvp_view.pictureprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.share.UploadAndSharedActivity;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class PictureProcessActivityTest {
    /**
     * Adapter positions of the tools in the editor's list; tapTool scrolls to them before
     * clicking, so they must match the list's order.
     */
    private static final int BEAUTIFY = 0, CROP = 2, WATERMARK = 5, BORDER = 6;
    private Application app;
    private BackEnd backEnd;
    /**
     * The intent the splash sent, used by openFromMediaTab to build the main screen as the app
     * would.
     */
    private Intent splashSent;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        // Only the Media-tab test uses the returned intent.
        splashSent = AppStart.bootSplash();
        // the phone's GPU (the host's part): GPUImage asks for OpenGL ES 2.0
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @After
    public void tearDown() {
        // Only the Media-tab test builds the main screen, so main may be null here.
        if (main != null) {
            EventBus.getDefault().unregister(main);
        }
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void photoFromTheMediaTabIsCroppedFramedWatermarkedAndSaved() throws Exception {
        File photo = photo("DJI_0001.jpg", Color.BLUE);
        PictureProcessActivity editor = openFromMediaTab(photo);

        Bitmap opened = PictureProcessActivity.currentBmp;
        tapTool(editor, CROP);
        // The crop applies at once with its default area, keeping 400x300 but as a new bitmap
        // object.
        assertNotSame(opened, PictureProcessActivity.currentBmp);
        assertEquals(400, PictureProcessActivity.currentBmp.getWidth());
        assertEquals(300, PictureProcessActivity.currentBmp.getHeight());

        // Border comes before the watermark, since the watermark check compares against the framed
        // picture.
        Bitmap framed = addBorder(editor);
        addDateWatermark(editor);
        File saved = save(editor);

        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved file keeps the source name with _edit after it.
        assertTrue(saved.getName().startsWith("DJI_0001_edit"));
        // Saved dimensions equal the framed ones, so adding the date watermark does not resize.
        assertEquals(framed.getWidth(), picture.getWidth());
        assertEquals(framed.getHeight(), picture.getHeight());
        // the frame (border_1, pink) runs round the edge, the photo (blue) shows inside it
        assertNear(0xFFD81A60, picture.getPixel(2, 2));
        assertNear(0xFFD81A60, picture.getPixel(picture.getWidth() - 3, picture.getHeight() / 2));
        assertNear(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // the date watermark differs from the framed picture at the bottom right
        assertTrue(differs(framed, picture));
    }

    @Test
    public void undoGoesBackThroughTheQueueAndANewEditDropsTheRedo() throws Exception {
        PictureProcessActivity editor = open(photo("DJI_0002.jpg", Color.GREEN).getPath());
        // The opened bitmap is kept for the pixel comparison after the last undo.
        Bitmap original = PictureProcessActivity.currentBmp;
        Bitmap framed = addBorder(editor);

        // Undo brings back a 400-wide picture and the preview shows it; redo returns the very
        // framed object, so the history holds the bitmaps themselves.
        editor.findViewById(R.id.iv_head_before).performClick();
        assertEquals(400, PictureProcessActivity.currentBmp.getWidth());
        assertSame(PictureProcessActivity.currentBmp, shown(editor));
        editor.findViewById(R.id.iv_head_after).performClick();
        assertSame(framed, PictureProcessActivity.currentBmp);

        editor.findViewById(R.id.iv_head_before).performClick();
        // an edit made after an undo drops the undone (framed) result: nothing is left to redo
        tapTool(editor, CROP);
        Bitmap cropped = PictureProcessActivity.currentBmp;
        editor.findViewById(R.id.iv_head_after).performClick();
        // Redo after the crop leaves the crop: the framed result is gone.
        assertSame(cropped, PictureProcessActivity.currentBmp);
        editor.findViewById(R.id.iv_head_before).performClick();
        // Undoing the crop gives pixels equal to the original, checked with sameAs.
        assertTrue(PictureProcessActivity.currentBmp.sameAs(original));
        // Redo brings back the crop, which is what gets saved at 400x300.
        editor.findViewById(R.id.iv_head_after).performClick();

        Bitmap picture = BitmapFactory.decodeFile(save(editor).getPath());
        assertEquals(400, picture.getWidth());
        assertEquals(300, picture.getHeight());
    }

    @Test
    public void photoThatCannotBeReadOpensEmptyAndAnEditBringsNothingBack() throws Exception {
        // Text bytes under a .jpg name, so decoding fails.
        File broken = new File(album(), "DJI_0003_.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        PictureProcessActivity editor = open(broken.getPath());
        // Nothing decodes: no current picture and an empty preview, and crop and undo then leave
        // it null rather than throwing.
        assertNull(PictureProcessActivity.currentBmp);
        assertNull(shown(editor));

        tapTool(editor, CROP);
        assertNull(PictureProcessActivity.currentBmp);
        editor.findViewById(R.id.iv_head_before).performClick();
        assertNull(PictureProcessActivity.currentBmp);
    }

    @Test
    public void watermarkScreenHandsBackAnUntouchedPictureAndWritesThePhotosPlace() throws Exception {
        PictureProcessActivity editor = open(photo("DJI_0004.jpg", Color.BLUE).getPath());
        Bitmap opened = PictureProcessActivity.currentBmp;
        PictureWatermarkActivity mark = openWatermark(editor);
        // Confirming without picking a kind hands back the same pixels.
        mark.findViewById(R.id.iv_ok).performClick();
        assertTrue(returnTo(editor, mark).sameAs(opened));

        mark = openWatermark(editor);
        // the phone's geocoder (the host's part) has found where the photo was taken; no city is stored
        AppStart.idle(300);
        PictureProcessHelper.mLocation = "Shenzhen";
        // Toasts are reset so the null check sees only what this click shows; no toast means the
        // place was available.
        ShadowToast.reset();
        AdapterView<?> kinds = (AdapterView<?>) mark.findViewById(R.id.hlst_my_picture_process_list);
        // Position 2 is the kind this test picks for the place; addDateWatermark picks position 1.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        assertNull(ShadowToast.getTextOfLatestToast());
        mark.findViewById(R.id.iv_ok).performClick();
        // This time the returned picture differs from the opened one.
        assertFalse(returnTo(editor, mark).sameAs(opened));
    }

    private PictureProcessActivity openFromMediaTab(File photo) {
        main = Robolectric.buildActivity(MainActivity.class, splashSent).setup().get();
        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_Media).performClick();
        AppStart.idle(1000);
        // Searches the window for the first shown RecyclerView, which is the Media tab's grid.
        RecyclerView grid = find(main.getWindow().getDecorView(), RecyclerView.class);
        // Only rows currently laid out are checked; the one whose bean path equals the photo is
        // long-clicked to select it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object bean = grid.getChildAt(i).getTag();
            if (bean instanceof MultiMediaItemBean && photo.getPath().equals(((MultiMediaItemBean) bean).path)) {
                grid.getChildAt(i).performLongClick();
            }
        }
        AppStart.idle(600);
        // With the photo selected, iv_mediaFragBottom_video starts the editor, read from the
        // application's started queue.
        main.findViewById(R.id.iv_mediaFragBottom_video).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureProcessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PictureProcessActivity.class, intent).setup().get();
    }

    private static PictureProcessActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureProcessActivity.class);
        // Skips the Media tab: the path goes straight into IMAGE_URL.
        intent.putExtra(PictureProcessActivity.IMAGE_URL, path);
        return Robolectric.buildActivity(PictureProcessActivity.class, intent).setup().get();
    }

    /** The first frame, confirmed; returns the framed picture that the editor took back. */
    private static Bitmap addBorder(PictureProcessActivity editor) {
        tapTool(editor, BORDER);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PictureBorderActivity border = Robolectric.buildActivity(PictureBorderActivity.class, intent).setup().get();
        ((RecyclerView) border.findViewById(R.id.border_rec)).getChildAt(0).performClick();
        AppStart.idle(300);
        // Confirming finishes the border screen, which returnTo checks.
        border.findViewById(R.id.iv_ok).performClick();
        return returnTo(editor, border);
    }

    private static void addDateWatermark(PictureProcessActivity editor) {
        PictureWatermarkActivity mark = openWatermark(editor);
        AdapterView<?> kinds = (AdapterView<?>) mark.findViewById(R.id.hlst_my_picture_process_list);
        // Position 1 gives the date watermark, which differs finds at the bottom right.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        mark.findViewById(R.id.iv_ok).performClick();
        returnTo(editor, mark);
    }

    /** The watermark screen, opened from the editor's tool. */
    private static PictureWatermarkActivity openWatermark(PictureProcessActivity editor) {
        tapTool(editor, WATERMARK);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PictureWatermarkActivity.class, intent).setup().get();
    }

    /** Hands the finished screen's result back to the editor, which started it with the screen's intent. */
    private static Bitmap returnTo(PictureProcessActivity editor, Activity finished) {
        assertTrue(finished.isFinishing());
        // The data is passed as null, and the next check requires the preview to show currentBmp,
        // so the editor takes the new picture from that static.
        shadowOf(editor).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
        assertSame(PictureProcessActivity.currentBmp, shown(editor));
        return PictureProcessActivity.currentBmp;
    }

    /** Save: the editor writes the picture and opens the share screen on the file. */
    private File save(PictureProcessActivity editor) {
        editor.findViewById(R.id.tv_title_bar_right).performClick();
        Intent share = null;
        // Saving completes asynchronously: polls up to 50 times at 100 ms, about 5 s, for the
        // started share activity.
        for (int i = 0; i < 50 && share == null; i++) {
            AppStart.idle(100);
            share = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(UploadAndSharedActivity.class.getName(), share.getComponent().getClassName());
        return new File(share.getStringExtra(UploadAndSharedActivity.IMGPATH));
    }

    private static void tapTool(PictureProcessActivity editor, int position) {
        RecyclerView tools = (RecyclerView) editor.findViewById(R.id.common_bottom);
        // Scrolls first so a holder exists at the position; an off-screen position has no holder,
        // and findViewHolderForAdapterPosition returns null.
        tools.scrollToPosition(position);
        AppStart.idle(100);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.idle(300);
    }

    private static Bitmap shown(PictureProcessActivity editor) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_preview)).getDrawable();
        // Null when the preview has no drawable, as for an unreadable photo.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static boolean differs(Bitmap framed, Bitmap saved) {
        // Scans the bottom-right quarter (for 400x300: x 200-399, y 225-299) and reports a change
        // of more than 100 in any pixel's green channel; framed must be at least as large as
        // saved.
        int w = saved.getWidth(), h = saved.getHeight();
        for (int y = h * 3 / 4; y < h; y++) {
            for (int x = w / 2; x < w; x++) {
                if (Math.abs(Color.green(framed.getPixel(x, y)) - Color.green(saved.getPixel(x, y))) > 100) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertNear(int expected, int actual) {
        // Sums the red, green and blue differences and accepts under 40, e.g. 0xFFD81A60 against
        // 0xFFDA1C5E gives 2+2+2=6; alpha is ignored.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 40);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order; a matching view that is not shown is passed over, but its
        // children are still searched.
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

    /** A 400x300 photo of one colour in the app's photo folder, where the Media tab lists it. */
    private static File photo(String name, int color) throws Exception {
        File file = new File(album(), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 JPEG, so decoded pixels are near the colour but not exact, hence
            // assertNear.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static File album() {
        // Creates the photo folder if needed; used for both real and broken photos.
        File dir = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
        dir.mkdirs();
        return dir;
    }
}
