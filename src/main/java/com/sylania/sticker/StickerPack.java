/*
 * Holds a pack's metadata and stickers, passes them between activities as a Parcelable, and sums
 * the stickers' file sizes. The provider and the adapter read its public fields directly.
 */
package com.sylania.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A sticker pack as the screens show it and as the content provider hands it to WhatsApp.
 */
public class StickerPack implements Parcelable {

    /**
     * Compared with the URI's last segment by the provider and used as the pack's asset folder
     * name.
     */
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    /**
     * Stored as passed in, so this object shares the caller's list.
     */
    public final List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.stickers = stickers;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The sticker list is rebuilt
     * through Sticker.CREATOR, pairing with writeTypedList.
     */
    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    /** The sum of the stickers' file sizes, in bytes. */
    public long getTotalSize() {
        // An empty list gives 0; sizes of 1200, 800 and 500 give 2500.
        long total = 0;
        for (Sticker sticker : stickers) {
            total += sticker.size;
        }
        return total;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        // The list is written last to match the read order, and each sticker goes through its own
        // writeToParcel.
        dest.writeTypedList(stickers);
    }
}
