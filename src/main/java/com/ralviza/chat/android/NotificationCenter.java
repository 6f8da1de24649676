/*
 * Process-wide dispatcher that delivers integer-id notifications to registered
 * NotificationObserver objects. All state is guarded by the lock on the observers map, so posting
 * and registering may come from any thread. Because that lock is reentrant, an observer may post,
 * add or remove from inside its callback. While any post is running, adds and removes are queued;
 * they are applied when the outermost post ends, removals first, so the list being iterated is not
 * modified.
 */
package com.ralviza.chat.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {

	private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<Integer, ArrayList<Object>>();
	// observer changes requested while notifications are being dispatched
	private final HashMap<Integer, Object> delayedRemovals = new HashMap<Integer, Object>();
	private final HashMap<Integer, Object> delayedAdds = new HashMap<Integer, Object>();
	/**
	 * Counts nested postNotification calls; the queued changes are applied only when it drops back
	 * to 0.
	 */
	private int broadcastDepth = 0;
	private static volatile NotificationCenter instance = null;

	/**
	 * Double-checked creation: the volatile field makes the fully built instance visible to other
	 * threads, and the lock ensures only one instance is created.
	 */
	public static NotificationCenter getInstance() {
		NotificationCenter localInstance = instance;
		if (localInstance == null) {
			synchronized (NotificationCenter.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new NotificationCenter();
				}
			}
		}
		return localInstance;
	}

	/**
	 * Every object registered under id must implement NotificationObserver, because each one is
	 * cast before its callback runs. An id with no observers does nothing.
	 */
	@SuppressWarnings("unchecked")
	public void postNotification(int id, Object... args) {
		synchronized (observers) {
			broadcastDepth++;
			ArrayList<Object> objects = observers.get(id);
			if (objects != null) {
				for (Object obj : objects) {
					((NotificationObserver)obj).onNotification(id, args);
				}
			}
			broadcastDepth--;
			if (broadcastDepth == 0) {
				if (!delayedRemovals.isEmpty()) {
					for (Map.Entry<Integer, Object> entry : delayedRemovals.entrySet()) {
						removeObserver(entry.getValue(), entry.getKey());
					}
					delayedRemovals.clear();
				}
				if (!delayedAdds.isEmpty()) {
					for (Map.Entry<Integer, Object> entry : delayedAdds.entrySet()) {
						addObserver(entry.getValue(), entry.getKey());
					}
					delayedAdds.clear();
				}
			}
		}
	}

	public void addObserver(Object observer, int id) {
		synchronized (observers) {
			if (broadcastDepth != 0) {
				delayedAdds.put(id, observer);
			} else {
				ArrayList<Object> objects = observers.get(id);
				if (objects == null) {
					observers.put(id, (objects = new ArrayList<Object>()));
				}
				// Registering the same observer twice under one id has no effect.
				if (objects.contains(observer)) {
					return;
				}
				objects.add(observer);
			}
		}
	}

	public void removeObserver(Object observer, int id) {
		synchronized (observers) {
			if (broadcastDepth != 0) {
				delayedRemovals.put(id, observer);
			} else {
				ArrayList<Object> objects = observers.get(id);
				if (objects != null) {
					objects.remove(observer);
					// An id whose last observer is removed is dropped from the map.
					if (objects.size() == 0) {
						observers.remove(id);
					}
				}
			}
		}
	}
}
