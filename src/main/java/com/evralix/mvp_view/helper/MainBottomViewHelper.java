package com.evralix.mvp_view.helper;

import android.view.View;
import android.view.ViewGroup;

import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;

/**
 * The main screen's bottom bar: tabs Device (1), Media (2), Explore (3) and My (4). A tap goes to
 * MainActivity.onMainBottomClick, which switches the fragment and calls select.
 */
public class MainBottomViewHelper implements View.OnClickListener {

    private final MainActivity mainActivity;
    /** tabs in index order 1 to 4 */
    private final View[] tabs;

    public MainBottomViewHelper(View include_main_bottom, MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        tabs = new View[]{
                include_main_bottom.findViewById(R.id.ll_mainBottom_Device),
                include_main_bottom.findViewById(R.id.ll_mainBottom_Media),
                include_main_bottom.findViewById(R.id.ll_mainBottom_Explore),
                include_main_bottom.findViewById(R.id.ll_mainBottom_My)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        mainActivity.onMainBottomClick(v);
    }

    /** Shows tab index (1 Device, 2 Media, 3 Explore, 4 My) as the selected one. */
    public void select(byte index) {
        for (int i = 0; i < tabs.length; i++) {
            setSelected(tabs[i], i + 1 == index);
        }
    }

    /** The tab's icon and label follow its state through their selectors. */
    private void setSelected(View view, boolean selected) {
        view.setSelected(selected);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSelected(group.getChildAt(i), selected);
            }
        }
    }
}
