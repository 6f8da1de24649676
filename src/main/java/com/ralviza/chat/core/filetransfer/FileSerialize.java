/*
 * Carries a message id and a path inside an Intent extra. writeToParcel and the Parcel constructor
 * must keep the same field order, and CREATOR is what Android uses to rebuild the object on the
 * receiving side.
 */
package com.ralviza.chat.core.filetransfer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What UploadService and DownloadingService get in their "file" extra: the message's msg_id and a
 * path (the local file for an upload, the server file name for a download).
 */
public class FileSerialize
    implements Parcelable
{

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<FileSerialize> CREATOR = new FileSerializeCreator();

    private final String messageId;
    private final String filePath;

    public FileSerialize(String messageId, String filePath)
    {
        this.messageId = messageId;
        this.filePath = filePath;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    FileSerialize(Parcel parcel)
    {
        messageId = parcel.readString();
        filePath = parcel.readString();
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getFilePath()
    {
        return filePath;
    }

    @Override
    public int describeContents()
    {
        // Nothing here writes file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Either string may be null; Parcel writes a null string and reads it back as null.
        parcel.writeString(messageId);
        parcel.writeString(filePath);
    }
}
