/*
 * A state with its id and country id. toString returns the state name, so list widgets that
 * display objects through toString show just the name.
 */
package com.app.ehkko.model;

public class MyState {

    private String stateId;
    private String state;
    private String countryId;

    public MyState(String stateId, String state, String countryId) {
        this.stateId = stateId;
        this.state = state;
        this.countryId = countryId;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return state;
    }
}
