/*
 * Holds the emoji tokens and turns them into images inside text. The static block pairs each token
 * with the drawable at the same position and stores the pairs in a LinkedHashMap, so iteration
 * follows ee_1 to ee_35. getSmiledText covers every occurrence of every token with an ImageSpan
 * and leaves the characters unchanged, so the text keeps its tokens. containsKey tells whether a
 * string is exactly one known token.
 */
package com.tellania.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.tellania.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Emoji tokens and their images. The grid items are the names of these fields, read by
 * reflection (SmileItemClickListener), so keep the class and the fields unobfuscated.
 */
public class SmileUtils
{

    /**
     * Each value is the constant's own name in brackets; this token is what message text carries.
     */
    public static final String ee_1 = "[ee_1]";
    public static final String ee_2 = "[ee_2]";
    public static final String ee_3 = "[ee_3]";
    public static final String ee_4 = "[ee_4]";
    public static final String ee_5 = "[ee_5]";
    public static final String ee_6 = "[ee_6]";
    public static final String ee_7 = "[ee_7]";
    public static final String ee_8 = "[ee_8]";
    public static final String ee_9 = "[ee_9]";
    public static final String ee_10 = "[ee_10]";
    public static final String ee_11 = "[ee_11]";
    public static final String ee_12 = "[ee_12]";
    public static final String ee_13 = "[ee_13]";
    public static final String ee_14 = "[ee_14]";
    public static final String ee_15 = "[ee_15]";
    public static final String ee_16 = "[ee_16]";
    public static final String ee_17 = "[ee_17]";
    public static final String ee_18 = "[ee_18]";
    public static final String ee_19 = "[ee_19]";
    public static final String ee_20 = "[ee_20]";
    public static final String ee_21 = "[ee_21]";
    public static final String ee_22 = "[ee_22]";
    public static final String ee_23 = "[ee_23]";
    public static final String ee_24 = "[ee_24]";
    public static final String ee_25 = "[ee_25]";
    public static final String ee_26 = "[ee_26]";
    public static final String ee_27 = "[ee_27]";
    public static final String ee_28 = "[ee_28]";
    public static final String ee_29 = "[ee_29]";
    public static final String ee_30 = "[ee_30]";
    public static final String ee_31 = "[ee_31]";
    public static final String ee_32 = "[ee_32]";
    public static final String ee_33 = "[ee_33]";
    public static final String ee_34 = "[ee_34]";
    public static final String ee_35 = "[ee_35]";

    /**
     * Insertion order is kept, so tokens are looked up in the order they are listed.
     */
    private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

    static
    {
        // tokens and icons are paired by index, so both arrays must list the same emoji in the
        // same order; a tokens array longer than icons would throw ArrayIndexOutOfBoundsException.
        String[] tokens = {
                ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13,
                ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25,
                ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35
        };
        int[] icons = {
                R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
                R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9,
                R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13,
                R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17,
                R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
                R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
                R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29,
                R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33,
                R.drawable.ee_34, R.drawable.ee_35
        };
        for (int i = 0; i < tokens.length; i++)
        {
            emoticons.put(tokens[i], icons[i]);
        }
    }

    /**
     * The text with every emoji token drawn as its image; the characters stay the tokens.
     */
    public static Spannable getSmiledText(Context context, CharSequence text)
    {
        // Spans are set on the Spannable returned here.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // Searching the plain string is enough because spans never change the characters, so its
        // indexes match the Spannable's.
        String plain = spannable.toString();
        for (Map.Entry<String, Integer> entry : emoticons.entrySet())
        {
            // Example: in "hi [ee_1][ee_1]" the first match is 3 to 9, the next search from 9
            // finds 9 to 15, and the search from 15 returns -1. The closing bracket stops "[ee_1]"
            // from matching inside "[ee_10]".
            int start = plain.indexOf(entry.getKey());
            while (start >= 0)
            {
                int end = start + entry.getKey().length();
                spannable.setSpan(new ImageSpan(context, entry.getValue()), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from end means no character is covered twice by the same token.
                start = plain.indexOf(entry.getKey(), end);
            }
        }
        return spannable;
    }

    public static boolean containsKey(String key)
    {
        // Only an exact whole token matches, brackets included.
        return emoticons.containsKey(key);
    }
}
