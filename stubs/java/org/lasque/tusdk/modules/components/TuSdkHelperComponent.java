/* Stand-in for the TuSDK video SDK (not served by any registry): opens an image editing component in its own screen; without the engine's screens the component hands its image back to its delegate at once. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.view.animation.Animation;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
    public TuSdkHelperComponent(Activity activity) {
    }

    public void presentModalNavigationActivity(TuFragment fragment, Animation enterAnimation, Animation exitAnimation, boolean filpAction) {
        fragment.present();
    }
}
