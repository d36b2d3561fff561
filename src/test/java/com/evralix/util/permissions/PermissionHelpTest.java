/*
 * Runs PermissionHelp against a Robolectric activity. A refused location permission brings up a
 * dialog instead of an answer, cancelling that dialog reports onFailure, and after the permission
 * is granted a second applyPermission reports onSuccessful. Each answer is appended to answers, so
 * the asserted string records which callbacks ran and in what order.
 */
package com.evralix.util.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.evralix.AppStart;
import com.evralix.phonedrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelpTest {
    private final StringBuilder answers = new StringBuilder();

    @Test
    public void refusingAndCancellingTheSettingsEndsInFailure() throws Exception {
        AppStart.grantPermissions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission starts out refused on this activity, so applyPermission has to request
        // it.
        shadowOf(host).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionHelp help = new PermissionHelp(host);
        help.setCallback(new PermissionHelp.PermissionCallback() {
            @Override
            public void onSuccessful() {
                answers.append("ok ");
            }

            @Override
            public void onFailure() {
                answers.append("failed ");
            }
        });
        help.applyPermission();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The reply refuses the one requested permission; -1 is PackageManager.PERMISSION_DENIED.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        AppStart.idle(100);
        // A refusal alone calls neither callback; the outcome waits for the dialog.
        assertEquals("", answers.toString());
        AppStart.button(ShadowDialog.getLatestDialog(), host.getString(R.string.Label_cancel)).performClick();
        assertEquals("failed ", answers.toString());

        shadowOf(host).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        help.applyPermission();
        // No idling follows this applyPermission, so the ok answer must already be appended when
        // the call returns, after the earlier failed.
        assertEquals("failed ok ", answers.toString());
    }
}
