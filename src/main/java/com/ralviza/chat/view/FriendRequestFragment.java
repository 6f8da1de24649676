/*
 * Shows incoming friend requests: rows whose type column is LIKE "from" are loaded in onCreate,
 * bound to a RequestPendingAdapter in onViewCreated and kept current through NotificationCenter
 * events. Id 121 appends the Friend in args[0], and id 123 drops the first entry with the same
 * username; both then refresh through AndroidUtilities.runOnUIThread. FriendRequestMenuListener
 * also edits friends directly, so the adapter is notified after every change. showList and
 * showHint choose which of listView and hintView is visible.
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

public class FriendRequestFragment extends Fragment implements NotificationObserver
{
    final void showList(){
        AndroidUtilities.runOnUIThread(new ShowListRunnable(this));
    }

    final void showHint(){
        AndroidUtilities.runOnUIThread(new ShowHintRunnable(this));
    }

    /**
     * Called from onViewCreated(View, Bundle) and undone in onDestroyView(). Keep these ids equal to unregisterEvents so
     * none stays registered.
     */
    private void registerEvents(){
        NotificationCenter.getInstance().addObserver(this, 121);
        NotificationCenter.getInstance().addObserver(this, 123);
    }

    private void unregisterEvents(){
        NotificationCenter.getInstance().removeObserver(this, 121);
        NotificationCenter.getInstance().removeObserver(this, 123);
    }


    @Override
    public void onNotification(int id, Object... args) {
        if(id == 121){

            // args[0] must be a Friend; any other type throws ClassCastException.
            Friend friend = (Friend)args[0];
            friends.add(friend);

            AndroidUtilities.runOnUIThread(new FriendAdapterRefreshRunnable(this));

        }else if(id == 123){

            Friend removedFriend = (Friend) args[0];

            // Matches on username rather than object identity, so a Friend built elsewhere still
            // removes the stored copy; only the first match goes, and no match leaves the list
            // unchanged.
            for(int i = 0; i < friends.size(); i++){
                Friend friend = friends.get(i);

                if(friend.getUsername().equals(removedFriend.getUsername())){
                    friends.remove(i);
                    break;
                }
            }

            AndroidUtilities.runOnUIThread(new RemoveRefreshRunnable(this));
        }
    }

    ListView listView;
    TextView hintView;
    Context context;
    RequestPendingAdapter adapter;
    /**
     * Starts as an empty list so it is never null; onCreate replaces it with the query result, and
     * if the query throws, this empty list stays.
     */
    List<Friend> friends = new ArrayList<Friend>();
    DatabaseHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dbHelper = new DatabaseHelper(context);

        try {
            friends = dbHelper.friendDao.queryBuilder().where().like("type", "from").query();
            if(friends == null){
                friends  = new ArrayList<Friend>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_main);
        hintView = view.findViewById(R.id.txt_hint);

        adapter = new RequestPendingAdapter(context, friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FriendRequestItemClickListener(this));

        if(friends.size() > 0){
            showList();
        }else{
            showHint();
        }

        // Registered only after listView, hintView and adapter are assigned, because the 121 and
        // 123 handlers and their runnables use all three.
        registerEvents();
    }


    @Override
    public void onDestroyView() {
        unregisterEvents();
        super.onDestroyView();
    }
}
