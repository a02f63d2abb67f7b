// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): a chat room as the app sees it.
package com.qiscus.sdk.chat.core.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QiscusChatRoom implements Parcelable, Cloneable {
    private long id;
    private String uniqueId;
    private String name;
    private String avatarUrl;
    private boolean group;
    private List<QiscusRoomMember> member = new ArrayList<>();
    private int unreadCount;
    private QiscusComment lastComment;

    public QiscusChatRoom() {
    }

    protected QiscusChatRoom(Parcel in) {
        id = in.readLong();
        uniqueId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        group = in.readByte() != 0;
        member = in.createTypedArrayList(QiscusRoomMember.CREATOR);
        unreadCount = in.readInt();
        lastComment = in.readParcelable(QiscusComment.class.getClassLoader());
    }

    public static final Creator<QiscusChatRoom> CREATOR = new Creator<QiscusChatRoom>() {
        @Override
        public QiscusChatRoom createFromParcel(Parcel in) { return new QiscusChatRoom(in); }

        @Override
        public QiscusChatRoom[] newArray(int size) { return new QiscusChatRoom[size]; }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    public List<QiscusRoomMember> getMember() { return member; }
    public void setMember(List<QiscusRoomMember> member) { this.member = member == null ? new ArrayList<>() : member; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public QiscusComment getLastComment() { return lastComment; }
    public void setLastComment(QiscusComment lastComment) { this.lastComment = lastComment; }

    /** A copy whose member list and last comment are copies too. */
    @Override
    public QiscusChatRoom clone() {
        try {
            QiscusChatRoom copy = (QiscusChatRoom) super.clone();
            copy.member = new ArrayList<>();
            for (QiscusRoomMember m : member) copy.member.add(m.clone());
            copy.lastComment = lastComment == null ? null : lastComment.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QiscusChatRoom && ((QiscusChatRoom) o).id == id;
    }

    @Override
    public int hashCode() { return Long.hashCode(id); }

    @Override
    public int describeContents() { return 0; }

    /**
     * This stub parcels only the eight fields it keeps, so anything else the SDK's room holds,
     * such as its options, does not exist here and cannot survive a trip through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uniqueId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeByte((byte) (group ? 1 : 0));
        dest.writeTypedList(member);
        dest.writeInt(unreadCount);
        dest.writeParcelable(lastComment, flags);
    }

    @Override
    public String toString() {
        return "QiscusChatRoom{id=" + id + ", name='" + name + "', unreadCount=" + unreadCount + "}";
    }
}
