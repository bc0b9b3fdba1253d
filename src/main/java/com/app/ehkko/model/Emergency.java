/*
 * Describes one emergency contact tied to a user: its own id, the owning userId, the contact's
 * names, email and a free-text comment. It is a plain string holder with a getter and setter per
 * field, and the setters do no validation, so an email set through setEmailId is stored whatever
 * its form.
 */
package com.app.ehkko.model;

public class Emergency {

    private String emergencyId;
    private String userId;
    private String firstName;
    private String lastName;
    private String emailId;
    private String comments;

    public String getEmergencyId() {
        return emergencyId;
    }

    public void setEmergencyId(String emergencyId) {
        this.emergencyId = emergencyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
