package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

/**
 * Asks the download service to download one item of the drone's media.
 */
public class DronDownloadSingleEvent {
    private MultiMediaItemBean itemBean;

    public DronDownloadSingleEvent(MultiMediaItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public MultiMediaItemBean getItemBean() {
        return itemBean;
    }
}
