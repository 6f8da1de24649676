/*
 * Releases emoji bitmap index through Emoji.recycleImage, then clears that index's Emoji.loading
 * flag.
 */
package com.ralviza.chat.android;

final class ImageRecycleRunnable implements Runnable {

       final int index;

       ImageRecycleRunnable(int i) {
              index = i;
       }

       @Override
       public void run() {
              Emoji.recycleImage(index);
              Emoji.loading[index] = false;
       }
}
