/*
 * String checks and a random file-name generator; the methods share no state.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;

import com.bridarix.roboto.R;

import java.util.UUID;

/**
 * This is a string utility class that contains methods to perform certain functions on strings.
 *
 */

public class StringUtils {

    /**
     * Only null or a zero-length string counts as empty; "  " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        int strLen;
        // Besides null and zero length, the literal text "null" counts as blank, and so does a
        // string of only whitespace: "null" and "  " give true, while " a " gives false.
        if (str == null || (strLen = str.length()) == 0 || str.equals("null")) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String generateFileName(final String templatePath, final Context context) {
        String fullImagePath = "";
        // With both '?' and '*', the name is the text between the last '*' and the first '?',
        // prefixed by three random UUID characters: "x*photo.jpg?v=1" gives something like
        // "3f2photo.jpg". The first '?' must come after the last '*', or substring throws.
        // Otherwise the name is the app name, "-", five UUID characters and ".jpg".
        if (templatePath.contains("?") && templatePath.contains("*")) {
            int questionIndex = templatePath.indexOf("?");
            int nameStart = templatePath.lastIndexOf("*") + 1;
            String lastImageFirstPart = templatePath.substring(nameStart, questionIndex);
            String uniqueId = UUID.randomUUID().toString().substring(0, 3);
            fullImagePath = uniqueId + lastImageFirstPart;
        } else {
            fullImagePath = context.getString(R.string.app_name) + "-" + UUID.randomUUID().toString().substring(0, 5) + ".jpg";
        }
        return fullImagePath;
    }
}
