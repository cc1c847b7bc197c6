/*
 * Checks login and new-password form input and puts an error message on the EditText that failed.
 * Each public method runs its checks in a fixed order and reports only the first failure, relying
 * on the private length and character-class helpers.
 */
package kr.tordania.android.quotesfix.utils;

import android.util.Patterns;
import android.widget.EditText;

// Validating user input
public class InputValidator {
    /**
     * Empty fields are checked before format, so empty email and password together show only the
     * email error; the password length is then checked for 8 to 15 characters.
     */
    public static boolean isValidLogin(EditText emailEditText, EditText passwordEditText, String email, String password) {
        boolean result = true;

        // Null and empty strings are treated alike as missing input.
        if(email == null || email.equals("")) {
            emailEditText.setError("Your email address");
            result = false;
        } else if(password == null || password.equals("")) {
            passwordEditText.setError("Type your password");
            result = false;
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError("Type a valid email address");
            result = false;
        } else if(!isLengthOk(8, 15, password)) {
            passwordEditText.setError("8-15 characters");
            result = false;
        }

        return result;
    }

    /**
     * Length is checked before the two entries are compared, so a short mismatched pair shows the
     * length error on the first field; the mixing error goes on the confirm field.
     */
    public static boolean isValidPassword(EditText passwordEditText, EditText confirmPasswordEditText, String newPassword, String confirm) {
        boolean result = true;

        if(newPassword == null || newPassword.equals("")) {
            passwordEditText.setError("Create your password");
            result = false;
        } else if(confirm == null || confirm.equals("")) {
            confirmPasswordEditText.setError("Confirm your password");
            result = false;
        } else if(!isLengthOk(8, 15, newPassword)) {
            passwordEditText.setError("8-15 characters");
            result = false;
        } else if(!newPassword.equals(confirm)) {
            confirmPasswordEditText.setError("It doesn’t match");
            result = false;
        } else if(!hasMixOfNumbersLettersCharacters(newPassword)) {
            confirmPasswordEditText.setError("Mix of letters, numbers");
            result = false;
        }

        return result;
    }

    /**
     * 문자열 길이 범위를 체크한다.
     */
    private static boolean isLengthOk(int start, int end, String text) {
        // Both bounds are inclusive: with 8 and 15, an 8-character and a 15-character text pass,
        // and 7 or 16 fail.
        boolean result = false;

        if(text == null)
            return false;

        if(text.length() >= start && text.length() <= end) {
            result = true;
        }

        return result;
    }

    /**
     * Only the ASCII digits 0 to 9 count; the loop scans every character without stopping early.
     */
    private static boolean hasNumber(String test) {
        String numbers = "0123456789";
        boolean containNum = false;

        for(int i = 0; i < test.length(); i++) {
            char inputChar = test.charAt(i);

            for(int j = 0; j < numbers.length(); j++) {
                char startChar = numbers.charAt(j);

                if(startChar == inputChar)
                    containNum = true;
            }
        }

        return containNum;
    }

    /**
     * Only ASCII letters count, so an accented or non-Latin letter alone makes this false.
     */
    private static boolean hasCharacter(String test) {
        boolean containAlpha = false;

        for(int i = 0; i < test.length(); i++) {
            char inputChar = test.charAt(i);

            if(inputChar >= 'a' && inputChar <= 'z') {
                containAlpha = true;
            }

            if(inputChar >= 'A' && inputChar <= 'Z') {
                containAlpha = true;
            }
        }

        return containAlpha;
    }

    /**
     * Requires at least one digit and one ASCII letter; symbols are neither required nor rejected,
     * so "password1" passes and "password" fails.
     */
    private static boolean hasMixOfNumbersLettersCharacters(String test) {
        boolean hasMix = false;

        boolean hasNum = hasNumber(test);
        boolean hasAlpha = hasCharacter(test);

        hasMix = hasNum && hasAlpha;

        return hasMix;
    }
}
