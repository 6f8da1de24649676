/*
 * Keeps avatar images as files in a private app directory, one file per name, and reads them back
 * as raw bytes or decoded bitmaps. The constructor, reached only through getInstance, sets the
 * shared static directory. The static readers resolve names against that directory too, so it must
 * be set before they run. Saving a file also drops it from the image loader's memory cache, while
 * the default and add-user icons are decoded from app resources instead.
 */
package com.ralviza.chat.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralviza.chat.R;
import com.ralviza.chat.android.ApplicationLoader;
import com.ralviza.chat.mapper.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AvatarStore {
    private static AvatarStore instance;
    /**
     * Static and public, so it outlives the instance; it stays null until the first getInstance or
     * ensureDir.
     */
    public static File avatarDir;
    Context context;

    private AvatarStore(Context c) {
        this.context = c;
        avatarDir = context.getDir("avatar", Context.MODE_PRIVATE);
    }

    public static Bitmap loadAvatar(String avatar) {
        String fileName = AccountUtils.normalizeUsername(avatar);
        File file = new File(avatarDir, fileName);
        // The name is normalized before lookup, while saveAvatar stores under the raw name it is
        // given. The buffer is sized from the file length, which is 0 for a missing file; opening
        // it then throws FileNotFoundException and the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        Bitmap bmp = null;
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            dis.readFully(bytes);
            // decodeByteArray gives null for bytes that are not a decodable image, so null also
            // covers a corrupt file.
            bmp = decodeBitmap(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static byte[] readAvatarBytes(String avatar) {
        String fileName = AccountUtils.normalizeUsername(avatar);
        File file = new File(avatarDir, fileName);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            dis.readFully(bytes);
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a failed open or read, so callers must handle null.
        return null;
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The first caller's context is kept and later contexts are ignored.
     */
    public static AvatarStore getInstance(Context c) {
        if (instance == null) {
            instance = new AvatarStore(c);
        }
        return instance;
    }

    public void ensureDir() {
        if (avatarDir == null) {
            avatarDir = context.getDir("avatar", Context.MODE_PRIVATE);
        }
    }

    /**
     * A null name writes nothing. An existing file with the same name is overwritten, and dropped
     * from the image loader's memory cache so that the next display reads the new file.
     */
    public void saveAvatar(String svatar, byte[] data) {
        if (svatar != null) {
            ensureDir();
            String fileName = svatar;
            File file = new File(avatarDir, fileName);
            try (OutputStream output = new FileOutputStream(file)) {
                output.write(data);
                // getMemoryCache throws on a loader with no configuration yet, so eviction is
                // skipped then.
                if (ImageLoader.getInstance().isInited()) {
                    MemoryCacheUtils.removeFromCache("file://" + file.getAbsolutePath(), ImageLoader.getInstance().getMemoryCache());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    } 
    /**
     * Decoded from resources on each call, with no caching.
     */
    public static Bitmap getDefaultAvatar() {
        return BitmapFactory.decodeResource(ApplicationLoader.context.getResources(),
                R.drawable.ic_icon_message);
    }

    public static Bitmap getAddUserIcon() {
        return BitmapFactory.decodeResource(ApplicationLoader.context.getResources(),
                R.drawable.ic_icon_useradd);
    }


}
