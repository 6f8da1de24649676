/*
 * Wraps the ChatService so clients bound in this package can reach it.
 */
package com.ralviza.chat.system;

import android.os.Binder;

public class ChatServiceBinder extends Binder {
    final ChatService service;

    public ChatServiceBinder(ChatService service) {
        this.service = service;
    }
}
