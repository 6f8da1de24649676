/*
 * Waits, then asks ChatService's connection manager to connect again; onError starts one on a new
 * thread for each error.
 */
package com.ralviza.chat.system;

import com.ralviza.chat.android.NotificationCenter;

class ReconnectTask implements Runnable {
    final ChatService service;

    ReconnectTask(ChatService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // wait ten seconds, posting a tick each second, before reconnecting
        int count=10;
        while (count>0){
            try {
                Thread.sleep(1000);
                count--;
                NotificationCenter.getInstance().postNotification(133);
            } catch (InterruptedException e) {
                // An interrupted sleep is not counted, so the ten ticks still pass.
                e.printStackTrace();
            }
        }
        service.connectionManager.connect();
    }
}
