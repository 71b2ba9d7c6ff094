package com.bratania.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratania.android.lockpattern.widget.LockPatternView;

/**
 * The pattern lock settings, kept in their own shared preferences file.
 */
public class Settingspattern {

    private static final String PREFS_NAME = "lockpattern_settings";

    private Settingspattern() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * How the pattern is drawn.
     */
    public static class Display {

        private static final String KEY_MIN_WIRED_DOTS = "min_wired_dots";
        private static final String KEY_CAPTCHA_WIRED_DOTS = "captcha_wired_dots";
        private static final String KEY_STEALTH_MODE = "stealth_mode";

        private static final int DEFAULT_MIN_WIRED_DOTS = 4;
        private static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

        private static final int MAX_DOTS = LockPatternView.MATRIX_WIDTH * LockPatternView.MATRIX_WIDTH;

        private Display() {
        }

        /**
         * @return the fewest dots a new pattern must join.
         */
        public static int getMinWiredDots(Context context) {
            return validateMinWiredDots(context,
                    prefs(context).getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS));
        }

        /**
         * @return {@code v} if it is a possible number of dots (1..9), else the
         *         default.
         */
        public static int validateMinWiredDots(Context context, int v) {
            return v >= 1 && v <= MAX_DOTS ? v : DEFAULT_MIN_WIRED_DOTS;
        }

        /**
         * @return the number of dots of a generated captcha pattern.
         */
        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context,
                    prefs(context).getInt(KEY_CAPTCHA_WIRED_DOTS, DEFAULT_CAPTCHA_WIRED_DOTS));
        }

        /**
         * @return {@code v} if it is a possible number of dots (1..9), else the
         *         default.
         */
        public static int validateCaptchaWiredDots(Context context, int v) {
            return v >= 1 && v <= MAX_DOTS ? v : DEFAULT_CAPTCHA_WIRED_DOTS;
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean(KEY_STEALTH_MODE, false);
        }
    }

    /**
     * How the pattern is kept.
     */
    public static class Security {

        private static final String KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
        private static final String KEY_ENCRYPTER_CLASS = "encrypter_class";
        private static final String KEY_PATTERN = "pattern";

        private Security() {
        }

        /**
         * @return whether a newly created pattern is saved (default true).
         */
        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, true);
        }

        /**
         * @return the name of the {@link IEncrypter} class, or null to hash
         *         patterns.
         */
        public static char[] getEncrypterClass(Context context) {
            String name = prefs(context).getString(KEY_ENCRYPTER_CLASS, null);
            return name == null ? null : name.toCharArray();
        }

        /**
         * @return the saved pattern (hashed or encrypted), or null.
         */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /**
         * Saves the pattern (hashed or encrypted); null removes it.
         */
        public static void setPattern(Context context, char[] pattern) {
            SharedPreferences.Editor editor = prefs(context).edit();
            if (pattern == null)
                editor.remove(KEY_PATTERN);
            else
                editor.putString(KEY_PATTERN, new String(pattern));
            editor.commit();
        }
    }
}
