/*
 * Carries a chat partner's id, username, seed, position and two flags through Android Parcels so
 * the object can travel in intent extras. The Parcel constructor and writeToParcel must handle the
 * six fields in the same order, and CREATOR is what the framework calls to rebuild an instance.
 */
package com.quadaren.hotmale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat partner passed between screens in the "userInfo" intent extra.
 */
public class UserInfo implements Parcelable {

    private String id;
    private String username;
    private String seed;
    private int pos;
    private boolean canSendHeart;
    private boolean blocked;

    public UserInfo() {
    }

    public UserInfo(String id, String username) {
        this.id = id;
        this.username = username;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, username, seed, pos, then
     * the two flags. A new field must go into the same place in both methods, or every later value
     * is read from the wrong slot.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        username = in.readString();
        seed = in.readString();
        pos = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        canSendHeart = in.readByte() != 0;
        blocked = in.readByte() != 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(seed);
        dest.writeInt(pos);
        dest.writeByte((byte) (canSendHeart ? 1 : 0));
        dest.writeByte((byte) (blocked ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean canSendHeart() {
        return canSendHeart;
    }

    public void setCanSendHeart(boolean canSendHeart) {
        this.canSendHeart = canSendHeart;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

}
