package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.ProfileItem;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.view.adapter.ProfileMenuAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A friend's profile: photo, name, status and the detail rows, with a favorite toggle. The friend
 * is the stored one whose username arrives in the "id" extra.
 */
public class ActivityProfile extends AppCompatActivity {

    Context appContext;
    DatabaseHelper dbHelper;
    Friend friend;
    ImageLoader imageLoader;
    ImageView photoView;
    TextView nameView;
    TextView statusView;
    ImageView statusIcon;
    ImageButton favoriteButton;
    ListView listView;
    List<ProfileItem> items = new ArrayList<ProfileItem>();
    ProfileMenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        appContext = getApplicationContext();
        dbHelper = new DatabaseHelper(appContext);
        imageLoader = ImageLoader.getInstance();
        photoView = findViewById(R.id.img_profile_photo);
        nameView = findViewById(R.id.txt_profile_name);
        statusView = findViewById(R.id.txt_profile_status);
        statusIcon = findViewById(R.id.img_profile_presence);
        favoriteButton = findViewById(R.id.btn_profile_favorite);
        listView = findViewById(R.id.lv_profile);
        try {
            friend = dbHelper.friendDao.queryForId(getIntent().getStringExtra("id"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        favoriteButton.setOnClickListener(new FavoriteToggleListener(this));
        findViewById(R.id.btn_profile_close).setOnClickListener(new ProfileCloseListener(this));
        runOnUiThread(new ProfileDisplayRunnable(this));
    }
}
