package com.evralix.mvp_view;

import android.widget.RelativeLayout;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.phonedrone.R;

/**
 * Magnetometer calibration, opened from the flight screen: starts the calibration at once and
 * shows its steps through RectifyDroneHelper, as the aircraft settings do.
 */
public class RectifyMagnetometerActivity extends BaseActivity {
    private RelativeLayout ll_rectify;
    private RectifyDroneHelper rectifyDroneHelper;

    @Override
    public int getContentView() {
        return R.layout.activity_rectify_magnetometer;
    }

    @Override
    public void findViews() {
        ll_rectify = (RelativeLayout) findViewById(R.id.ll_rectify);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_magnetometer_calibration));
        rectifyDroneHelper = new RectifyDroneHelper(this, ll_rectify);
        rectifyDroneHelper.startRectify((byte) 1);
    }

    @Override
    public void initLisenter() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rectifyDroneHelper != null) {
            rectifyDroneHelper.onDestory();
        }
    }
}
