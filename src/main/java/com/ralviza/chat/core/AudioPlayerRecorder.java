/*
 * Records microphone audio to an AAC file in an MPEG-4 container inside the audio media folder,
 * and plays audio files back. A single recorder and a single player are held in fields, and each
 * record or play call replaces whatever the previous call left there. stop ends only a recording,
 * while isPlaying and getSource report on the last playback started.
 */
package com.ralviza.chat.core;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.ralviza.chat.db.MediaFolders;

import java.io.IOException;

public class AudioPlayerRecorder {

    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private String source;

    private void startRecording(String fileName) {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The file name is joined onto the audio folder path, whereas play uses the path it is
        // given as it stands.
        recorder.setOutputFile(MediaFolders.getAudioDir().getAbsolutePath() + "/" + fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            // Clearing the field makes a later stop return early instead of calling stop on a
            // recorder that never started.
            recorder = null;
            return;
        }

        recorder.start();
    }

    private void startPlayback(String fileName, String sender) {
        player = new MediaPlayer();
        source = sender;

        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void record(String fileName) {
        startRecording(fileName);
    }

    public void play(String fileName, String sender) {
        startPlayback(fileName, sender);
    }

    public boolean isPlaying() {
        // False when no playback has been started yet, because the player is still null.
        return player != null ? player.isPlaying() : false;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public String getSource() {
        return source;
    }
}
