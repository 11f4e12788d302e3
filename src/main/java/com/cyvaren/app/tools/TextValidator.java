/*
 * Static checks on form text that return true when the input passes.
 */
package com.cyvaren.app.tools;

import android.text.TextUtils;
import android.util.Patterns;

/** Checks of the text typed into forms. */
public class TextValidator {

    /** An e-mail address; an empty one passes, as the field is optional. */
    public static boolean validateEmail(String email) {
        return TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A name: letters, with spaces, hyphens, apostrophes and dots between them. */
    public static boolean validateName(String name) {
        // Trimmed first, then the first character must be a letter: "O'Neil" and "J. R." pass,
        // "-Ann" and null fail, and a trailing mark as in "Ann-" also passes.
        return name != null && name.trim().matches("[\\p{L}][\\p{L} .'-]*");
    }
}
