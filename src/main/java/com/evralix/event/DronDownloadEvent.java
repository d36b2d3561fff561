package com.evralix.event;

import com.evralix.mvp_view.cloudmedia.LandMediaFragment;

/**
 * Asks the download service to download the items selected in the drone media list.
 */
public class DronDownloadEvent {
    private LandMediaFragment currentFrag;

    public DronDownloadEvent(LandMediaFragment currentFrag) {
        this.currentFrag = currentFrag;
    }

    public LandMediaFragment getCurrentFrag() {
        return currentFrag;
    }
}
