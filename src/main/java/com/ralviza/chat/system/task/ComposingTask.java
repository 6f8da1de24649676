/*
 * Debounces typing indicators per contact. Each construction records itself as the newest task for
 * its jid in a shared map, and run sleeps, then posts only if it is still the newest. A task must
 * be constructed when its event arrives, before it is submitted, so that a newer event can replace
 * it even while it sleeps.
 */
package com.ralviza.chat.system.task;

import com.ralviza.chat.android.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Run on ChatService's executor for every composing event. When no newer composing event for the
 * same jid has arrived within the wait, the typing is taken as stopped and 1110 is posted with the
 * jid, as a cancelled event would.
 */
public class ComposingTask implements Runnable {

    // wait after the last composing event before typing counts as stopped
    static final long WAIT_MILLIS = 5000;

    // the newest task per jid; an older task that wakes up finds a newer one and posts nothing
    static final Map<String, ComposingTask> latest = new HashMap<String, ComposingTask>();

    final String jid;

    public ComposingTask(String jid) {
        this.jid = jid;
        // Registering in the constructor rather than in run means that construction order decides
        // which task is newest.
        synchronized (latest) {
            latest.put(jid, this);
        }
    }

    @Override
    public void run() {
        try {
            // Example: events at 0 s and 3 s. The first task wakes, finds the second registered
            // and posts nothing; only the second posts, 5 s after it starts running.
            Thread.sleep(WAIT_MILLIS);
        } catch (InterruptedException e) {
            // An interrupted sleep ends the wait early, and the task still goes on to the check.
            e.printStackTrace();
        }
        synchronized (latest) {
            if (latest.get(jid) != this) {
                return;
            }
            // Removed before posting, so a jid whose typing has ended does not stay in the map.
            latest.remove(jid);
        }
        NotificationCenter.getInstance().postNotification(1110, jid);
    }
}
