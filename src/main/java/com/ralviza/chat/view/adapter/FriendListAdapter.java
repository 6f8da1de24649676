/*
 * Builds the friend list rows: avatar, presence icon, display name, an optional status line, and a
 * header letter on the first row of each initial. The friend list is the caller's list, held by
 * reference. The header logic compares each row with the one above it, so letters group correctly
 * only when that list is sorted by display name. Every call inflates a new row.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.ralviza.chat.system.AvatarLoader;
import com.ralviza.chat.system.AvatarStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class FriendListAdapter extends BaseAdapter{

    Context context;
    List<Friend> friends = new ArrayList<>();
    LayoutInflater inflater;
    AvatarLoader avatarLoader;
    ImageLoader imageLoader;

    /**
     * The avatar loader is supplied by the caller, whereas ChatListAdapter builds its own.
     */
    public FriendListAdapter(Context context, List<Friend> friends, AvatarLoader loader){
        this.context = context;
        this.friends = friends;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarLoader = loader;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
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
        View item              = inflater.inflate(R.layout.fragment_friend_item, null);
        TextView indicatorText = item.findViewById(R.id.txt_indicator);
        CircularImageView photoImage = item.findViewById(R.id.img_photo);
        TextView nameText = item.findViewById(R.id.txt_nama);
        TextView statusText = item.findViewById(R.id.txt_status);
        ImageView statusImage = item.findViewById(R.id.img_status);

        String name;

        // A missing name falls back to the normalized username, and the avatar loader is given the
        // photo, name and status views.
        if (StringUtils.isNullOrEmpty(friends.get(i).getName())){
            name = AccountUtils.normalizeUsername(friends.get(i).getUsername());
            avatarLoader.showProfile(friends.get(i).getUsername(), photoImage, nameText, statusText);
        } else {
            // di cek juga apkh dapet picture apa ga
            name = friends.get(i).getName();
            // A named friend's avatar is read from the local avatar store only when a picture hash
            // exists; otherwise the photo view keeps whatever the layout sets.
            if (!StringUtils.isNullOrEmpty(friends.get(i).getPic_hash())){
                String fileName = AccountUtils.normalizeUsername(friends.get(i).getUsername());
                String savePath = new File(AvatarStore.avatarDir, fileName).getAbsolutePath();
                imageLoader.displayImage("file://" + savePath, photoImage);
            }
        }

        //set presence
        statusImage.setImageResource(PresenceUtils.getStatusIcon(friends.get(i).getPresence().toString()));

        // Row 0 always shows its initial. A later row shows it only when its uppercased first
        // letter differs from the previous row's. For example, "anna" then "Bob" shows B, and
        // "Bob" then "bill" hides it. Each display name must be non-empty, because charAt(0) is
        // read.
        if (i == 0)
        {
            indicatorText.setVisibility(View.VISIBLE);
            indicatorText.setText(String.valueOf(name.charAt(0)).toUpperCase());
        } else {
            // The previous row's display name is rebuilt with the same fallback as this row's, so
            // both sides of the comparison match what is displayed.
            String pre = StringUtils.isNullOrEmpty(friends.get(i-1).getName()) ? AccountUtils.normalizeUsername(friends.get(i-1).getUsername()) : friends.get(i-1).getName();
            if (!String.valueOf(pre.charAt(0)).toUpperCase().equals(String.valueOf(name.charAt(0)).toUpperCase()))
            {
                indicatorText.setVisibility(View.VISIBLE);
                indicatorText.setText(String.valueOf(name.charAt(0)).toUpperCase());
            } else {
                indicatorText.setVisibility(View.GONE);
            }
        }

        nameText.setText(MessageUtils.createSpannable(name, nameText.getPaint().getFontMetricsInt()));

        // A null or empty status hides the line; otherwise the status text goes through
        // createSpannable.
        if (StringUtils.isNullOrEmpty(friends.get(i).getStatus()))
            statusText.setVisibility(View.GONE);
        else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(MessageUtils.createSpannable(friends.get(i).getStatus(), statusText.getPaint().getFontMetricsInt()));
        }

        return item;
    }
}
