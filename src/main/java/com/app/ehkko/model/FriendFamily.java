/*
 * Holds one friend or family contact and lets Android pass it between components as a Parcel.
 * writeToParcel writes the fourteen strings and then the selected flag, and the Parcel constructor
 * reads them back in that same order through CREATOR, so the two must change together. toString
 * gives the display name that list widgets show.
 */
package com.app.ehkko.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendFamily implements Parcelable {

    private String contactId;
    private String userId;
    private String nickName;
    private String firstName;
    private String lastName;
    private String relationship;
    private String emailId;
    private String mobileNumber;
    private String homeNumber;
    private String city;
    private String state;
    private String zipCode;
    private String comments;
    private String imagePath;
    /**
     * The flag is still written to and read from the parcel, so a copy rebuilt from a parcel keeps
     * its checked state.
     */
    private boolean selected;  // local, not sent

    /**
     * Builds a contact field by field through the setters; every field starts null and selected
     * starts false.
     */
    public FriendFamily() {
    }

    /**
     * Reads fields strictly in writeToParcel's order. A Parcel carries no field names, so a
     * swapped or missing read shifts every later value into the wrong field.
     */
    protected FriendFamily(Parcel in) {
        contactId = in.readString();
        userId = in.readString();
        nickName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        relationship = in.readString();
        emailId = in.readString();
        mobileNumber = in.readString();
        homeNumber = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        comments = in.readString();
        imagePath = in.readString();
        // The flag arrives as one byte, and any nonzero byte counts as selected.
        selected = in.readByte() != 0;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * userId has a setter but no getter here, yet it still travels through the parcel.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(String homeNumber) {
        this.homeNumber = homeNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // What the recipient spinner shows; its first row is "Select" + " Recipient(s)"
    @Override
    public String toString() {
        // The spinner's first row traces as "Select" + " " + " Recipient(s)" = "Select
        // Recipient(s)", and the replace turns the double space into one. A null name part is
        // appended by string concatenation as the text null.
        return (firstName + " " + lastName).replace("  ", " ");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(relationship);
        dest.writeString(emailId);
        dest.writeString(mobileNumber);
        dest.writeString(homeNumber);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(comments);
        dest.writeString(imagePath);
        // The flag goes out as 1 or 0, so the constructor's nonzero test reads it back unchanged.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild contacts from a parcel, including arrays of them
     * through newArray.
     */
    public static final Creator<FriendFamily> CREATOR = new Creator<FriendFamily>() {
        @Override
        public FriendFamily createFromParcel(Parcel in) {
            return new FriendFamily(in);
        }

        @Override
        public FriendFamily[] newArray(int size) {
            return new FriendFamily[size];
        }
    };
}
