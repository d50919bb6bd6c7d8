/*
 * Static helpers shared by the screens. MD5Digest produces the same lower-case hex form as the
 * malware table's digests. The others pick one of five colour resources at random, format
 * millisecond strings, look up a contact name by number and check phone numbers. The only state is
 * the Random and the colour table.
 */
package com.cymezo.ms.extras;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.cymezo.ms.R;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class Utils {

    /**
     * These are resource ids, not colour values, so callers must resolve them through the
     * resources.
     */
    private static final int[] COLORS = {R.color.green_600, R.color.purple_500, R.color.orange_800,
            R.color.teal_600, R.color.colorPrimary};
    private static final Random random = new Random();

    /**
     * @return the lower-case hex MD5 digest of the text's UTF-8 bytes
     */
    public static String MD5Digest(String text) {
        return Hashing.md5().hashString(text, StandardCharsets.UTF_8).toString();
    }

    /**
     * @return a colour resource id picked at random
     */
    public static int randomColor() {
        // nextInt(5) gives 0 to 4, so every entry can be picked and none is out of range.
        return COLORS[random.nextInt(COLORS.length)];
    }

    /**
     * @param millis a time in milliseconds since the epoch, as text
     * @return its date and time in the device's locale
     */
    public static String formatDate(String millis) {
        // A text that isn't a whole number throws NumberFormatException, and "0" gives the start
        // of the epoch.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(Long.parseLong(millis)));
    }

    /**
     * @return the display name of the contact with this number, or null when there is none
     */
    public static String fetchContactName(Context context, String phoneNumber) {
        String name = null;
        try {
            // The number is encoded before being appended, so characters such as # or + stay part
            // of the path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * @return true when the text looks like a phone number
     */
    public static boolean phoneNumberValidator(String phoneNumber) {
        // Null or empty text is rejected before the pattern runs.
        return !TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches();
    }
}
