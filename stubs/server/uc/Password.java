// Stands in for the UC server's password side: the CAS password reset (/cas/casapi/auth/accountVerify
// sends a code "by SMS or mail", /auth/codeVerify checks it, /auth/forgetPassword sets the new
// password) and the signed-in change (/uccserver/uccapi/user/resetPassword). The codes it would send
// are kept in UcServer.codes (account -> code) and printed, where a run can read them.
package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Password implements Part {

    private static final String CAS = "/cas/casapi/auth";

    @Override
    public void register(UcServer server) {
        server.on(CAS + "/accountVerify", ex -> accountVerify(server, ex));
        server.on(CAS + "/codeVerify", ex -> codeVerify(server, ex));
        server.on(CAS + "/forgetPassword", ex -> forgetPassword(server, ex));
        server.on("/uccserver/uccapi/user/resetPassword", ex -> resetPassword(server, ex));
    }

    /** A new code for the account, "sent" to its phone and mail; answers where it went. */
    private void accountVerify(UcServer server, HttpExchange ex) throws Exception {
        JSONObject user = server.userByAccount(server.params(ex).get("user_account"));
        if (user == null) {
            server.reply(ex, 20103, "account not found", null);
            return;
        }
        send(server, user);
        JSONObject to = new JSONObject().put("mobile", user.optString("mobile"))
                .put("email", user.optString("email", user.getString("account")));
        server.reply(ex, 0, new JSONArray().put(to));
    }

    /** mobile_code checked against the code sent (resend=1 sends a new one instead). */
    private void codeVerify(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        JSONObject user = server.userByAccount(p.get("user_account"));
        if (user == null) {
            server.reply(ex, 20103, "account not found", null);
        } else if ("1".equals(p.get("resend"))) {
            send(server, user);
            server.reply(ex, 0, null);
        } else {
            int code = check(server, user, p.get("mobile_code"));
            server.reply(ex, code, code == 0 ? "success" : "code error", null);
        }
    }

    /** The new password of an account whose code checks out. */
    private void forgetPassword(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        JSONObject user = server.userByAccount(p.get("user_account"));
        if (user == null) {
            server.reply(ex, 20103, "account not found", null);
            return;
        }
        int code = check(server, user, p.get("mobile_code"));
        if (code == 0) {
            code = setPassword(user, p.get("new_password"), p.get("confirm_password"), 20121, 20117);
        }
        if (code == 0) {
            server.codes.remove(user.getString("account"));
        }
        server.reply(ex, code, code == 0 ? "success" : "failure", null);
    }

    /** The signed-in user's own change: the old password must be right (10110). */
    private void resetPassword(UcServer server, HttpExchange ex) throws Exception {
        JSONObject user = server.user(server.userOf(ex));
        Map<String, String> p = server.params(ex);
        int code;
        synchronized (user) {
            code = user.getString("password").equals(p.get("old_password"))
                    ? setPassword(user, p.get("new_password"), p.get("confirm_password"), 10109, 10126) : 10110;
        }
        server.reply(ex, code, code == 0 ? "success" : "failure", null);
    }

    private static int setPassword(JSONObject user, String password, String confirm, int failure, int sameAsOld) throws Exception {
        if (password == null || password.length() < 6 || !password.equals(confirm)) {
            return failure;
        }
        if (password.equals(user.getString("password"))) {
            return sameAsOld;
        }
        user.put("password", password);
        user.put("force_change_pwd", 0);
        user.put("is_first_login", 0);
        return 0;
    }

    private static void send(UcServer server, JSONObject user) throws Exception {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        server.codes.put(user.getString("account"), code);
        System.out.println("uc stand-in: verification code for " + user.getString("account") + ": " + code);
    }

    /** 0, 20137 when no code was sent (or it was used), 20114 when it differs. */
    private static int check(UcServer server, JSONObject user, String code) throws Exception {
        String sent = server.codes.get(user.getString("account"));
        return sent == null ? 20137 : sent.equals(code) ? 0 : 20114;
    }
}
