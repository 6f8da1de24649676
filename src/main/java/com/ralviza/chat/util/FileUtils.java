/*
 * Extracts the extension from the last segment of a path using java.io.File, so a dot in a folder
 * name never counts, and "a.tar.gz" gives ".gz".
 */
package com.ralviza.chat.util;

import java.io.File;

public class FileUtils {

    /**
     * Returns the extension of the file name with its dot, e.g. ".pdf" for "/sdcard/a.b/doc.pdf".
     * Only the last path segment is looked at. A name without a dot gives an empty string.
     */
    public static String getExtension(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }
}
