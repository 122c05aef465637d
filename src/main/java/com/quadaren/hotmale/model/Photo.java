/*
 * Holds one photo's seed, URL and five flags, and can be written into and rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types: two strings, then five bytes. If one of them changes alone, every later field reads
 * the wrong data. CREATOR is the entry Android uses to rebuild the object.
 */
package com.quadaren.hotmale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One picture of a PhotoHTTP "p" list. Read by Gson reflection; Parcelable because the image
 * pager receives the list through getParcelableArrayListExtra("imagesList").
 */
public class Photo implements Parcelable {

    @Expose
    private String seed;
    @Expose
    private String url;
    @Expose
    private boolean avThumb;
    @Expose
    private boolean hidden;
    @Expose
    private boolean male;
    @Expose
    private boolean avWaiting;
    @Expose
    private boolean vault;

    /**
     * Gives Gson a no-argument constructor to create the object before filling its fields.
     */
    public Photo() {
    }

    protected Photo(Parcel in) {
        seed = in.readString();
        url = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        avThumb = in.readByte() != 0;
        hidden = in.readByte() != 0;
        male = in.readByte() != 0;
        avWaiting = in.readByte() != 0;
        vault = in.readByte() != 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seed);
        dest.writeString(url);
        dest.writeByte((byte) (avThumb ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (male ? 1 : 0));
        dest.writeByte((byte) (avWaiting ? 1 : 0));
        dest.writeByte((byte) (vault ? 1 : 0));
    }

    public String getSeed() {
        return seed;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAvThumb() {
        return avThumb;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isAvWaiting() {
        return avWaiting;
    }

    public boolean isVault() {
        return vault;
    }
}
