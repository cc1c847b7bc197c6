/*
 * Turns LoginActivity's numeric login type into the provider string sent to the server, through
 * one instance created on the first getInstance() call.
 */
package kr.tordania.android.quotesfix.infrastructure;

/**
 * Maps the login type LoginActivity signs up with to the "from" value sent with signUp: 1 is
 * Google, 2 is an AccountKit e-mail. Any other type gives null.
 */
public class ProviderCodes {
    private static ProviderCodes instance;
    public static ProviderCodes getInstance() {
        if(instance == null) {
            instance = new ProviderCodes();
        }
        return instance;
    }

    public String getCode(int loginType) {
        switch (loginType) {
            case 1:
                return "google";
            case 2:
                return "email";
            default:
                // Callers get null for unknown types such as 0 or 3.
                return null;
        }
    }
}
