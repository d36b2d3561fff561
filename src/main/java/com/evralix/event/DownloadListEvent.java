package com.evralix.event;

import com.evralix.multimedia.MultiMediaItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when the drone media downloads ended; carries the items that were downloaded.
 */
public class DownloadListEvent {
    private List<MultiMediaItemBean> downList;

    public DownloadListEvent(ArrayList<MultiMediaItemBean> downList) {
        // Copied: the service clears its list right after posting.
        this.downList = new ArrayList<>(downList);
    }

    public List<MultiMediaItemBean> getDownList() {
        return downList;
    }
}
