/*
 * Holds one user's app settings as strings: user id, emergency contact and last login, with no
 * logic of its own. Last login can only be read here, and isStartTut has no accessor at all.
 */
package com.app.ehkko.model;

public class AppSetting {

    private String userId;
    private String isStartTut;
    private String emergencyContact;
    private String lastLogin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getLastLogin() {
        return lastLogin;
    }
}
