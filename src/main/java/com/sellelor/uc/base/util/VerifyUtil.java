package com.sellelor.uc.base.util;

import android.content.Context;

import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.thrift.PwdComplexType;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks of what the user types: accounts, passwords, mail addresses and phone numbers. The
 * int checks answer 0 (ErrorCodeConstants.RESULT_OK) or the ErrorCodeConstants code of the fault.
 */
public class VerifyUtil
{
    private static final int EMAIL_MAX_LENGTH = 64;

    private static final int EMAIL_MAX_DOTS = 4;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-']+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");

    /** Land lines and mobiles: an optional +, then digits with spaces or dashes, 3 to 20 digits. */
    private static final Pattern TELEPHONE = Pattern.compile("^\\+?[0-9][0-9 \\-]{1,22}[0-9]$");

    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s]+", Pattern.CASE_INSENSITIVE);

    public static boolean isNull(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmail(String text)
    {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * 0 for a valid mail address; RESULT_EMAIL_NULL, RESULT_EMAIL_TOOLONG,
     * RESULT_EMAIL_LAST_CHARS_IS_DOT, RESULT_EMAIL_NOT_TWO_DOT or RESULT_EMAIL_INVALID otherwise.
     */
    public static int isEmailValid(Context context, String text)
    {
        if (text == null || text.trim().length() == 0)
        {
            return ErrorCodeConstants.RESULT_EMAIL_NULL;
        }
        String mail = text.trim();
        if (mail.length() > EMAIL_MAX_LENGTH)
        {
            return ErrorCodeConstants.RESULT_EMAIL_TOOLONG;
        }
        if (mail.endsWith("."))
        {
            return ErrorCodeConstants.RESULT_EMAIL_LAST_CHARS_IS_DOT;
        }
        int at = mail.indexOf('@');
        int dots = 0;
        for (int i = at + 1; at >= 0 && i < mail.length(); i++)
        {
            if (mail.charAt(i) == '.')
            {
                dots++;
            }
        }
        if (dots > EMAIL_MAX_DOTS)
        {
            return ErrorCodeConstants.RESULT_EMAIL_NOT_TWO_DOT;
        }
        return EMAIL.matcher(mail).matches() ? ErrorCodeConstants.RESULT_OK : ErrorCodeConstants.RESULT_EMAIL_INVALID;
    }

    public static boolean isTelephoneNumber(String text)
    {
        if (text == null)
        {
            return false;
        }
        String number = text.trim();
        if (!TELEPHONE.matcher(number).matches())
        {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < number.length(); i++)
        {
            if (Character.isDigit(number.charAt(i)))
            {
                digits++;
            }
        }
        return digits >= 3 && digits <= 20;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNumber(String text)
    {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    /**
     * 0 for a usable phone number; RESULT_PHONENUM_NULL, RESULT_PHONENUM_LENGTH_ERROR or
     * RESULT_PHONENUM_INVALID otherwise.
     */
    public static int isPhoneNumValid(Context context, String text)
    {
        if (text == null || text.trim().length() == 0)
        {
            return ErrorCodeConstants.RESULT_PHONENUM_NULL;
        }
        String number = text.trim();
        if (number.length() > 24)
        {
            return ErrorCodeConstants.RESULT_PHONENUM_LENGTH_ERROR;
        }
        return isTelephoneNumber(number) ? ErrorCodeConstants.RESULT_OK : ErrorCodeConstants.RESULT_PHONENUM_INVALID;
    }

    /** Text with a web link in it. */
    public static boolean isLinkText(String text)
    {
        return text != null && LINK.matcher(text).find();
    }

    /** 0, or RESULT_EMAIL_NULL when the account is empty (the server checks the rest). */
    public static int verifyAccount(Context context, String account)
    {
        if (account == null || account.trim().length() == 0)
        {
            return ErrorCodeConstants.RESULT_EMAIL_NULL;
        }
        return ErrorCodeConstants.RESULT_OK;
    }

    /**
     * 0; RESULT_PASSWORD_NULL when empty; RESULT_PASSWORD_INVALID when it has white space or is
     * shorter than 6 (callers may let that pass).
     */
    public static int verifyPassword(Context context, String password)
    {
        if (password == null || password.length() == 0)
        {
            return ErrorCodeConstants.RESULT_PASSWORD_NULL;
        }
        if (password.length() < 6)
        {
            return ErrorCodeConstants.RESULT_PASSWORD_INVALID;
        }
        for (int i = 0; i < password.length(); i++)
        {
            if (Character.isWhitespace(password.charAt(i)))
            {
                return ErrorCodeConstants.RESULT_PASSWORD_INVALID;
            }
        }
        return ErrorCodeConstants.RESULT_OK;
    }

    /**
     * Whether the password meets the site's rule: type_1 letters and digits, type_2 letters,
     * digits and a symbol, type_3 upper and lower case letters, digits and a symbol; at least 8
     * characters for each.
     */
    public static boolean isPasswordComplexValid(String password, PwdComplexType type)
    {
        if (password == null)
        {
            return false;
        }
        if (type == null)
        {
            return true;
        }
        if (password.length() < 8)
        {
            return false;
        }
        boolean lower = false, upper = false, digit = false, symbol = false;
        for (int i = 0; i < password.length(); i++)
        {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z')
                lower = true;
            else if (c >= 'A' && c <= 'Z')
                upper = true;
            else if (c >= '0' && c <= '9')
                digit = true;
            else
                symbol = true;
        }
        switch (type)
        {
            case type_1:
                return (lower || upper) && digit;
            case type_2:
                return (lower || upper) && digit && symbol;
            case type_3:
                return lower && upper && digit && symbol;
            default:
                return true;
        }
    }
}
