/*
 * Holds one ehkko: title, message, recipients, attachment notice, and its date and time as
 * strings. It also holds timeMilliSec, an epoch-millisecond time that TimelineAdapter formats for
 * display. It passes between Android components as a Parcel: writeToParcel writes the seven
 * strings and then the long, and the Parcel constructor reads them back in that order through
 * CREATOR.
 */
package com.app.ehkko.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Timeline implements Parcelable {

    private String ehkkoId;
    private String title;
    private String message;
    /**
     * Recipients are one string, not a list, so however many there are they travel as a single
     * value.
     */
    private String recipients;
    private String attachmentNotice;
    private String ehkkoDate;
    private String ehkkotime;
    /**
     * Starts at 0. If it is never set, the adapter's new Date(0) shows the epoch start in the
     * device's time zone rather than the ehkko's time.
     */
    private long timeMilliSec;  // local, not sent

    public Timeline() {
    }

    protected Timeline(Parcel in) {
        ehkkoId = in.readString();
        title = in.readString();
        message = in.readString();
        recipients = in.readString();
        attachmentNotice = in.readString();
        ehkkoDate = in.readString();
        ehkkotime = in.readString();
        // Read last, as a long, to match the writeLong at the end of writeToParcel; reading it
        // earlier or as another type misaligns the parcel.
        timeMilliSec = in.readLong();
    }

    public String getEhkkoId() {
        return ehkkoId;
    }

    public void setEhkkoId(String ehkkoId) {
        this.ehkkoId = ehkkoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getAttachmentNotice() {
        return attachmentNotice;
    }

    public void setAttachmentNotice(String attachmentNotice) {
        this.attachmentNotice = attachmentNotice;
    }

    public String getEhkkoDate() {
        return ehkkoDate;
    }

    public void setEhkkoDate(String ehkkoDate) {
        this.ehkkoDate = ehkkoDate;
    }

    public String getEhkkotime() {
        return ehkkotime;
    }

    public void setEhkkotime(String ehkkotime) {
        this.ehkkotime = ehkkotime;
    }

    public long getTimeMilliSec() {
        return timeMilliSec;
    }

    public void setTimeMilliSec(long timeMilliSec) {
        this.timeMilliSec = timeMilliSec;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ehkkoId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(recipients);
        dest.writeString(attachmentNotice);
        dest.writeString(ehkkoDate);
        dest.writeString(ehkkotime);
        dest.writeLong(timeMilliSec);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild timelines from a parcel.
     */
    public static final Creator<Timeline> CREATOR = new Creator<Timeline>() {
        @Override
        public Timeline createFromParcel(Parcel in) {
            return new Timeline(in);
        }

        @Override
        public Timeline[] newArray(int size) {
            return new Timeline[size];
        }
    };
}
