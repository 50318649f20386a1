/*
 * Holds one sticker's image file name and byte size, and carries them between components as a
 * Parcelable that is written and read back field by field.
 */
package com.sylania.sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack: its image file in the pack's asset folder and that file's size in bytes.
 */
public class Sticker implements Parcelable {

    public final String imageFileName;
    public final long size;

    public Sticker(String imageFileName, long size) {
        this.imageFileName = imageFileName;
        this.size = size;
    }

    private Sticker(Parcel in) {
        imageFileName = in.readString();
        size = in.readLong();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them: the name first, then
        // the size. Changing one side without the other misreads every later value.
        dest.writeString(imageFileName);
        dest.writeLong(size);
    }
}
