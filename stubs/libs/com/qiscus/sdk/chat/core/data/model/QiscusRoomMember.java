// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): one participant of a chat room.
package com.qiscus.sdk.chat.core.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QiscusRoomMember implements Parcelable, Cloneable {
    private String email;
    private String username;
    private String avatar;
    private long lastDeliveredCommentId;
    private long lastReadCommentId;

    public QiscusRoomMember() {
    }

    protected QiscusRoomMember(Parcel in) {
        email = in.readString();
        username = in.readString();
        avatar = in.readString();
        lastDeliveredCommentId = in.readLong();
        lastReadCommentId = in.readLong();
    }

    public static final Creator<QiscusRoomMember> CREATOR = new Creator<QiscusRoomMember>() {
        @Override
        public QiscusRoomMember createFromParcel(Parcel in) { return new QiscusRoomMember(in); }

        @Override
        public QiscusRoomMember[] newArray(int size) { return new QiscusRoomMember[size]; }
    };

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public long getLastDeliveredCommentId() { return lastDeliveredCommentId; }
    public void setLastDeliveredCommentId(long id) { this.lastDeliveredCommentId = id; }
    public long getLastReadCommentId() { return lastReadCommentId; }
    public void setLastReadCommentId(long id) { this.lastReadCommentId = id; }

    @Override
    public QiscusRoomMember clone() {
        try {
            return (QiscusRoomMember) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QiscusRoomMember && email != null && email.equals(((QiscusRoomMember) o).email);
    }

    @Override
    public int hashCode() { return email == null ? 0 : email.hashCode(); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeLong(lastDeliveredCommentId);
        dest.writeLong(lastReadCommentId);
    }

    @Override
    public String toString() {
        return "QiscusRoomMember{email='" + email + "', username='" + username + "'}";
    }
}
