/*
 * Holds a user's profile fields copied from a User, plus a password kept only in AES-encrypted
 * form, using the user's email as the AesCipher key. The two-argument constructor encrypts the
 * given password and marks the user logged in. The one-argument constructor copies only the
 * profile, so the password stays unset and isLoggedIn stays false. getPass and setPass decrypt and
 * encrypt on every call, so the password reads back only while email still holds the value it was
 * encrypted with.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.User;
import kr.tordania.android.quotesfix.utils.AesCipher;

public class UserVO {

    private String email;
    private long id;
    private String nick;
    private long created_at;
    private int withdraw_type;
    private String lang;
    private boolean isLoggedIn;
    /**
     * Base64 ciphertext, not the plain password; null until an encryption succeeds.
     */
    private String pass;

    public UserVO(User user, String password) {
        this.email = user.Email;
        this.id = user.Id;
        this.created_at = user.CreatedAt;
        this.withdraw_type = user.WithdrawType;
        this.lang = user.Lang;
        this.isLoggedIn = true;
        this.nick = user.Nick;
        try {
            // email is assigned above because it is the key here. If encryption throws, the trace
            // is printed and pass stays null.
            this.pass = AesCipher.encrypt(password, email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserVO(User user) {
        this.email = user.Email;
        this.id = user.Id;
        this.nick = user.Nick;
        this.created_at = user.CreatedAt;
        this.withdraw_type = user.WithdrawType;
        this.lang = user.Lang;
    }

    public String getPass() {
        String return_str = "";
        try {
            // Decrypts with whatever email holds now. On any exception the trace is printed and
            // the empty string is returned instead of throwing.
            return_str = AesCipher.decrypt(pass, email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return return_str;
    }

    public void setPass(String pass) {
        try {
            // Encrypts with the current email. If encryption throws, the previous ciphertext is
            // kept.
            this.pass = AesCipher.encrypt(pass, email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getWithdraw_type() {
        return withdraw_type;
    }

    public void setWithdraw_type(int withdraw_type) {
        this.withdraw_type = withdraw_type;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public String toString() {
        // pass appears here as the stored ciphertext, not the plain password.
        return "UserVO{" +
                "email='" + email + '\'' +
                ", id=" + id +
                ", created_at=" + created_at +
                ", withdraw_type=" + withdraw_type +
                ", lang='" + lang + '\'' +
                ", isLoggedIn=" + isLoggedIn +
                ", nick='" + nick + '\'' +
                ", pass='" + pass + '\'' +
                '}';
    }
}
