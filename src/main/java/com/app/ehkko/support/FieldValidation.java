/*
 * Checks that the whole string matches Android's email address pattern.
 */
package com.app.ehkko.support;

import android.util.Patterns;

public class FieldValidation {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
