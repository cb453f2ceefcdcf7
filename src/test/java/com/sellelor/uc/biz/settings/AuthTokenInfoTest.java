package com.sellelor.uc.biz.settings;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reuse rule of a sign-in token (LoginManager.initAuthorizeToken): after three failed uses the
 * token is not retried for two minutes from the first failure.
 */
public class AuthTokenInfoTest {

    @Test
    public void threeFailuresBlockTheRetry() {
        AuthTokenInfo token = new AuthTokenInfo();
        token.recordFailure();
        token.recordFailure();
        assertTrue(token.isRetryAllowed());
        token.recordFailure();
        assertFalse(token.isRetryAllowed());
    }

    @Test
    public void theBlockEndsTwoMinutesAfterTheFirstFailureAndStartsAfresh() throws Exception {
        AuthTokenInfo token = new AuthTokenInfo();
        token.recordFailure();
        token.recordFailure();
        token.recordFailure();

        Field lastFailTime = AuthTokenInfo.class.getDeclaredField("lastFailTime");
        lastFailTime.setAccessible(true);
        lastFailTime.setLong(token, System.currentTimeMillis() - 121 * 1000L);

        assertTrue(token.isRetryAllowed());
        // Counting starts again: one more failure does not block.
        token.recordFailure();
        assertTrue(token.isRetryAllowed());
    }
}
