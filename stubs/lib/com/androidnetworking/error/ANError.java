// Stand-in for Fast Android Networking's ANError (com.amitshekhar.android:android-networking),
// which no registry here serves: why a request failed, with the reply's body when there was one.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorBody, String errorDetail) {
        super(errorDetail);
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
