/*
 * Parcelable.Creator that rebuilds a FileSerialize from a Parcel through its Parcel constructor
 * and allocates FileSerialize arrays of the requested size, typed as Object to fit the raw Creator
 * interface.
 */
package com.ralviza.chat.core.filetransfer;

import android.os.Parcel;
import android.os.Parcelable;

final class FileSerializeCreator implements Parcelable.Creator
{

    public FileSerialize newFileSerialize(Parcel parcel)
    {
        return new FileSerialize(parcel);
    }

    public FileSerialize[] newFileSerializeArray(int i)
    {
        return new FileSerialize[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return newFileSerialize(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newFileSerializeArray(i);
    }

}
