/*
 * Shows the installed app version and a menu list of screens to open. initViews fills the menu
 * entries and then attaches the adapter, so the list always has its data when first drawn. The
 * adapter builds one row per entry and stores the row's position as its tag. onClick reads that
 * tag back and opens the matching screen.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.beans.MenuBean;
import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于本软件
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener
{
    private ListView listView;
    private TextView   tv_Version;
    private List<MenuBean> data;

    @Override
    public void findViews()
    {
        listView = (ListView) findViewById(R.id.listview_aboutMe);
        tv_Version = (TextView) findViewById(R.id.tv_aboutMe_AppVersion);
    }

    @Override
    public void initViews()
    {
        setTitle(getString(R.string.Label_AboutUs));
        // The entries must exist before the adapter is attached at the end of this method, because
        // getCount and getView read them.
        initData();
        // With the test-environment flag on, a fixed build stamp is added after the version name.
        // Otherwise the label is just "V" plus the version name, for example "V1.2.0".
        if (UavStaticVar.isOpenTextEnvironment){
            String versionName = GduConfig.getPackageInfo(this).versionName;
            tv_Version.setText("V" + versionName + "::2019-06-04 14:27:32");
        }else {
            String versionName = GduConfig.getPackageInfo(this).versionName;
            tv_Version.setText("V" + versionName );
        }
        listView.setAdapter(adapter);
    }

    private void initData()
    {
        data = new ArrayList<>();
        data.add(new MenuBean(getString(R.string.Label_aboutGDU)));
        data.add(new MenuBean(getString(R.string.Label_feedback)));
        data.add(new MenuBean(getString(R.string.Label_ConnectUS)));
        // The extra fourth entry is added only when the stored TEXT_MODE preference is true.
        if (SPUtils.getBoolean(this,SPUtils.TEXT_MODE)){
            data.add(new MenuBean("调试功能"));
        }
    }

    @Override
    public void initLisenter()
    {

    }

    private BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            // The null check makes the list count as empty if the adapter is asked before initData
            // has run.
            return null == data ? 0 : data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call; the recycled convertView passed in is replaced,
            // not reused.
            convertView = LayoutInflater.from(AboutMeActivity.this)
                    .inflate(R.layout.item_layout_menu, null);
            TextView label = (TextView) convertView.findViewById(R.id.tv_ItemMenu_Label);
            TextView Value = (TextView) convertView.findViewById(R.id.tv_ItemMenu_Value);
            View ll = convertView.findViewById(R.id.ll_ItemMenu);

            label.setText(data.get(position).label);
            Value.setVisibility(View.INVISIBLE);
            // The tag is the row index, which onClick casts back to int to pick the screen to
            // open.
            ll.setTag(position);
            ll.setOnClickListener(AboutMeActivity.this);
            return convertView;
        }
    };

    @Override
    public int getContentView()
    {
        return R.layout.activity_about_me;
    }

    @Override
    public void onClick(View v)
    {
        int pos = (int) v.getTag();
        // Positions 0 to 2 follow the order of the entries in initData. Any other position, such
        // as the optional fourth entry, matches no case and does nothing.
        switch (pos)
        {
            case 0:
                startActivity(new Intent(this, AboutGduActivtiy.class));
                break;
            case 1:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, ConnectUsActivity.class));
                break;
        }
    }
}
