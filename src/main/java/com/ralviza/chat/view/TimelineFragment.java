/*
 * Lists recent updates newest first by id, and marks each unread one as read in the database as
 * soon as it is loaded. onCreate loads the updates and builds a TimelineAdapter; onViewCreated
 * attaches it and registers for five notification ids. Any of those ids, whatever its arguments,
 * repeats the load and mark-read pass. updates, adapter, listView and hintView are shared with the
 * runnables and the item click listener.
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
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.view.adapter.TimelineAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends Fragment implements NotificationObserver
{
    /**
     * The same five ids must appear in unregisterEvents, or an observer would stay registered past
     * onDestroyView.
     */
    private void registerEvents(){
        NotificationCenter.getInstance().addObserver(this, 123);
        NotificationCenter.getInstance().addObserver(this, 124);
        NotificationCenter.getInstance().addObserver(this, 127);
        NotificationCenter.getInstance().addObserver(this, 125);
        NotificationCenter.getInstance().addObserver(this, 126);
    }

    private void unregisterEvents(){
        NotificationCenter.getInstance().removeObserver(this, 123);
        NotificationCenter.getInstance().removeObserver(this, 124);
        NotificationCenter.getInstance().removeObserver(this, 127);
        NotificationCenter.getInstance().removeObserver(this, 125);
        NotificationCenter.getInstance().removeObserver(this, 126);
    }


    private void showHint(){
        AndroidUtilities.runOnUIThread(new EmptyStateRunnable(this));
    }

    DatabaseHelper dbHelper;

    @Override
    public void onNotification(int id, Object... args) {
        try {
            // orderBy("id", false) sorts descending, so the newest update comes first; if the
            // query throws, updates keeps its previous list.
            updates = dbHelper.recentUpdateDao.queryBuilder().orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Replaced with an empty list so EmptyStateRunnable's updates.size() never sees null, for
        // example when the very first query has thrown.
        if(updates == null){
            updates = new ArrayList<RecentUpdate>();
        }

        // Every loaded update is marked read, so each refresh clears all unread flags; a failed
        // update is logged and the loop continues with the rest.
        for(RecentUpdate update : updates){
            if(!update.isRead()){
                update.setRead(true);
                try {
                    dbHelper.recentUpdateDao.update(update);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // A new adapter is built on every notification rather than notifying the old one. It is
        // attached on the UI thread, then hint or list is chosen again for the reloaded updates.
        adapter = new TimelineAdapter(context, updates);

        AndroidUtilities.runOnUIThread(new SetAdapterRunnable(this));
        showHint();

    }

    ListView listView;
    TextView hintView;
    Context context;
    TimelineAdapter adapter;
    /**
     * Assigned in onCreate and replaced on each notification; it is never null after onCreate
     * because both paths fall back to an empty list.
     */
    List<RecentUpdate> updates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dbHelper = new DatabaseHelper(context);

        try {
            updates = dbHelper.recentUpdateDao.queryBuilder().orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(updates == null){
            updates = new ArrayList<RecentUpdate>();
        }

        for(RecentUpdate update : updates){
            if(!update.isRead()){
                update.setRead(true);
                try {
                    dbHelper.recentUpdateDao.update(update);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        adapter = new TimelineAdapter(context, updates);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_main);
        hintView = view.findViewById(R.id.txt_hint);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TimelineItemClickListener(this));

        // Hint or list is chosen here, and again after each reload in onNotification.
        showHint();
        // Registered last so the views and adapter that onNotification and its runnables use
        // already exist.
        registerEvents();
    }

    @Override
    public void onDestroyView() {
        // Mirrors registerEvents from onViewCreated and stops reloads once the view is gone.
        unregisterEvents();
        super.onDestroyView();
    }
}
