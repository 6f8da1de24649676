/*
 * Static locations for media under a "UMMM" folder on external storage. Each getter creates the
 * root and its own subfolder, drops the .nomedia marker and returns the subfolder.
 */
package com.ralviza.chat.db;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaFolders {	
	static File mediaRoot = new File(Environment.getExternalStorageDirectory(), "UMMM");
	static File imageDir = new File(mediaRoot, "UMMMImage");
	static File audioDir = new File(mediaRoot, "UMMMAudio");
	static File videoDir = new File(mediaRoot, "UMMMVideo");	
	static File fileDir = new File(mediaRoot, "UMMMFile");	
	static File tempDir = new File(mediaRoot, "UMMMTemp");
	static File roomAvatarDir = new File(mediaRoot, "UMMMRoomAvatar");	
	
	public static File getImageDir() {
		// mkdir creates only one level, so the root must come before the subfolder. Both calls
		// just return false when the folder already exists.
		mediaRoot.mkdir();
		imageDir.mkdir();
		addNoMediaFile();
		return imageDir;
	}
	
	//this file will hide 'UMMMAudio' folder in Music Player App
	public static void addNoMediaFile() {
		// The marker always goes into the audio folder, whichever getter calls this method. If
		// that folder does not exist yet, createNewFile throws IOException, which is only printed.
		File file = new File(audioDir, ".nomedia");		
		try {
			file.createNewFile();
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	public static File getAudioDir() {
		mediaRoot.mkdir();
		audioDir.mkdir();
		addNoMediaFile();
		return audioDir;
	}

	public static File getVideoDir() {
		mediaRoot.mkdir();
		videoDir.mkdir();
		addNoMediaFile();
		return videoDir;
	}
	
	public static File getTempDir() {
		mediaRoot.mkdir();
		tempDir.mkdir();		
		addNoMediaFile();
		return tempDir;
	}
	
}
