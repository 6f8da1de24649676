/*
 * Shows one row per conversation. Rows load from DatabaseHelper.getChatList() in onCreate and are
 * then kept current by NotificationCenter events instead of new queries. Each event branch finds
 * the row whose friend username matches, changes that row or the list itself, and calls
 * updateView, which picks list or hint and posts an adapter refresh. The view, adapter, list,
 * dialog and helper fields are package-private because the click listeners, popup handlers and
 * Runnable tasks in this package read and replace them directly. Observers are added in
 * onViewCreated and removed in onDestroyView, so registration follows the view's lifetime, not the
 * fragment's.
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
import com.ralviza.chat.entity.ChatList;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.view.adapter.ChatListAdapter;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class ChatListFragment extends Fragment implements NotificationObserver {

    /**
     * Assigned in onViewCreated; ShowChatListTask and ShowChatHintTask toggle listView and
     * hintText, and ChatListClearRefreshTask swaps the list's adapter.
     */
    ListView listView;
    TextView hintText;
    FloatingActionButton chatFab;

    Context context;
    /**
     * Built from chatList in onViewCreated and replaced by a new one after a clear;
     * NotifyChatAdapterTask notifies whichever instance is current when it runs.
     */
    ChatListAdapter adapter;
    DatabaseHelper dbHelper;
    MainActivity activity;

    /**
     * Re-sorted with Collections.sort, so by ChatList's own compareTo, after each new message or
     * added row; reassigned in onCreate and after a clear.
     */
    List<ChatList> chatList = new ArrayList<>();
    /**
     * Set by ChatListMenuListener just before the clear confirmation is shown, so both dialog
     * buttons dismiss that same instance.
     */
    MaterialDialog dialog;

    /**
     * Both show methods post a Runnable through AndroidUtilities.runOnUIThread instead of changing
     * visibility directly.
     */
    final void showHint() {
        AndroidUtilities.runOnUIThread(new ShowChatHintTask(this));
    }

    final void showList() {
        AndroidUtilities.runOnUIThread(new ShowChatListTask(this));
    }

    /**
     * Picks the list when chatList has at least one row and the hint otherwise, then posts
     * NotifyChatAdapterTask with a delay argument of 100, after the visibility task has been
     * posted.
     */
    private void updateView() {
        if (chatList.size() > 0)
            showList();
        else
            showHint();
        AndroidUtilities.runOnUIThread(new NotifyChatAdapterTask(this), 100);
    }

    // notification ids this fragment listens to
    private void registerListeners() {
        // Every id added here must also be removed in unregisterListeners, or this fragment stays
        // registered after onDestroyView() runs.
        NotificationCenter.getInstance().addObserver(this, 129);
        NotificationCenter.getInstance().addObserver(this, 127);
        NotificationCenter.getInstance().addObserver(this, 124);
        NotificationCenter.getInstance().addObserver(this, 126);
        NotificationCenter.getInstance().addObserver(this, 111);
        NotificationCenter.getInstance().addObserver(this, 114);
        NotificationCenter.getInstance().addObserver(this, 117);
        NotificationCenter.getInstance().addObserver(this, 112);
        NotificationCenter.getInstance().addObserver(this, 113);
        NotificationCenter.getInstance().addObserver(this, 119);
        NotificationCenter.getInstance().addObserver(this, 1110);
        NotificationCenter.getInstance().addObserver(this, 116);
    }

    /**
     * Removes the same twelve ids that registerListeners adds; onNotification has one branch for
     * each of them.
     */
    private void unregisterListeners() {
        NotificationCenter.getInstance().removeObserver(this, 129);
        NotificationCenter.getInstance().removeObserver(this, 127);
        NotificationCenter.getInstance().removeObserver(this, 124);
        NotificationCenter.getInstance().removeObserver(this, 126);
        NotificationCenter.getInstance().removeObserver(this, 111);
        NotificationCenter.getInstance().removeObserver(this, 114);
        NotificationCenter.getInstance().removeObserver(this, 117);
        NotificationCenter.getInstance().removeObserver(this, 112);
        NotificationCenter.getInstance().removeObserver(this, 113);
        NotificationCenter.getInstance().removeObserver(this, 119);
        NotificationCenter.getInstance().removeObserver(this, 1110);
        NotificationCenter.getInstance().removeObserver(this, 116);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obrolan, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_main);
        hintText = view.findViewById(R.id.txt_hint);
        chatFab = view.findViewById(R.id.floating_chat);
        // onCreate runs before onViewCreated, so chatList already holds the database rows when the
        // adapter is built here.
        adapter = new ChatListAdapter(context, chatList);
        listView.setAdapter(adapter);
        // A tap opens the chat, a long press opens the profile/chat/clear popup, and the button
        // asks MainActivity to show contacts.
        listView.setOnItemClickListener(new ChatListItemClickListener(this));
        listView.setOnItemLongClickListener(new ChatListItemLongClickListener(this));
        chatFab.setOnClickListener(new NewChatClickListener(this));
        // Paired with unregisterListeners in onDestroyView().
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
        // NewChatClickListener calls showContacts on this MainActivity cast.
        activity = (MainActivity) getActivity();
        // The hosting activity serves as the context for DatabaseHelper, the adapter and the
        // intents the listeners build.
        context = getActivity();
        dbHelper = new DatabaseHelper(context);
        // Initial load; after this chatList changes only through onNotification and the clear flow
        // in ChatListClearConfirmListener.
        chatList = dbHelper.getChatList();
        if (chatList.size() > 0)
            showList();
        else
            showHint();
    }

    @Override
    public void onNotification(int id, Object... args) {

        /*************** Presence Function **********************************************************/
        if (id == 127) {
            // Id 127 carries a Friend. Only the first row with the same username takes the new
            // presence; a friend with no row is ignored and nothing is redrawn.
            Friend friend = (Friend) args[0];
            for (ChatList row : chatList) {
                if (friend.getUsername().equals(row.getFriend().getUsername())) {
                    row.getFriend().setPresence(friend.getPresence());
                    updateView();
                    return;
                }
            }
        }

        /*************** Friend Function ************************************************************/
        if (id == 124) {
            // Id 124 uses the same lookup and copies the friend's name into the row.
            Friend friend = (Friend) args[0];
            for (ChatList row : chatList) {
                if (friend.getUsername().equals(row.getFriend().getUsername())) {
                    row.getFriend().setName(friend.getName());
                    updateView();
                    return;
                }
            }
        }

        if (id == 126) {
            // Id 126 copies the picture hash into the matching row the same way.
            Friend friend = (Friend) args[0];
            for (ChatList row : chatList) {
                if (friend.getUsername().equals(row.getFriend().getUsername())) {
                    row.getFriend().setPic_hash(friend.getPic_hash());
                    updateView();
                    return;
                }
            }
        }

        if (id == 129) {
            // Id 129 removes the first row with this username and returns; if no row matches, the
            // list is left as is and updateView is not called.
            Friend friend = (Friend) args[0];
            for (int i = 0; i < chatList.size(); i++) {
                if (chatList.get(i).getFriend().getUsername().equals(friend.getUsername())) {
                    chatList.remove(i);
                    updateView();
                    return;
                }
            }
        }

        /*************** Chat Function **************************************************************/
        if (id == 111) {
            // Id 111: a known sender's row takes this message as its latest and its unread count
            // grows by one, so 2 becomes 3. An unknown sender gets a new row with count 1. Both
            // paths re-sort before redrawing.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    row.setChatMessage(message);
                    row.setNew_message_count(row.getNew_message_count() + 1);
                    Collections.sort(chatList);
                    updateView();
                    return;
                }
            }
            chatList.add(new ChatList(message.getFrom(), message, 1));
            Collections.sort(chatList);
            updateView();
            return;
        }

        if (id == 114) {
            // Ids 114, 117, 112 and 113 share this logic. A matching row takes the message only
            // when its msg_id equals the row's current message id, so a message other than the
            // row's latest leaves the row unchanged; the unread count is not touched. A sender
            // with no row gets a new row with count 1, and the list is sorted.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    if (message.getMsg_id().equals(row.getChatMessage().getMsg_id())) {
                        row.setChatMessage(message);
                        updateView();
                    }
                    return;
                }
            }
            chatList.add(new ChatList(message.getFrom(), message, 1));
            Collections.sort(chatList);
            updateView();
            return;
        }

        if (id == 117) {
            // Same handling as id 114.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    if (message.getMsg_id().equals(row.getChatMessage().getMsg_id())) {
                        row.setChatMessage(message);
                        updateView();
                    }
                    return;
                }
            }
            chatList.add(new ChatList(message.getFrom(), message, 1));
            Collections.sort(chatList);
            updateView();
            return;
        }

        if (id == 112) {
            // Same handling as id 114.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    if (message.getMsg_id().equals(row.getChatMessage().getMsg_id())) {
                        row.setChatMessage(message);
                        updateView();
                    }
                    return;
                }
            }
            chatList.add(new ChatList(message.getFrom(), message, 1));
            Collections.sort(chatList);
            updateView();
            return;
        }

        if (id == 113) {
            // Same handling as id 114.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    if (message.getMsg_id().equals(row.getChatMessage().getMsg_id())) {
                        row.setChatMessage(message);
                        updateView();
                    }
                    return;
                }
            }
            chatList.add(new ChatList(message.getFrom(), message, 1));
            Collections.sort(chatList);
            updateView();
            return;
        }

        if (id == 119) {
            // Id 119 passes the sender's username as a String, not a Friend, and marks that row as
            // typing.
            String from = (String) args[0];
            for (ChatList row : chatList) {
                if (from.equals(row.getFriend().getUsername())) {
                    row.setTyping(true);
                    updateView();
                    return;
                }
            }
        }

        if (id == 1110) {
            // Id 1110 clears the typing flag that id 119 sets, using the same String lookup.
            String from = (String) args[0];
            for (ChatList row : chatList) {
                if (from.equals(row.getFriend().getUsername())) {
                    row.setTyping(false);
                    updateView();
                    return;
                }
            }
        }

        if (id == 116) {
            // Id 116 lowers the matching row's unread count by one, so 3 becomes 2.
            ChatMessage message = (ChatMessage) args[0];
            for (ChatList row : chatList) {
                if (message.getFrom().getUsername().equals(row.getFriend().getUsername())) {
                    row.setNew_message_count(row.getNew_message_count() - 1);
                    updateView();
                    return;
                }
            }
        }

    }
}
