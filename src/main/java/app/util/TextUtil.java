/*
 * Static text helpers: the platform line separator, CP1251 and UTF-8 charsets, current-time
 * timestamps, right padding, and a check for hex text that may contain whitespace.
 */
package app.util;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TextUtil
{
    public static String lineSeparator = "\n";

    static
    {
        try
        {
            lineSeparator = System.getProperty("line.separator");
        }
        catch (Throwable t)
        {
        }
    }

    public static final Charset cp1251;
    public static final Charset utf8;

    static
    {
        // forName throws during class initialisation if a charset is unsupported, and then no
        // member of the class can be used.
        cp1251 = Charset.forName("CP1251");
        utf8 = Charset.forName("UTF-8");
    }

    public static String currentTimestamp()
    {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between threads; it uses the default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return formatter.format(new Date());
    }

    public static String formatTimestamp(String format)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    public static String padRight(String str, int size, char padChar)
    {
        // Throws AppException when str is longer than size; an equal length returns str itself;
        // "ab", 4, '0' gives "ab00".
        AppException.check(str.length() <= size, "Длина строки больше требуемого размера");
        if (str.length() == size)
            return str;
        char[] result = new char[size];
        str.getChars(0, str.length(), result, 0);
        Arrays.fill(result, str.length(), result.length, padChar);
        return new String(result);
    }

    public static boolean isHexString(String text)
    {
        char[] chars = text.toCharArray();
        long digits = 0;
        for (char c: chars)
        {
            // Spaces, tabs and line breaks are skipped and not counted, so "0A 1b" counts 4
            // digits.
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r')
                continue;

            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f'))
                return false;
            digits++;
        }
        // check digits only in pairs
        if ((digits & 1L) != 0)
            return false;
        return digits > 0;
    }
}
