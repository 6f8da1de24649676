/*
 * Lists friends loaded from the database in onCreate, and a tap opens a popup whose cancel entry
 * is handled by PendingMenuListener. NotificationCenter events add or remove rows. After onCreate
 * the friends list is changed in place, never reassigned. Each refresh task therefore only
 * notifies the adapter built from it and then picks list or hint.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.view.adapter.RequestPendingAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists friends stored with type "to" and keeps the list current from NotificationCenter events
 * 122 and 123.
 */
public class PendingFriendFragment extends Fragment implements NotificationObserver {

    ListView listView;
    TextView hintText;

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Starts as an empty list, so a failed query still leaves a usable list and the fragment shows
     * the hint.
     */
    List<Friend> friends = new ArrayList<>();
    RequestPendingAdapter adapter;

    final void showHint() {
        AndroidUtilities.runOnUIThread(new ShowPendingHintTask(this));
    }

    final void showList() {
        AndroidUtilities.runOnUIThread(new ShowPendingListTask(this));
    }

    // notification ids this fragment listens to
    private void registerListeners() {
        NotificationCenter.getInstance().addObserver(this, 122);
        NotificationCenter.getInstance().addObserver(this, 123);
    }

    private void unregisterListeners() {
        NotificationCenter.getInstance().removeObserver(this, 122);
        NotificationCenter.getInstance().removeObserver(this, 123);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_main);
        hintText = view.findViewById(R.id.txt_hint);
        // Uses whatever adapter onCreate(Bundle) built; that adapter wraps the friends list mutated
        // below.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PendingItemClickListener(this));
        // Visibility here comes from the list loaded in onCreate; later changes go through the
        // refresh tasks.
        if (friends.size() > 0)
            showList();
        else
            showHint();

        registerListeners();
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dbHelper = new DatabaseHelper(context);
        try {
            // On SQLException the catch keeps the initial empty list; the null check covers a
            // query that returns no list object.
            friends = dbHelper.friendDao.queryBuilder().where().like("type", "to").query();
            if (friends == null)
                friends = new ArrayList<>();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Built after the query so it receives the final list instance, whichever branch ran.
        adapter = new RequestPendingAdapter(context, friends);
    }

    @Override
    public void onNotification(int id, Object... args) {
        if (id == 122) {
            Friend friend = (Friend) args[0];
            // Appends without a duplicate check. The refresh task shows the list.
            friends.add(friend);
            AndroidUtilities.runOnUIThread(new PendingAddRefreshTask(this));
            return;
        }

        if (id == 123) {
            Friend friend = (Friend) args[0];
            // Removes only the first friend with the same username, and posts the refresh even
            // when none matched.
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getUsername().equals(friend.getUsername())) {
                    friends.remove(i);
                    break;
                }
            }
            AndroidUtilities.runOnUIThread(new PendingRemoveRefreshTask(this));
            return;
        }



    }
}
