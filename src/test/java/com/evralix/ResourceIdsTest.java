/*
 * Checks under Robolectric that ids held as plain numbers or inside URL strings name resources of
 * the expected type, and that app_name from each of three R classes resolves.
 */
package com.evralix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.evralix.config.Url_Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric resource ids that the code holds resolve in the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals(context.getString(com.evralix.phonedrone.R.string.app_name),
                context.getString(com.evralix.R.string.app_name));
        assertEquals("app_name", res.getResourceEntryName(com.evralix.remotecontrol.R.string.app_name));
        for (String video : new String[] {Url_Path.Plan_NoConn_Video_Path, Url_Path.Plan_Novice_Video_Conn_Remote,
                Url_Path.Plan_Novice_Video_Conn_Wifi, Url_Path.Plan_Novice_Video_Open_Plan}) {
            // The URL's last segment must be a number; any other segment throws
            // NumberFormatException and fails the test.
            int id = Integer.parseInt(Uri.parse(video).getLastPathSegment());
            // An id missing from the resources throws Resources.NotFoundException here, so a stale
            // id fails before the comparison.
            assertEquals("raw", res.getResourceTypeName(id));
        }
        // the flight screen's grid and no-preview background, loaded as "drawable://<id>"
        assertEquals("drawable", res.getResourceTypeName(2131231228));
        assertEquals("drawable", res.getResourceTypeName(2131232330));
    }
}
