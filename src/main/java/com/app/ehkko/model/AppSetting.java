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

    public String getLastLogin() {
        return lastLogin;
    }
}
