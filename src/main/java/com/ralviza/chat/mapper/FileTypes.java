/*
 * Sorts file names into picture, audio, video or plain file categories by extension, and pulls a
 * lowercase extension out of a URL.
 */
package com.ralviza.chat.mapper;

public class FileTypes
{
    /**
     * The three lists are checked in this order; an extension found in none of them yields "FILE".
     */
    public static final String[] IMAGE_EXTENSIONS = {"png","jpg","gif"};
    public static final String[] AUDIO_EXTENSIONS = {"aac","mp3","ogg","amr","m4a"};
    public static final String[] VIDEO_EXTENSIONS = {"3gp","m4v","mp4","avi","mkv"};

    /**
     * Uses the part after the first dot, e.g. "a.tar.gz" gives "tar". Matching is case-sensitive,
     * so "a.PNG" falls through to "FILE", as do "a" and "a." with no extension.
     */
    public static String getFileCategory(String fileName)
    {
        String[] parts = fileName.split("\\.");
        String ext = parts.length > 1 ? parts[1] : "";
        for(String imageType : IMAGE_EXTENSIONS)
        {
            if(ext.equals(imageType))
            {
                return "PICTURE";
            }
        }

        for(String audioType : AUDIO_EXTENSIONS)
        {
            if(ext.equals(audioType))
            {
                return "AUDIO";
            }
        }

        for(String videoType : VIDEO_EXTENSIONS)
        {
            if(ext.equals(videoType))
            {
                return "VIDEO";
            }
        }
        return "FILE";
    }

    public static String getExtension(String url)
    {
        String ext;

        // The query string is dropped first, so a dot inside it cannot be taken as the extension.
        if(url.contains("?"))
        {
            url = url.substring(0,url.indexOf("?"));
        }
        if(url.lastIndexOf(".") == -1)
        {
            // A path with no dot at all yields null rather than an empty string.
            return null;
        }
        else
        {
            // The result keeps its leading dot: "a/b.MP4%20x" gives ".MP4%20x", then ".MP4" after
            // the % cut, and is returned as ".mp4".
            ext = url.substring(url.lastIndexOf("."));
            if(ext.contains("%"))
            {
                ext = ext.substring(0,ext.indexOf("%"));
            }
            if(ext.contains("/"))
            {
                ext = ext.substring(0,ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }
}
