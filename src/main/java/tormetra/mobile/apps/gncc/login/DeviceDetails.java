/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL, capitalizing each word;
 * DeviceChange sends it as devicename.
 */
package tormetra.mobile.apps.gncc.login;

import android.os.Build;
import android.text.TextUtils;

public class DeviceDetails {

    /** Returns the consumer friendly device name */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A case-sensitive prefix test: manufacturer "abc" with model "abc z1" gives "Abc Z1",
        // while model "XY-100" gives "Abc XY-100" with the model left as it is.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter at the start and after each whitespace, and leaves every other
     * character as it is; digits before that letter don't cancel it, so "4g" becomes "4G". Null or
     * empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    public static void main(String[] foo) {
    }
}
