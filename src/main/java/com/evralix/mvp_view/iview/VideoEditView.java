package com.evralix.mvp_view.iview;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Video join screen: one thumbnail and one duration (ms) per clip, in clip order.
 */
public interface VideoEditView {

    void appendComplete(String url);

    void updateVideoThum(List<Bitmap> thumbLst);

    void updateTotalTime(List<Integer> lstDuration);
}
