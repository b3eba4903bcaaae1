package fit.mohot.andriodapp.util;

import java.util.regex.Pattern;

/**
 * Input rules of the login, register, password-reset and change-password screens.
 */
public class CheckUtil {
    private static CheckUtil instance;

    /**
     * An e-mail address: a local part, "@", and a domain with at least one dot.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static CheckUtil getInstance() {
        if (instance == null) {
            synchronized (CheckUtil.class) {
                if (instance == null) {
                    instance = new CheckUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Checked after trimming, because the screens send the address trimmed.
     */
    public boolean checkEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * A password needs at least 6 characters (pw_format_error).
     */
    public boolean checkPW(String pw) {
        return pw != null && pw.length() >= 6;
    }
}
