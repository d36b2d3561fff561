package com.evralix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.beans.CityInfo;
import com.evralix.config.GduConfig;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

import java.util.List;

/**
 * Rows of the country list. Each row (layoutId) shows the country's name (tv_changeCountry_name),
 * its section letter above the first row of a section (tv_changeCountry_letter), and a check mark
 * (iv_changeCountry_check) on the country chosen last (the stored COUNTRY_NAME).
 */
public class CityInfoAdapter extends BaseAdapter {

    private final Context context;
    private final List<CityInfo> items;
    private final int layoutId;
    private MySectionIndexer indexer;

    public CityInfoAdapter(Context context, List<CityInfo> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setIndexer(MySectionIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.tv_changeCountry_letter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_changeCountry_name);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_changeCountry_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityInfo info = items.get(position);
        holder.name.setText(info.name);
        if (indexer != null) {
            int section = indexer.getSectionForPosition(position);
            boolean first = indexer.getPositionForSection(section) == position;
            holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
            holder.letter.setText(String.valueOf(indexer.getSections()[section]));
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        String chosen = SPUtils.getString(context, GduConfig.COUNTRY_NAME);
        holder.check.setVisibility(chosen.equals(info.name) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        ImageView check;
    }
}
