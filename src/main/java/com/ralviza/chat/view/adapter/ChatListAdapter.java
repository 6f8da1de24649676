/*
 * Builds one row per conversation. Each row shows the friend's avatar, presence icon and display
 * name, a preview of the last message or a typing notice, the delivery icon, an unread badge and
 * the message time. Rows read straight from the ChatList entries passed in, so the caller's list
 * and this adapter share state, and a change shows only after notifyDataSetChanged. Each getView
 * call inflates a fresh row and looks up every view again.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.ChatList;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.DateUtils;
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

public class ChatListAdapter extends BaseAdapter {
    Context context;
    List<ChatList> chatList = new ArrayList<>();
    LayoutInflater inflater;
    ImageLoader imageLoader;
    AvatarLoader avatarLoader;

    public ChatListAdapter(Context ctx, List<ChatList> list)
    {
        this.context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatList = list;
        // The connection is fetched from the XmppConnectionManager singleton once, when the
        // adapter is built.
        avatarLoader = new AvatarLoader(context, XmppConnectionManager.getInstance().getConnection());
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell conversations apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = inflater.inflate(R.layout.fragment_obrolan_item, null);
        CircularImageView photoImage = item.findViewById(R.id.img_photo);
        ImageView statusImage = item.findViewById(R.id.img_status);
        TextView nameText = item.findViewById(R.id.txt_name);
        TextView statusText = item.findViewById(R.id.txt_status);
        ImageView messageStatus = item.findViewById(R.id.img_message_status);
        TextView timeText = item.findViewById(R.id.txt_time);
        RelativeLayout rlBadge = item.findViewById(R.id.rl_badge);
        TextView txtBadgeCount = item.findViewById(R.id.txt_badge_count);

        String name;
        // A friend without a name shows the normalized username, and the avatar loader is handed
        // the photo, name and status views for that profile. A named friend shows a cached avatar
        // file only when it has a picture hash.
        if (StringUtils.isNullOrEmpty(chatList.get(position).getFriend().getName())){
            name = AccountUtils.normalizeUsername(chatList.get(position).getFriend().getUsername());
            avatarLoader.showProfile(chatList.get(position).getFriend().getUsername(), photoImage, nameText, statusText);
        } else {
            name = chatList.get(position).getFriend().getName();
            if (!StringUtils.isNullOrEmpty(chatList.get(position).getFriend().getPic_hash())){
                String fileName = AccountUtils.normalizeUsername(chatList.get(position).getFriend().getUsername());
                String savePath = new File(AvatarStore.avatarDir, fileName).getAbsolutePath();
                imageLoader.displayImage("file://" + savePath, photoImage);
            }
        }
        statusImage.setImageResource(PresenceUtils.getStatusIcon(chatList.get(position).getFriend().getPresence().toString()));

        // The name goes through createSpannable with the view's font metrics, and so does a
        // text-message preview below.
        nameText.setText(MessageUtils.createSpannable(name, nameText.getPaint().getFontMetricsInt()));
        // A typing notice replaces the last-message preview and is drawn in italic with the
        // bg_bday colour.
        if (chatList.get(position).isTyping()){
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(context.getString(R.string.message_typing));
            statusText.setTypeface(null, Typeface.ITALIC);
            statusText.setTextColor(context.getResources().getColor(R.color.bg_bday));
        } else {
            // The separator colour is set first, so every preview branch except LAY keeps it.
            statusText.setTextColor(context.getResources().getColor(R.color.sparator));
            // An empty or null last-message text hides the preview line, whatever the message
            // type.
            if (StringUtils.isNullOrEmpty(chatList.get(position).getChatMessage().getText()))
                statusText.setVisibility(View.GONE);
            else {
                statusText.setVisibility(View.VISIBLE);
                // The type code picks the preview. T shows the message text, LAY shows a localized
                // string in primaryDark, and I, V, A, P and F show fixed italic labels. Any other
                // code, for example "L", falls through to "Location message". The type must be
                // non-null, because equals is called on it.
                String type = chatList.get(position).getChatMessage().getType();
                if (type.equals("T")){
                    statusText.setText(MessageUtils.createSpannable(chatList.get(position).getChatMessage().getText(), statusText.getPaint().getFontMetricsInt()));
                } else if (type.equals("LAY")){
                    statusText.setText(context.getString(R.string.message_lay));
                    statusText.setTextColor(context.getResources().getColor(R.color.primaryDark));
                }else if (type.equals("I")){
                    statusText.setText("Info message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }else if (type.equals("V")){
                    statusText.setText("Video message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }else if (type.equals("A")){
                    statusText.setText("Audio message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }else if (type.equals("P")){
                    statusText.setText("Picture message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }else if (type.equals("F")){
                    statusText.setText("File message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }else {
                    statusText.setText("Location message");
                    statusText.setTypeface(null, Typeface.ITALIC);
                }
            }
        }

        // The delivery icon depends on the message event and on whether the message was received.
        // It is set even while the typing notice shows.
        messageStatus.setImageResource(MessageUtils.getMessageIcon(chatList.get(position).getChatMessage().getEvent(), chatList.get(position).getChatMessage().isReceive()));
        // For example, a count of 3 shows the badge with "3"; a count of zero or below hides it.
        if (chatList.get(position).getNew_message_count() > 0) {
            rlBadge.setVisibility(View.VISIBLE);
            txtBadgeCount.setText(String.valueOf(chatList.get(position).getNew_message_count()));
        } else {
            rlBadge.setVisibility(View.GONE);
        }
        timeText.setText(DateUtils.formatTime(chatList.get(position).getChatMessage().getDate()));

        return item;
    }
}
