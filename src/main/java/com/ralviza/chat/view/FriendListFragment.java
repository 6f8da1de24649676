/*
 * Shows friends stored with type "both" in a searchable list, kept in step with friend events from
 * NotificationCenter. Two lists are kept: allFriends is the full set, and friends is the displayed
 * subset that the adapter wraps. A search filters allFriends into friends, and every handled event
 * edits allFriends and then refills friends from it. Switching between the list and the empty hint
 * goes through runnables posted to the fragment's handler. Call order matters: onCreate loads data
 * and sets handler and context, onViewCreated builds the views and registers observers, and
 * onDestroyView unregisters them.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.AvatarLoader;
import com.ralviza.chat.view.adapter.FriendListAdapter;
import com.melnykov.fab.FloatingActionButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class FriendListFragment extends Fragment implements NotificationObserver{
    ListView listView;
    TextView hintView;

    Context context;
    DatabaseHelper database;
    EditText searchField;
    FloatingActionButton addButton;
    me.drakeet.materialdialog.MaterialDialog dialog;
    FriendListAdapter adapter;
    /**
     * Displayed list. The adapter holds this exact object, so after onViewCreated it is only
     * cleared, refilled or shrunk in place, never reassigned.
     */
    List<Friend> friends = new ArrayList<>();
    /**
     * Full set of loaded friends, which refreshList and filterFriends copy from. Because it is
     * kept separately, filtering never loses entries.
     */
    List<Friend> allFriends = new ArrayList<>();
    Handler handler;

    void showEmptyState() {
        handler.post(new ShowEmptyHintRunnable(this));
    }

    /**
     * Drops any active filter by copying all of allFriends into friends. After 100 ms,
     * FriendListNotifyRunnable redraws and picks the list or the hint. A friend event therefore
     * shows the whole set again, even while a query is typed.
     */
    private void refreshList() {
        friends.clear();
        friends.addAll(allFriends);
        AndroidUtilities.runOnUIThread(new FriendListNotifyRunnable(this), 100);
    }

    // Friend events: added, removed, presence, name, status and picture changes
    private void registerListeners() {
        // unregisterListeners removes the same six ids. Id 122, which AddFriendSubmitListener
        // posts, is not among them.
        NotificationCenter.getInstance().addObserver(this, 123);
        NotificationCenter.getInstance().addObserver(this, 129);
        NotificationCenter.getInstance().addObserver(this, 127);
        NotificationCenter.getInstance().addObserver(this, 124);
        NotificationCenter.getInstance().addObserver(this, 125);
        NotificationCenter.getInstance().addObserver(this, 126);
    }

    /**
     * Case-insensitive prefix match on the display name, and friends with a null or empty name
     * never match. For example, query "al" keeps "Alpha" and "ALBA" but not "Kalif". An empty
     * query restores the full set through refreshList.
     */
    void filterFriends(String query) {
        if(query.length() == 0) {
            refreshList();
        } else {
            friends.clear();
            for (Friend friend : allFriends) {
                if((!StringUtils.isNullOrEmpty(friend.getName())) &&
                        (friend.getName().toLowerCase().startsWith(query.toLowerCase())))
                    friends.add(friend);
            }

            // Only the adapter is notified here, and the list or hint visibility stays as it was.
            // An empty result therefore shows an empty list, not the hint.
            AndroidUtilities.runOnUIThread(new FriendSearchNotifyRunnable(this), 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params declared on the layout's root are not applied.
        return inflater.inflate(R.layout.fragment_friend, null);
    }

    /**
     * Mirrors registerListeners id for id, and is called from onDestroyView.
     */
    private void unregisterListeners() {
        NotificationCenter.getInstance().removeObserver(this, 123);
        NotificationCenter.getInstance().removeObserver(this, 129);
        NotificationCenter.getInstance().removeObserver(this, 127);
        NotificationCenter.getInstance().removeObserver(this, 124);
        NotificationCenter.getInstance().removeObserver(this, 125);
        NotificationCenter.getInstance().removeObserver(this, 126);
    }

    void showList() {
        handler.post(new ShowFriendListRunnable(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.lv_main);
        hintView = view.findViewById(R.id.txt_hint);
        addButton = view.findViewById(R.id.floating_friend);
        searchField = view.findViewById(R.id.edt_search);
        searchField.addTextChangedListener(new FriendSearchWatcher(this));
        // The loader is built from the connection as it is when the view is created.
        AvatarLoader loader = new AvatarLoader(context, XmppConnectionManager.getInstance().getConnection());
        // The adapter keeps the friends reference, which is why friends is only changed in place
        // from here on.
        adapter = new FriendListAdapter(context, friends, loader);
        listView.setAdapter(adapter);
        // The empty hint or the list is chosen here, and again after each refill from the full
        // set and each removal; a search's filtered result keeps the visibility it has.
        if (friends.size() > 0) showList();
        else showEmptyState();
        listView.setOnItemClickListener(new FriendItemClickListener(this));
        listView.setOnItemLongClickListener(new FriendItemLongClickListener(this));
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered only after the adapter and views exist, because every handled
        // event calls refreshList, which redraws through the adapter.
        registerListeners();
        addButton.setOnClickListener(new AddFriendButtonListener(this));
    }

    /**
     * Each id edits allFriends and then calls refreshList. Id 123 appends args[0]. Ids 127, 124,
     * 125 and 126 copy presence, name, status or picture hash onto the first friend with the same
     * username. Id 129 removes that first match. For any id other than 123, an unknown username
     * changes nothing and triggers no refresh. args[0] must be a Friend.
     */
    @Override
    public void onNotification(int id, Object... args) {
        if (id == 123) {
            Friend friend = (Friend) args[0];
            // No duplicate check is made, so a second 123 for the same username lists it twice.
            allFriends.add(friend);
            refreshList();
        } else if (id == 127) {
            Friend friend = (Friend) args[0];
            for (Friend f : allFriends) {
                if(friend.getUsername().equals(f.getUsername())){
                    f.setPresence(friend.getPresence());
                    refreshList();
                    break;
                }
            }
        } else if (id == 124) {
            Friend friend = (Friend) args[0];
            for (Friend f : allFriends) {
                if(friend.getUsername().equals(f.getUsername())){
                    f.setName(friend.getName());
                    refreshList();
                    break;
                }
            }
        } else if (id == 125) {
            Friend friend = (Friend) args[0];
            for (Friend f : allFriends) {
                if(friend.getUsername().equals(f.getUsername())){
                    f.setStatus(friend.getStatus());
                    refreshList();
                    break;
                }
            }
        } else if (id == 126) {
            Friend friend = (Friend) args[0];
            for (Friend f : allFriends) {
                if(friend.getUsername().equals(f.getUsername())) {
                    f.setPic_hash(friend.getPic_hash());
                    refreshList();
                    break;
                }
            }
        } else if (id == 129) {
            Friend friend = (Friend) args[0];
            // The indexed loop lets the match be removed by position, and the break stops at the
            // first match, so indexes never shift under the loop.
            for (int i=0; i<allFriends.size(); i++) {
                if(friend.getUsername().equals(allFriends.get(i).getUsername())) {
                    allFriends.remove(i);
                    refreshList();
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created during onCreate on the main thread, so the visibility runnables posted by
        // showList and showEmptyState run there.
        handler = new Handler();
        database = new DatabaseHelper(getActivity());

        try {
            // Two separate queries give friends and allFriends distinct lists holding distinct
            // objects. Edits made in onNotification to allFriends' objects reach the display only
            // after refreshList copies them over.
            friends = database.friendDao.queryBuilder().where().like("type", "both").query();
            allFriends = database.friendDao.queryBuilder().where().like("type", "both").query();
            if (friends == null) {
                friends = new ArrayList<>();
            }

            // If only the second query throws, friends holds rows while allFriends stays empty,
            // and the first refresh then clears the display.
            if (allFriends == null) {
                allFriends = new ArrayList<>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // context is set last. onViewCreated and every listener read it.
        context = getActivity();
    }

    @Override
    public void onDestroyView() {
        // Observers are removed before the view is torn down, so no later event starts a refresh.
        unregisterListeners();
        super.onDestroyView();
    }
}
