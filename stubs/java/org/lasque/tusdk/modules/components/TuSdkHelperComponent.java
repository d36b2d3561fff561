/* Stand-in for the TuSDK video SDK (not served by any registry): opens an image editing component in its own screen; the image engine is not available, so the component's delegate is told so instead. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.view.animation.Animation;

import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
    public TuSdkHelperComponent(Activity activity) {
    }

    public void presentModalNavigationActivity(TuFragment fragment, Animation enterAnimation, Animation exitAnimation, boolean filpAction) {
        TLog.w("%s: the TuSDK image editing components are not available.", "TuSdkHelperComponent");
        fragment.notifyComponentError(new Error("TuSDK image editing components are not available"));
    }
}
