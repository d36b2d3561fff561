package com.evralix.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Turns Chinese text into pinyin (Android's Han-Latin transliteration, Android 10 and later).
 * Other characters pass through; before Android 10 the text is returned as it is.
 */
public class spellUtil {

    private static Transliterator transliterator;

    private static synchronized String toLatin(String text) {
        if (Build.VERSION.SDK_INT < 29) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    /** Full pinyin without tones or spaces, lower case: "北京" gives "beijing". */
    public static String getFullPinYin(String text) {
        return toLatin(text).replace(" ", "").toLowerCase(Locale.US);
    }

    /**
     * First pinyin letter of each Chinese character, other characters kept, upper case: "中国"
     * gives "ZG", "Albania" gives "ALBANIA".
     */
    public static String getFirstPinYin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // CJK unified ideographs
            String latin = ch >= 0x4E00 && ch <= 0x9FFF ? toLatin(String.valueOf(ch)).trim() : String.valueOf(ch);
            if (latin.length() > 0) {
                sb.append(latin.charAt(0));
            }
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
