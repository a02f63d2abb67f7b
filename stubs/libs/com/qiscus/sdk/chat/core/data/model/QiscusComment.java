// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): one chat message (text, reply or file).
package com.qiscus.sdk.chat.core.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import com.qiscus.sdk.chat.core.QiscusCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * state: -1 failed, 0 pending, 1 sending, 2 on the server, 3 delivered, 4 read.
 * A file message keeps {url, caption, file_name} and a reply keeps the replied comment in
 * extraPayload (JSON text), with rawType "file_attachment" / "reply".
 */
public class QiscusComment implements Parcelable, Cloneable {
    public static final int STATE_FAILED = -1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_ON_QISCUS = 2;
    public static final int STATE_DELIVERED = 3;
    public static final int STATE_READ = 4;

    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "mkv", "3gp", "mov", "webm");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "m4a", "aac", "ogg", "wav", "amr");

    public enum Type {
        TEXT, IMAGE, VIDEO, AUDIO, FILE, LINK, REPLY, SYSTEM_EVENT, CUSTOM
    }

    private long id = -1;
    private long roomId;
    private String uniqueId;
    private long commentBeforeId;
    private String message;
    private String sender;
    private String senderEmail;
    private String senderAvatar;
    private Date time;
    private int state;
    private String rawType = "text";
    private String extraPayload;
    private QiscusComment replyTo;
    private boolean downloading;

    public QiscusComment() {
    }

    private static QiscusComment generate(long roomId, String message, String rawType) {
        QiscusComment comment = new QiscusComment();
        QiscusAccount account = QiscusCore.getQiscusAccount();
        comment.id = -1;
        comment.roomId = roomId;
        comment.uniqueId = "android_" + System.currentTimeMillis() + "_" + UUID.randomUUID();
        comment.message = message;
        comment.rawType = rawType;
        comment.time = new Date();
        comment.state = STATE_SENDING;
        if (account != null) {
            comment.sender = account.getUsername();
            comment.senderEmail = account.getEmail();
            comment.senderAvatar = account.getAvatar();
        }
        return comment;
    }

    public static QiscusComment generateMessage(long roomId, String content) {
        return generate(roomId, content, "text");
    }

    public static QiscusComment generateFileAttachmentMessage(long roomId, String fileUrl, String caption, String fileName) {
        QiscusComment comment = generate(roomId, "[file] " + fileUrl + " [/file]", "file_attachment");
        JSONObject payload = new JSONObject();
        try {
            payload.put("url", fileUrl);
            payload.put("caption", caption == null ? "" : caption);
            payload.put("file_name", fileName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        comment.extraPayload = payload.toString();
        return comment;
    }

    public static QiscusComment generateReplyMessage(long roomId, String content, QiscusComment repliedComment) {
        QiscusComment comment = generate(roomId, content, "reply");
        JSONObject payload = new JSONObject();
        try {
            payload.put("text", content);
            payload.put("replied_comment_id", repliedComment.getId());
            payload.put("replied_comment_unique_id", repliedComment.getUniqueId());
            payload.put("replied_comment_message", repliedComment.getMessage());
            payload.put("replied_comment_sender_email", repliedComment.getSenderEmail());
            payload.put("replied_comment_sender_username", repliedComment.getSender());
            payload.put("replied_comment_time", repliedComment.getTime() == null ? 0 : repliedComment.getTime().getTime());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        comment.extraPayload = payload.toString();
        comment.replyTo = repliedComment.clone();
        return comment;
    }

    private JSONObject payload() {
        if (extraPayload == null || extraPayload.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(extraPayload);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public Type getType() {
        if (rawType == null) return Type.TEXT;
        switch (rawType) {
            case "reply":
                return Type.REPLY;
            case "system_event":
                return Type.SYSTEM_EVENT;
            case "custom":
                return Type.CUSTOM;
            case "file_attachment": {
                String ext = getExtension();
                if (IMAGE_EXT.contains(ext)) return Type.IMAGE;
                if (VIDEO_EXT.contains(ext)) return Type.VIDEO;
                if (AUDIO_EXT.contains(ext)) return Type.AUDIO;
                return Type.FILE;
            }
            default:
                if (message != null && Patterns.WEB_URL.matcher(message).find()) return Type.LINK;
                return Type.TEXT;
        }
    }

    public boolean isAttachment() {
        return "file_attachment".equals(rawType);
    }

    public Uri getAttachmentUri() {
        String url = payload().optString("url", "");
        if (url.isEmpty() && message != null && message.startsWith("[file]")) {
            url = message.replace("[file]", "").replace("[/file]", "").trim();
        }
        return Uri.parse(url);
    }

    public String getAttachmentName() {
        String name = payload().optString("file_name", "");
        if (!name.isEmpty()) return name;
        String path = getAttachmentUri().getLastPathSegment();
        return path == null ? "" : path;
    }

    public String getExtension() {
        String name = getAttachmentName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public String getCaption() {
        return payload().optString("caption", "");
    }

    public boolean isMyComment() {
        QiscusAccount account = QiscusCore.getQiscusAccount();
        return account != null && senderEmail != null && senderEmail.equalsIgnoreCase(account.getEmail());
    }

    /** The replied comment: the one set on this comment, else the one kept in the reply payload. */
    public QiscusComment getReplyTo() {
        if (replyTo == null && "reply".equals(rawType)) {
            JSONObject p = payload();
            if (p.has("replied_comment_id")) {
                QiscusComment replied = new QiscusComment();
                replied.id = p.optLong("replied_comment_id", -1);
                replied.roomId = roomId;
                replied.uniqueId = p.optString("replied_comment_unique_id", null);
                replied.message = p.optString("replied_comment_message", "");
                replied.senderEmail = p.optString("replied_comment_sender_email", "");
                replied.sender = p.optString("replied_comment_sender_username", "");
                replied.time = new Date(p.optLong("replied_comment_time", 0));
                replied.state = STATE_ON_QISCUS;
                replyTo = replied;
            }
        }
        return replyTo;
    }

    public void setReplyTo(QiscusComment replyTo) { this.replyTo = replyTo; }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getRoomId() { return roomId; }
    public void setRoomId(long roomId) { this.roomId = roomId; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public long getCommentBeforeId() { return commentBeforeId; }
    public void setCommentBeforeId(long commentBeforeId) { this.commentBeforeId = commentBeforeId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getSenderEmail() { return senderEmail; }
    public void setSenderEmail(String senderEmail) { this.senderEmail = senderEmail; }
    public String getSenderAvatar() { return senderAvatar; }
    public void setSenderAvatar(String senderAvatar) { this.senderAvatar = senderAvatar; }
    public Date getTime() { return time; }
    public void setTime(Date time) { this.time = time; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getRawType() { return rawType; }
    public void setRawType(String rawType) { this.rawType = rawType; }
    public String getExtraPayload() { return extraPayload; }
    public void setExtraPayload(String extraPayload) { this.extraPayload = extraPayload; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }

    @Override
    public QiscusComment clone() {
        try {
            QiscusComment copy = (QiscusComment) super.clone();
            copy.time = time == null ? null : new Date(time.getTime());
            copy.replyTo = replyTo == null ? null : replyTo.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Two comments are the same message when their unique ids match (ids, when both are known). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QiscusComment)) return false;
        QiscusComment other = (QiscusComment) o;
        if (uniqueId != null && other.uniqueId != null) return uniqueId.equals(other.uniqueId);
        return id != -1 && id == other.id;
    }

    @Override
    public int hashCode() {
        return uniqueId == null ? Long.hashCode(id) : uniqueId.hashCode();
    }

    protected QiscusComment(Parcel in) {
        id = in.readLong();
        roomId = in.readLong();
        uniqueId = in.readString();
        commentBeforeId = in.readLong();
        message = in.readString();
        sender = in.readString();
        senderEmail = in.readString();
        senderAvatar = in.readString();
        long t = in.readLong();
        time = t == Long.MIN_VALUE ? null : new Date(t);
        state = in.readInt();
        rawType = in.readString();
        extraPayload = in.readString();
        replyTo = in.readParcelable(QiscusComment.class.getClassLoader());
        downloading = in.readByte() != 0;
    }

    public static final Creator<QiscusComment> CREATOR = new Creator<QiscusComment>() {
        @Override
        public QiscusComment createFromParcel(Parcel in) { return new QiscusComment(in); }

        @Override
        public QiscusComment[] newArray(int size) { return new QiscusComment[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    /**
     * Only the fields this stub keeps are parcelled, and the Parcel constructor reads them back in
     * the same order; the SDK's comment carries more, such as its extras, which this stub does not
     * have.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(roomId);
        dest.writeString(uniqueId);
        dest.writeLong(commentBeforeId);
        dest.writeString(message);
        dest.writeString(sender);
        dest.writeString(senderEmail);
        dest.writeString(senderAvatar);
        dest.writeLong(time == null ? Long.MIN_VALUE : time.getTime());
        dest.writeInt(state);
        dest.writeString(rawType);
        dest.writeString(extraPayload);
        dest.writeParcelable(replyTo, flags);
        dest.writeByte((byte) (downloading ? 1 : 0));
    }

    @Override
    public String toString() {
        return "QiscusComment{id=" + id + ", roomId=" + roomId + ", uniqueId='" + uniqueId + "', message='" + message
                + "', senderEmail='" + senderEmail + "', state=" + state + "}";
    }
}
