// Replacement for the app's backend, which is not here: the API keys of the access screen (log in
// with Facebook, activation mail, password recovery and reset, customer lookup by phone sign-in).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Handlers of the access API keys, computed from the request and the customers of the state.
 */
class AccessApi {

    private AccessApi() {
    }

    /**
     * LoyaltyApp_CustomerLoginByToken, body {token: Facebook user id, confirmationToken,
     * expiration}: logs in the customer linked to that Facebook user (a token of type "Facebook"),
     * keeping the new access token. Fails like CustomerLogin: errorcode 1 for no such customer, 2
     * for an account that is not active.
     */
    static JsonObject customerLoginByToken(BackendState state, JsonObject body) {
        JsonObject record = findByAuthToken(state, "Facebook", BackendServer.string(body, "token"));
        if (record == null) return loginFailure(1, "No customer is linked to this Facebook account");
        if (!record.get("accountActive").getAsBoolean()) {
            return loginFailure(2, "Your account is not active yet: confirm it with the e-mail we sent you");
        }
        for (JsonElement t : record.getAsJsonObject("customer").getAsJsonArray("authenticationTokens")) {
            JsonObject token = t.getAsJsonObject();
            if (token.get("tokenType").getAsString().equals("Facebook")) {
                token.addProperty("confirmationToken", BackendServer.string(body, "confirmationToken"));
                token.addProperty("expiration", BackendServer.string(body, "expiration"));
            }
        }
        return BackendServer.loggedIn(record);
    }

    /**
     * LoyaltyApp_ResendActivationMailByEmail [email]: sends the activation mail again to a
     * customer whose account is not active yet.
     */
    static JsonObject resendActivationMail(BackendState state, String[] p) {
        String email = BackendServer.param(p, 0);
        JsonObject record = state.findCustomerByEmail(email);
        if (record == null) return ok(BackendServer.fail("No customer with this e-mail address"));
        if (record.get("accountActive").getAsBoolean()) return ok(BackendServer.fail("Your account is already active"));
        state.addMail(email, "activation", "moreschi://AccountActivated");
        return ok(BackendServer.success());
    }

    /**
     * LoyaltyApp_SendPasswordReset [email]: issues a new reset token to the customer and mails
     * the link moreschi://ResetPassword?token=... to it.
     */
    static JsonObject sendPasswordReset(BackendState state, String[] p) {
        String email = BackendServer.param(p, 0);
        JsonObject record = state.findCustomerByEmail(email);
        if (record == null) return ok(BackendServer.fail("No customer with this e-mail address"));
        String token = UUID.randomUUID().toString();
        record.addProperty("resetToken", token);
        state.addMail(email, "passwordReset", "moreschi://ResetPassword?token=" + token);
        return ok(BackendServer.success());
    }

    /**
     * LoyaltyApp_MailPasswordReset, body {token, password}: sets the password of the customer the
     * reset token was issued to; the token is used up.
     */
    static JsonObject mailPasswordReset(BackendState state, JsonObject body) {
        String token = BackendServer.string(body, "token");
        JsonObject record = null;
        for (JsonElement element : state.getCustomers()) {
            JsonElement issued = element.getAsJsonObject().get("resetToken");
            if (!token.isEmpty() && issued != null && issued.getAsString().equals(token)) record = element.getAsJsonObject();
        }
        if (record == null) return ok(BackendServer.fail("The link is not valid or has expired"));
        return setPassword(record, BackendServer.string(body, "password"));
    }

    /**
     * LoyaltyApp_ResetPassword [setup], body {password, twitterId: Firebase uid}: sets the
     * password of the customer the phone sign-in belongs to.
     */
    static JsonObject resetPassword(BackendState state, JsonObject body) {
        JsonObject record = findByFirebaseUid(state, BackendServer.string(body, "twitterId"));
        if (record == null) return ok(BackendServer.fail("No customer with this phone number"));
        return setPassword(record, BackendServer.string(body, "password"));
    }

    private static JsonObject setPassword(JsonObject record, String password) {
        if (password.isEmpty()) return ok(BackendServer.fail("The password must not be empty"));
        record.addProperty("password", password);
        record.remove("resetToken");
        return ok(BackendServer.success());
    }

    private static JsonObject findByAuthToken(BackendState state, String tokenType, String token) {
        for (JsonElement element : state.getCustomers()) {
            JsonArray tokens = element.getAsJsonObject().getAsJsonObject("customer").getAsJsonArray("authenticationTokens");
            for (JsonElement t : tokens) {
                if (t.getAsJsonObject().get("tokenType").getAsString().equals(tokenType)
                        && t.getAsJsonObject().get("token").getAsString().equals(token)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The customer of a phone sign-in: the one whose device token (type "2") is that uid, else the
     * one whose mobile number has that uid, as Firebase would tell the backend (the uid the phone
     * sign-in stand-in gives a number: 28 hex digits of the SHA-256 of the number).
     */
    private static JsonObject findByFirebaseUid(BackendState state, String uid) {
        JsonObject record = findByAuthToken(state, "2", uid);
        if (record != null || uid.isEmpty()) return record;
        for (JsonElement element : state.getCustomers()) {
            String number = element.getAsJsonObject().getAsJsonObject("customer").get("mobileNumber").getAsString();
            if (uid.equals(firebaseUid(number))) return element.getAsJsonObject();
        }
        return null;
    }

    private static String firebaseUid(String phoneNumber) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phoneNumber.getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", digest[i] & 0xff));
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject loginFailure(int errorcode, String error) {
        JsonObject message = new JsonObject();
        message.addProperty("status", "fail");
        message.addProperty("errorcode", errorcode);
        message.addProperty("error", error);
        return ok(message);
    }

    private static JsonObject ok(JsonObject message) {
        return BackendServer.reply("200", "OK", message);
    }
}
