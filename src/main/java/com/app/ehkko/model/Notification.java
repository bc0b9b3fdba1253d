/*
 * Holds one received notification and lets Android pass it as a Parcel: sender, title, message,
 * timing strings, attachment notice and read status. writeToParcel writes ten strings and then the
 * selected flag, and the Parcel constructor reads them back in that order through CREATOR. Apart
 * from the attachment notice, the fields have getters only.
 */
package com.app.ehkko.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {

    private String notificationId;
    private String senderId;
    private String title;
    private String message;
    private String fullName;
    private String imageName;
    private String ehkkoDate;
    private String ehkkotime;
    private String attachmentNotice;
    /**
     * Read status is a string, not a boolean, so callers compare its text; this class fixes no set
     * of values for it.
     */
    private String isRead;
    private boolean selected;  // local, not sent

    /**
     * A notification built this way keeps every field null and selected false, since
     * attachmentNotice is the only field with a setter.
     */
    public Notification() {
    }

    /**
     * The order must match writeToParcel exactly, and the trailing byte makes selected true when
     * it is nonzero. Among the shown methods this is the only way selected can become true.
     */
    protected Notification(Parcel in) {
        notificationId = in.readString();
        senderId = in.readString();
        title = in.readString();
        message = in.readString();
        fullName = in.readString();
        imageName = in.readString();
        ehkkoDate = in.readString();
        ehkkotime = in.readString();
        attachmentNotice = in.readString();
        isRead = in.readString();
        selected = in.readByte() != 0;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getFullName() {
        return fullName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getEhkkoDate() {
        return ehkkoDate;
    }

    public String getEhkkotime() {
        return ehkkotime;
    }

    public String getAttachmentNotice() {
        return attachmentNotice;
    }

    public void setAttachmentNotice(String attachmentNotice) {
        this.attachmentNotice = attachmentNotice;
    }

    public String getIsRead() {
        return isRead;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notificationId);
        dest.writeString(senderId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(fullName);
        dest.writeString(imageName);
        dest.writeString(ehkkoDate);
        dest.writeString(ehkkotime);
        dest.writeString(attachmentNotice);
        dest.writeString(isRead);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when rebuilding notifications from a parcel.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
