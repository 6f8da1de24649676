/*
 * Backs the presence dropdown on the profile form with a list of status labels. Each row shows an
 * icon chosen from the lowercased label, next to the label as given.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.mapper.PresenceUtils;

import java.util.List;

class PresenceAdapter extends BaseAdapter
{

    /**
     * The inflater is taken from the application context in the constructor.
     */
    LayoutInflater inflater;
    /**
     * The label strings themselves; positions match the presence spinner's selection index.
     */
    List<String> items;
    final ActivityMyProfile profile;

    public PresenceAdapter(ActivityMyProfile activitymyprofile, List list)
    {
        profile = activitymyprofile;
        items = list;
        inflater = (LayoutInflater)activitymyprofile.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        // Every row reports id 0, so callers must rely on position rather than on the id.
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        // A new row is inflated on every call, and the recycled view passed in is not used.
        View row = inflater.inflate(R.layout.presence_dropdown, null);
        ImageView icon = row.findViewById(R.id.img_presence);
        TextView label = row.findViewById(R.id.txt_presence);
        // The icon is looked up by the lowercased label, while the text below keeps the label's
        // original case.
        icon.setImageResource(PresenceUtils.getStatusIcon(items.get(i).toLowerCase()));
        label.setText(items.get(i));
        return row;
    }
}
