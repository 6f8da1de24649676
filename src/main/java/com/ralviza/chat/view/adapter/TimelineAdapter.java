/*
 * Builds the rows of a timeline of RecentUpdate entries. getView picks a layout by the update's
 * type code: "N" is a name change, "C" a new contact, "DP" a picture change and "S" status text,
 * and any other code gets a bare status row. It then fills the sender fields every layout shares:
 * name, time, presence icon and avatar. Avatars come from AvatarLoader when the sender has no
 * name, or else straight from the avatar directory through the Universal Image Loader. Every
 * branch inflates a fresh row, so convertView is never reused.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.Emoji;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.system.AvatarLoader;
import com.ralviza.chat.system.AvatarStore;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.DateUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class TimelineAdapter extends BaseAdapter {

    /**
     * The stored list is the caller's own object, and count and items read it directly, so the
     * caller's changes appear after notifyDataSetChanged.
     */
    List<RecentUpdate> updates;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;


    /**
     * Built once in the constructor from the XMPP connection that exists at that moment.
     */
    AvatarLoader avatarLoader;

    public TimelineAdapter(Context context, List<RecentUpdate> u) {
        super();
        this.context = context;
        this.updates = u;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Process-wide Universal Image Loader singleton, which has to be initialised before
        // displayImage is called.
        this.imageLoader = ImageLoader.getInstance();
        //setting avatar loader
        avatarLoader = new AvatarLoader(context, XmppConnectionManager.getInstance().getConnection());
    }



    @Override
    public int getCount() {
        return updates.size();
    }

    @Override
    public Object getItem(int position) {
        return updates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;

        // The type is the receiver of equals, so an update with a null type throws here.
        if(updates.get(position).getType().equals("N")){//name change
            view = inflater.inflate(R.layout.fragment_timeline_status, null);
            TextView txtStatus = view.findViewById(R.id.txt_status);
            // Each name is escaped and wrapped in <b>, so the old and new names show bold, as typed,
            // between the two string resources; replaceEmoji at 20dp then runs over the whole text.
            txtStatus.setText(Emoji.replaceEmoji(Html.fromHtml(context.getString(R.string.ru_change_name1) +
                    " <b>" + TextUtils.htmlEncode(updates.get(position).getValue_old()) + "</b> " + context.getString(R.string.ru_change_name2) + " <b>" +
                    TextUtils.htmlEncode(updates.get(position).getValue_new()) + "</b>"),txtStatus.getPaint().getFontMetricsInt(),AndroidUtilities.dp(
                            20.0f)));

        }else if(updates.get(position).getType().equals("C")){//new contact
            view = inflater.inflate(R.layout.fragment_timeline_status, null);
            TextView txtStatus = view.findViewById(R.id.txt_status);
            txtStatus.setText(context.getString(R.string.ru_new_contact));
        }
        else if(updates.get(position).getType().equals("DP")) {//change pic
            // The image loads only when value_new is non-empty, but the file shown is the sender's
            // avatar file named by the normalised username, not value_new itself.
            view = inflater.inflate(R.layout.fragment_timeline_picture, null);
            ImageView imgPicture = view
                    .findViewById(R.id.img_picture);
            if (!StringUtils.isNullOrEmpty(updates.get(position).getValue_new())) {
                String path = new File(AvatarStore.avatarDir, AccountUtils.normalizeUsername(updates.get(position).getFrom().getUsername())).getAbsolutePath();
                imageLoader.displayImage("file://" + path, imgPicture);
                imgPicture.setOnClickListener(new ExpandImageClickListener(this, imgPicture));
            }
        }
        else if(updates.get(position).getType().equals("S")){//change status text
            view = inflater.inflate(R.layout.fragment_timeline_status, null);
            TextView txtStatus = view.findViewById(R.id.txt_status);
            // value_new is shown with emoji scaled to 20dp; unlike the name-change row, it is not
            // passed through Html.
            txtStatus.setText(Emoji.replaceEmoji(updates.get(position).getValue_new(), txtStatus.getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(20.0f)));
        }
        else{
            // An unknown type code still gets a status row, filled only with the shared sender
            // fields below; txt_status keeps whatever the layout defines.
            view = inflater.inflate(R.layout.fragment_timeline_status, null);
        }
        // These ids are looked up on both layouts, so fragment_timeline_picture must also contain
        // txt_name, txt_time, img_status and img_photo, or the calls below throw.
        TextView txtName = view.findViewById(R.id.txt_name);
        TextView txtTime = view.findViewById(R.id.txt_time);
        ImageView imgStatus = view.findViewById(R.id.img_status);
        CircularImageView imgPhoto = view.findViewById(R.id.img_photo);
        String name="";
        // With no display name, the normalised username is shown, and AvatarLoader gets the photo
        // and name views plus a new TextView that is not in the row, so nothing written to that
        // last view appears.
        if(StringUtils.isNullOrEmpty(updates.get(position).getFrom().getName())){
            name = AccountUtils.normalizeUsername(updates.get(position).getFrom().getUsername());
            avatarLoader.showProfile(updates.get(position).getFrom().getUsername(),imgPhoto,txtName,new TextView(context));
        }else{
            name = updates.get(position).getFrom().getName();
            // With a display name, the avatar file loads only when pic_hash is non-empty;
            // otherwise imgPhoto keeps its layout default.
            if (!StringUtils.isNullOrEmpty(updates.get(position).getFrom().getPic_hash())) {
                String path = new File(AvatarStore.avatarDir, AccountUtils.normalizeUsername(updates.get(position).getFrom().getUsername())).getAbsolutePath();
                imageLoader.displayImage("file://" + path, imgPhoto);
            }
        }
        txtTime.setText(DateUtils.formatTime(updates.get(position).getTime()));
        // The name is set after showProfile, so any text showProfile put on txtName synchronously
        // is replaced by this value.
        txtName.setText(Emoji.replaceEmoji(name,txtName.getPaint().getFontMetricsInt(),AndroidUtilities.dp(
                20.0f)));
        // The icon is chosen from the presence's toString, so a sender with a null presence throws
        // here.
        imgStatus.setImageResource(PresenceUtils.getStatusIcon(updates.get(position).getFrom().getPresence().toString()));
        return view;
    }

}
