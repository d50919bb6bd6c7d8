/*
 * One shared validator checks text against the platform's Patterns.EMAIL_ADDRESS expression and
 * treats null as invalid.
 */
package com.cymezo.ms.extras;

import android.util.Patterns;

public class EmailValidator {

    private static final EmailValidator instance = new EmailValidator();

    private EmailValidator() {
    }

    public static EmailValidator getInstance() {
        return instance;
    }

    /**
     * @return true when the text is an e-mail address
     */
    public boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
