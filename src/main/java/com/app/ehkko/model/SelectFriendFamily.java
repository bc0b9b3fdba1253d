/*
 * Pairs a contact with a selection flag kept apart from the contact's own selected field. The
 * contact is fixed at construction, and only the flag can change.
 */
package com.app.ehkko.model;

public class SelectFriendFamily {

    private boolean selected;
    private FriendFamily friendFamily;

    public SelectFriendFamily(boolean selected, FriendFamily friendFamily) {
        this.selected = selected;
        this.friendFamily = friendFamily;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FriendFamily getFriendFamily() {
        return friendFamily;
    }
}
