/*
 * Answers the Android AccountManager's requests for this app's account type, either directly by
 * logging in through the CloudApi singleton or by returning an Intent that opens LoginActivity2.
 * confirmCredentials and getAuthToken try a blocking login first, where a reply code of 200 counts
 * as success, and fall back to the login screen. addAccount and updateCredentials always return
 * the screen Intent. The extras put on that Intent decide which path LoginActivity2 takes and
 * where it sends its result: username, token type, the confirm flag and, except from
 * updateCredentials, the authenticator response.
 */
package com.velvovik.cloud.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.R;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.account.CloudApi;

class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used both to build the LoginActivity2 Intents and to look up the AccountManager and string
     * resources.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Nothing is checked here: the bundle holds only KEY_INTENT, which the AccountManager
        // launches. With no ARG_USERNAME extra, LoginActivity2 treats the request as adding an
        // account.
        final Intent intent = new Intent(context, LoginActivity2.class);
        intent.putExtra(LoginActivity2.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(LoginActivity2.ARG_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {

        // When the caller supplies a password in options, the check is done inline with a blocking
        // login and the answer is a plain KEY_BOOLEAN_RESULT. A null reply or any code other than
        // 200 gives false.
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            final OauthData oauthData = login(account.name, password);
            boolean isLoginSuccess = false;
            if (oauthData != null && oauthData.getCode() == 200) {
                isLoginSuccess = true;
            }
            final Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, isLoginSuccess);
            return result;
        }

        // Without a password the user must type one; ARG_CONFIRMCREDENTIALS true makes
        // LoginActivity2 end through finishConfirmCredentials2 instead of saving the account.
        final Intent intent = new Intent(context, LoginActivity2.class);
        intent.putExtra(LoginActivity2.ARG_USERNAME, account.name);
        intent.putExtra(LoginActivity2.ARG_CONFIRMCREDENTIALS, true);
        intent.putExtra(LoginActivity2.ARG_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Only the token type equal to AppConstants.accountDomain is served; any other type gets
        // an error bundle and no login attempt.
        if (!authTokenType.equals(AppConstants.accountDomain)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        final AccountManager am = AccountManager.get(context);

        // The stored password is what LoginActivity2 saved, the encoded passwordHash, so it goes
        // to loginSync unchanged. If none is stored or the login fails, control falls through to
        // the login screen below.
        final String password = am.getPassword(account);
        if (password != null) {
            final OauthData oauthData = login(account.name, password);
            if (oauthData != null && oauthData.getCode() == 200) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, AppConstants.accountType);
                // No saved token is read here; each run of this method logs in again and returns
                // the new access token.
                result.putString(AccountManager.KEY_AUTHTOKEN, oauthData.getAccessToken());
                return result;
            }
        }

        // ARG_AUTH_TYPE makes LoginActivity2, after a successful login, add KEY_AUTHTOKEN to its
        // result and store it as user data.
        final Intent intent = new Intent(context, LoginActivity2.class);
        intent.putExtra(LoginActivity2.ARG_USERNAME, account.name);
        intent.putExtra(LoginActivity2.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(LoginActivity2.ARG_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        if (authTokenType.equals(AppConstants.accountDomain)) {
            return context.getString(R.string.app_name);
        }
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Reports false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    private OauthData login(String username, String password) {
        // Blocking call whose OauthData result may be null; both callers check for null before
        // reading the code.
        return CloudApi.getInstance().loginSync(username, password);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // With ARG_USERNAME naming an existing account, LoginActivity2 keeps addingAccount false
        // and only overwrites the stored password after login.
        final Intent intent = new Intent(context, LoginActivity2.class);
        intent.putExtra(LoginActivity2.ARG_USERNAME, account.name);
        intent.putExtra(LoginActivity2.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(LoginActivity2.ARG_CONFIRMCREDENTIALS, false);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

}
