package com.sellelor.uc.base.util;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Emptiness checks of collections, maps, arrays and text, and the checks of typed-in text
 * (numbers, phones, mail) that screens run before they send it. The checks of accounts,
 * passwords and mail addresses are those of {@link VerifyUtil}.
 */
public class ListUtil
{
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    private static final Pattern UNDERLINE_TEXT = Pattern.compile("^_+.*_+$|^<u>.*</u>$", Pattern.DOTALL);

    private static final Pattern JSON_KEY = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$.\\-]*");

    public static boolean isEmpty(Collection<?> list)
    {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(JSONArray array)
    {
        return array == null || array.length() == 0;
    }

    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    /** Digits only (at least one). */
    public static boolean isNumeric(String text)
    {
        return text != null && NUMERIC.matcher(text).matches();
    }

    public static boolean isMobileNumber(String text)
    {
        return VerifyUtil.isMobileNumber(text);
    }

    public static boolean isPhoneNumber(String text)
    {
        return VerifyUtil.isTelephoneNumber(text);
    }

    public static boolean isEmail(String text)
    {
        return VerifyUtil.isEmail(text);
    }

    /** Text that is shown underlined: wrapped in underscores or in u tags. */
    public static boolean isUnderlineText(String text)
    {
        return text != null && UNDERLINE_TEXT.matcher(text).matches();
    }

    /** A key that may name a JSON member. */
    public static boolean isValidKey(String key)
    {
        return key != null && JSON_KEY.matcher(key).matches();
    }

    public static int checkEmail(android.content.Context context, String text)
    {
        return VerifyUtil.isEmailValid(context, text);
    }

    public static int verifyAccount(android.content.Context context, String account)
    {
        return VerifyUtil.verifyAccount(context, account);
    }

    public static int verifyPassword(android.content.Context context, String password)
    {
        return VerifyUtil.verifyPassword(context, password);
    }

    /** 0 when the text is a mail address or a phone number, else the mail check's code. */
    public static int validateContact(android.content.Context context, String contact)
    {
        if (VerifyUtil.isTelephoneNumber(contact))
        {
            return 0;
        }
        return VerifyUtil.isEmailValid(context, contact);
    }
}
