package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.thrift.PwdComplexType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The checks the login, password and contact screens run before they send what was typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifyUtilTest
{
    /** Login: an empty account or password is stopped here, a short password only flagged. */
    @Test
    public void loginInputCodes()
    {
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_NULL, ListUtil.verifyAccount(null, "  "));
        assertEquals(ErrorCodeConstants.RESULT_OK, ListUtil.verifyAccount(null, "user@site"));
        assertEquals(ErrorCodeConstants.RESULT_PASSWORD_NULL, ListUtil.verifyPassword(null, ""));
        assertEquals(ErrorCodeConstants.RESULT_PASSWORD_INVALID, ListUtil.verifyPassword(null, "12345"));
        assertEquals(ErrorCodeConstants.RESULT_PASSWORD_INVALID, ListUtil.verifyPassword(null, "pass word"));
        assertEquals(ErrorCodeConstants.RESULT_OK, ListUtil.verifyPassword(null, "secret1"));
    }

    @Test
    public void mailAddressFaults()
    {
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_NULL, VerifyUtil.isEmailValid(null, null));
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_LAST_CHARS_IS_DOT, VerifyUtil.isEmailValid(null, "a@b.com."));
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_TOOLONG, VerifyUtil.isEmailValid(null, repeat('a', 70) + "@b.com"));
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_NOT_TWO_DOT, VerifyUtil.isEmailValid(null, "a@b.c.d.e.f.g"));
        assertEquals(ErrorCodeConstants.RESULT_EMAIL_INVALID, VerifyUtil.isEmailValid(null, "a@b"));
        assertEquals(ErrorCodeConstants.RESULT_OK, VerifyUtil.isEmailValid(null, " first.last@mail.example "));
    }

    /** A conference member may be a mail address or a phone number. */
    @Test
    public void contactIsMailOrPhone()
    {
        assertEquals(0, ListUtil.validateContact(null, "+86 10-1234 5678"));
        assertEquals(0, ListUtil.validateContact(null, "x@mail.example"));
        assertTrue(ListUtil.validateContact(null, "12") != 0);
        assertTrue(VerifyUtil.isMobileNumber("13912345678"));
        assertFalse(VerifyUtil.isMobileNumber("12912345678"));
    }

    /** The site's password rule pushed by the server decides what a new password needs. */
    @Test
    public void passwordRuleOfTheSite()
    {
        assertFalse(VerifyUtil.isPasswordComplexValid("abc12", PwdComplexType.type_1));
        assertTrue(VerifyUtil.isPasswordComplexValid("abcdef12", PwdComplexType.type_1));
        assertFalse(VerifyUtil.isPasswordComplexValid("abcdef12", PwdComplexType.type_2));
        assertTrue(VerifyUtil.isPasswordComplexValid("abcdef1!", PwdComplexType.type_2));
        assertFalse(VerifyUtil.isPasswordComplexValid("abcdef1!", PwdComplexType.type_3));
        assertTrue(VerifyUtil.isPasswordComplexValid("Abcdef1!", PwdComplexType.type_3));
    }

    private static String repeat(char c, int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(c);
        return sb.toString();
    }
}
