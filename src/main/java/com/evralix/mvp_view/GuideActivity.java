/*
 * Builds a ViewPager of guide pages in code. Each page is a vertical LinearLayout with a title and
 * a body text, taken by the same index from two string arrays. A text indicator shows the current
 * page as "n/total" and is updated from the page-change listener. A button opens
 * NoviceHelperVideoActivity. The arrays are loaded in initViews before the adapter is set, because
 * the adapter reads them.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * Beginner's guide: pages with the first steps (titles and texts from R.array.Array_GuideTitles
 * and Array_GuideContents) and a button to the helper videos.
 */
public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView tv_indicator;
    private View btn_videos;
    private String[] titles;
    private String[] contents;

    @Override
    public int getContentView() {
        return R.layout.activity_guide;
    }

    @Override
    public void findViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        tv_indicator = (TextView) findViewById(R.id.tv_guide_indicator);
        btn_videos = findViewById(R.id.btn_guide_videos);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_Guide));
        titles = getResources().getStringArray(R.array.Array_GuideTitles);
        contents = getResources().getStringArray(R.array.Array_GuideContents);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // When the arrays differ in length, the extra entries of the longer one are never
                // shown; for example, 5 titles and 4 texts give 4 pages.
                return Math.min(titles.length, contents.length);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so a view matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(GuideActivity.this);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                // 24 dp converted to pixels. At density 2.0 this is 48 px on each side, and the
                // body text gets half of that, 24 px, as top spacing.
                int padding = (int) (24 * getResources().getDisplayMetrics().density);
                page.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(GuideActivity.this);
                title.setText(titles[position]);
                title.setTextSize(20);
                title.setGravity(Gravity.CENTER);
                page.addView(title);
                TextView content = new TextView(GuideActivity.this);
                content.setText(contents[position]);
                content.setGravity(Gravity.CENTER);
                content.setPadding(0, padding / 2, 0, 0);
                page.addView(content);
                // The page must be added to the container here; destroyItem removes this same view
                // when the pager drops the page.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The page-change listener only fires on a change, so the indicator for the first page is
        // set here.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        // Shows a one-based index over the adapter's count; page 0 of 4 pages reads "1/4".
        tv_indicator.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
    }

    @Override
    public void initLisenter() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        btn_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, NoviceHelperVideoActivity.class));
            }
        });
    }
}
