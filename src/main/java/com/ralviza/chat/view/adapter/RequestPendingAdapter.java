/*
 * Lists pending friend requests, one row per Friend, showing only a display name. The name is the
 * friend's name, or the normalized username when the name is null or empty, and it goes through
 * createSpannable with the view's font metrics. The list is held by reference and read on each
 * call, and each row is inflated anew.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class RequestPendingAdapter extends BaseAdapter{
    Context context;
    List<Friend> friends = new ArrayList<>();
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public RequestPendingAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // getCount follows the current size of the caller's list, so additions appear after
        // notifyDataSetChanged.
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View item = inflater.inflate(R.layout.fragment_requestpending_item, null);
        TextView nameText = item.findViewById(R.id.txt_nama);

        String name =  StringUtils.isNullOrEmpty(friends.get(i).getName()) ? AccountUtils.normalizeUsername(friends.get(i).getUsername()) : friends.get(i).getName();

        nameText.setText(MessageUtils.createSpannable(name, nameText.getPaint().getFontMetricsInt()));
        return item;
    }
}
