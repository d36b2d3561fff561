/*
 * Binds MusicBean names and formatted durations to rows of item_music_list, reusing row views
 * through a tagged ViewHolder. MusicListActivity creates it before its scan finishes and later
 * swaps the list in with setData.
 */
package com.evralix.mvp_view.musicEdit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.beans.MusicBean;
import com.evralix.phonedrone.R;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MusicBean> data;


    public MusicListAdapter(Context context, ArrayList<MusicBean> data){
        this.context = context;
        this.data = data;

    }

    @Override
    public int getCount() {
        // data is null until MusicListActivity's scan delivers, so the list shows no rows
        // meanwhile.
        if(data != null)
            return data.size();
        else
            return 0;

    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so findViewById runs only when a
        // row is first inflated.
        if(convertView ==null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_music_list,null);
            holder.musicName = (TextView) convertView.findViewById(R.id.tv_music_name);
            holder.MusicTime = (TextView) convertView.findViewById(R.id.tv_music_time);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.musicName.setText(data.get(position).getName());
        holder.MusicTime.setText(data.get(position).getTime());


        return convertView;
    }

   public class ViewHolder{
       private TextView musicName;
       private TextView MusicTime;
   }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged, as
     * MusicListActivity's handler does.
     */
    public void setData(ArrayList<MusicBean> data){
        this.data = data;
    }

}
