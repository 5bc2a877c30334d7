// Replacement for the app's backend, which is not here: a small HTTP server on 127.0.0.1 that
// answers the app's API keys from an in-memory state started from backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves every path that ends in /api/KEY. The params p1..pn of the query are form-decoded and
 * passed in order to the handler of KEY; a POST also passes its JSON body. Every answer is
 * {"root":{"envelope":{"status":{"statusCode","statusDescription"}},"message":{...}}}, computed from
 * the request and the state. Keys other than EXECLOGIN get statusCode "440" while no EXECLOGIN has
 * opened the backend session.
 */
public class BackendServer {

    /** The API keys served, one handler method each. */
    private static final List<String> KEYS = Arrays.asList(
            "EXECLOGIN",
            "LoyaltyApp_GetSetup",
            "LoyaltyApp_GetContents",
            "LoyaltyApp_CustomerLogin",
            "LoyaltyApp_CustomerRegisterNotificationToken",
            "LoyaltyApp_AddObservation",
            "LoyaltyApp_PushNotificationRead", "LoyaltyApp_GeoLocation_PositionChange",
            "LoyaltyApp_GetCoupons", "LoyaltyApp_BindCoupon", "LoyaltyApp_Scanbarcode", "LoyaltyApp_GetGiftBalance",
            "LoyaltyApp_GetGiftAccountStatements", "LoyaltyApp_BindGift", "LoyaltyApp_GetBenefits",
            "LoyaltyApp_RefreshTile",
            "LoyaltyApp_RefreshPoints", "LoyaltyApp_GetAccountStatement", "LoyaltyApp_GetAccountProductStatement",
            "LoyaltyApp_BlockFidelityCard",
            "LoyaltyApp_GetProximityStores", "LoyaltyApp_GetStoreDetails", "LoyaltyApp_ChangeFavoriteStore",
            "LoyaltyApp_CustomerLoginByToken",
            "LoyaltyApp_ResendActivationMailByEmail",
            "LoyaltyApp_SendPasswordReset",
            "LoyaltyApp_ResetPassword",
            "LoyaltyApp_MailPasswordReset",
            "LoyaltyApp_GetCustomerDataByFabric",
            "LoyaltyApp_GetGroceryLists", "LoyaltyApp_NewGroceryList", "LoyaltyApp_UpdateGroceryList",
            "LoyaltyApp_DeleteGroceryList", "LoyaltyApp_GetGroceryRows", "LoyaltyApp_GroceryAddRow",
            "LoyaltyApp_GroceryRowsChangeQuantity", "LoyaltyApp_GroceryRowsDelete", "LoyaltyApp_GrocerySetRowPurchased",
            "LoyaltyApp_GrocerySetPurchased", "LoyaltyApp_GrocerySearchProduct", "LoyaltyApp_GroceryHistoryProduct",
            "LoyaltyApp_Getpage",
            "LoyaltyApp_CustomerAddToken",
            "LoyaltyApp_GetFriends",
            "LoyaltyApp_GetStateprovince",
            "LoyaltyApp_GetMunicipality",
            "LoyaltyApp_CheckEnrollmentExistingCustomer",
            "LoyaltyApp_GetCustomerDataByCardCode",
            "LoyaltyApp_GetCustomerDataByMail",
            "LoyaltyApp_GetCustomerDataByDateOfBirth",
            "LoyaltyApp_ValidateEnrollment",
            "LoyaltyApp_GetEnrollmentData");

    private final HttpServer mServer;
    private final BackendState mState;

    private BackendServer(int port, BackendState state) throws IOException {
        mState = state;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts a server with the seed state.
     *
     * @param port the port to listen on, 0 for a free one
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port, BackendState.fromSeed());
        server.mServer.start();
        server.mState.setAddress("http://127.0.0.1:" + server.getPort());
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public BackendState getState() {
        return mState;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Starts the server on the port given as the first argument (default 8080) and prints its
     * address, which is the endpoint the app is to be pointed at.
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + server.getPort());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int api = path.lastIndexOf("/api/");
        String key = api < 0 ? "" : path.substring(api + "/api/".length());
        if (api < 0 && Files.serve(exchange, path)) return;
        if (api < 0 && path.startsWith("/docs/")) {
            ContentApi.document(exchange, mState, path);
            return;
        }
        if (api < 0 && path.startsWith("/img/")) {
            DashboardApi.image(exchange, path);
            return;
        }
        int httpCode = 200;
        JsonObject answer;
        try {
            if (!KEYS.contains(key)) {
                httpCode = 404;
                answer = reply("404", "Unknown API key: " + path, new JsonObject());
            } else {
                String[] params = params(exchange.getRequestURI().getRawQuery());
                JsonObject body = body(exchange.getRequestBody());
                synchronized (mState) {
                    answer = answer(key, params, body);
                }
            }
        } catch (RuntimeException e) {
            httpCode = 400;
            answer = reply("400", "Bad request: " + e, new JsonObject());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(String key, String[] p, JsonObject body) {
        if (!key.equals("EXECLOGIN") && !mState.isSessionOpen()) {
            return reply("440", "Session expired", new JsonObject());
        }
        switch (key) {
            case "EXECLOGIN":
                return execLogin(p);
            case "LoyaltyApp_GetSetup":
                return getSetup(p);
            case "LoyaltyApp_GetContents":
                return getContents(p);
            case "LoyaltyApp_CustomerLogin":
                return customerLogin(body);
            case "LoyaltyApp_CustomerRegisterNotificationToken":
                return customerRegisterNotificationToken(p);
            case "LoyaltyApp_GetCoupons": return CouponsApi.getCoupons(mState, p);
            case "LoyaltyApp_BindCoupon": return CouponsApi.bindCoupon(mState, p);
            case "LoyaltyApp_Scanbarcode": return CouponsApi.scanBarcode(mState, p);
            case "LoyaltyApp_GetGiftBalance": return CouponsApi.getGiftBalance(mState, p);
            case "LoyaltyApp_GetGiftAccountStatements": return CouponsApi.getGiftAccountStatements(mState, p);
            case "LoyaltyApp_BindGift": return CouponsApi.bindGift(mState, p);
            case "LoyaltyApp_GetBenefits": return CouponsApi.getBenefits(mState, p);
            case "LoyaltyApp_RefreshTile":
                return DashboardApi.refreshTile(mState, p);
            case "LoyaltyApp_RefreshPoints": return FidelityApi.refreshPoints(mState, p);
            case "LoyaltyApp_GetAccountStatement": return FidelityApi.getAccountStatement(mState, p);
            case "LoyaltyApp_GetAccountProductStatement": return FidelityApi.getAccountProductStatement(mState, p);
            case "LoyaltyApp_BlockFidelityCard": return FidelityApi.blockFidelityCard(mState, p);
            case "LoyaltyApp_GetProximityStores": return StoresApi.getProximityStores(mState, p);
            case "LoyaltyApp_GetStoreDetails": return StoresApi.getStoreDetails(mState, p);
            case "LoyaltyApp_ChangeFavoriteStore": return StoresApi.changeFavoriteStore(mState, p);
            case "LoyaltyApp_CustomerLoginByToken": return AccessApi.customerLoginByToken(mState, body);
            case "LoyaltyApp_ResendActivationMailByEmail": return AccessApi.resendActivationMail(mState, p);
            case "LoyaltyApp_SendPasswordReset": return AccessApi.sendPasswordReset(mState, p);
            case "LoyaltyApp_ResetPassword": return AccessApi.resetPassword(mState, body);
            case "LoyaltyApp_MailPasswordReset": return AccessApi.mailPasswordReset(mState, body);
            case "LoyaltyApp_GetGroceryLists": return GroceryApi.getLists(mState, p);
            case "LoyaltyApp_NewGroceryList": return GroceryApi.newList(mState, body);
            case "LoyaltyApp_UpdateGroceryList": return GroceryApi.updateList(mState, body);
            case "LoyaltyApp_DeleteGroceryList": return GroceryApi.deleteList(mState, p);
            case "LoyaltyApp_GetGroceryRows": return GroceryApi.getRows(mState, p);
            case "LoyaltyApp_GroceryAddRow": return GroceryApi.addRow(mState, p);
            case "LoyaltyApp_GroceryRowsChangeQuantity": return GroceryApi.changeQuantity(mState, p);
            case "LoyaltyApp_GroceryRowsDelete": return GroceryApi.deleteRow(mState, p);
            case "LoyaltyApp_GrocerySetRowPurchased": return GroceryApi.setRowPurchased(mState, p);
            case "LoyaltyApp_GrocerySetPurchased": return GroceryApi.setPurchased(mState, p);
            case "LoyaltyApp_GrocerySearchProduct": return GroceryApi.searchProduct(mState, p);
            case "LoyaltyApp_GroceryHistoryProduct": return GroceryApi.historyProduct(mState, p);
            case "LoyaltyApp_Getpage":
                return ContentApi.getPage(mState, p);
            case "LoyaltyApp_CustomerAddToken":
                return ContentApi.customerAddToken(mState, body);
            case "LoyaltyApp_GetFriends":
                return ContentApi.getFriends(mState, p);
            case "LoyaltyApp_GetStateprovince": return RegistrationApi.getStateProvince(mState, p);
            case "LoyaltyApp_GetMunicipality": return RegistrationApi.getMunicipality(mState, p);
            case "LoyaltyApp_CheckEnrollmentExistingCustomer": return RegistrationApi.checkEnrollmentExistingCustomer(mState, p);
            case "LoyaltyApp_GetCustomerDataByCardCode": return RegistrationApi.getCustomerData(mState, "CardCode", p);
            case "LoyaltyApp_GetCustomerDataByMail": return RegistrationApi.getCustomerData(mState, "eMailAddress", p);
            case "LoyaltyApp_GetCustomerDataByDateOfBirth": return RegistrationApi.getCustomerData(mState, "DateOfBirth", p);
            case "LoyaltyApp_GetCustomerDataByFabric": return RegistrationApi.getCustomerDataByFabric(mState, p);
            case "LoyaltyApp_ValidateEnrollment": return RegistrationApi.validateEnrollment(mState, body);
            case "LoyaltyApp_GetEnrollmentData": return RegistrationApi.getEnrollmentData(mState, p);
            case "LoyaltyApp_AddObservation":
                return addObservation(p);
            case "LoyaltyApp_PushNotificationRead":
                return NotificationApi.pushNotificationRead(mState, p);
            case "LoyaltyApp_GeoLocation_PositionChange":
                return NotificationApi.positionChange(mState, p);
            default:
                throw new IllegalArgumentException("No handler for " + key);
        }
    }

    /**
     * EXECLOGIN [username, password, environment]: the technical login. Success opens the backend
     * session and answers root.login with statusCode 200, the session's Authorization and the
     * account's formats; wrong credentials answer statusCode 401.
     */
    private JsonObject execLogin(String[] p) {
        JsonObject account = mState.getAccount();
        boolean valid = param(p, 0).equals(account.get("username").getAsString())
                && param(p, 1).equals(account.get("password").getAsString())
                && param(p, 2).equals(account.get("environment").getAsString());
        JsonObject login = new JsonObject();
        login.addProperty("statusCode", valid ? 200 : 401);
        login.addProperty("Authorization", valid ? mState.openSession() : "");
        for (String format : new String[]{"dateFormat", "timeFormat", "decimalSeparator", "thousandSeparator", "languageDescription"}) {
            login.add(format, account.get(format));
        }
        JsonObject root = reply(valid ? "200" : "401", valid ? "OK" : "Invalid credentials", new JsonObject());
        root.getAsJsonObject("root").add("login", login);
        return root;
    }

    /**
     * LoyaltyApp_GetSetup ["Loyalty", setupName, language, hash, userToken]: the setup of that name
     * with the customerValidity of userToken, its hash, and keepCache true when the hash sent is
     * the same.
     */
    private JsonObject getSetup(String[] p) {
        JsonObject seedSetup = mState.getSetup(param(p, 1));
        if (seedSetup == null) {
            return reply("404", "Unknown setup: " + param(p, 1), new JsonObject());
        }
        mState.setSetupInUse(param(p, 1));
        JsonObject setup = seedSetup.deepCopy();
        setup.add("customerValidity", customerValidity(param(p, 4)));
        String hash = sha1(setup.toString());
        setup.addProperty("keepCache", hash.equals(param(p, 3)));
        setup.addProperty("hash", hash);
        return reply("200", "OK", setup);
    }

    /**
     * Success for a known customer whose account and card are active, fail with the reason
     * otherwise.
     */
    private JsonObject customerValidity(String userToken) {
        String error = invalidity(mState.findCustomerByToken(userToken));
        return error == null ? success() : fail(error);
    }

    /** @return why the customer of that record may not use the app, null when it may */
    private static String invalidity(JsonObject customer) {
        if (customer == null) return "Unknown customer";
        if (!customer.get("accountActive").getAsBoolean()) return "Your account is not active";
        if (!customer.get("cardActive").getAsBoolean()) return "Your loyalty card is not active";
        return null;
    }

    /**
     * LoyaltyApp_GetContents [contentType, contentToken, userToken]: the pages of that type
     * (MainPage, News, Promotion, CustomPages), filtered by contentToken when it is not empty.
     */
    private JsonObject getContents(String[] p) {
        JsonArray pages = mState.getPages(param(p, 0), param(p, 1));
        JsonObject message = new JsonObject();
        message.add("pages", pages == null ? new JsonArray() : pages);
        if (pages == null) return reply("404", "Unknown content type: " + param(p, 0), message);
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_CustomerLogin, body {userId, password[, tokenType, token, updateToken]}: the
     * customer JSON as loggedIn answers it. Fails with errorcode 1 for wrong
     * credentials, 2 for an account that is not active, 3 when the customer has another token of
     * that type and updateToken is not true; otherwise a token sent becomes the customer's.
     */
    private JsonObject customerLogin(JsonObject body) {
        String userId = string(body, "userId");
        JsonObject record = mState.findCustomerByEmail(userId);
        if (record == null || !record.get("password").getAsString().equals(string(body, "password"))) {
            return loginFailure(1, "Wrong e-mail address or password");
        }
        if (!record.get("accountActive").getAsBoolean()) {
            return loginFailure(2, "Your account is not active yet: confirm it with the e-mail we sent you");
        }
        JsonObject customer = record.getAsJsonObject("customer");
        if (body.has("tokenType") && body.has("token")) {
            String tokenType = string(body, "tokenType");
            String token = string(body, "token");
            JsonArray tokens = customer.getAsJsonArray("authenticationTokens");
            JsonObject current = null;
            for (JsonElement element : tokens) {
                if (element.getAsJsonObject().get("tokenType").getAsString().equals(tokenType)) {
                    current = element.getAsJsonObject();
                }
            }
            boolean updateToken = body.has("updateToken") && body.get("updateToken").getAsBoolean();
            if (current != null && !current.get("token").getAsString().equals(token) && !updateToken) {
                return loginFailure(3, "You are already logged in on another device");
            }
            if (current == null) {
                current = new JsonObject();
                current.addProperty("tokenType", tokenType);
                tokens.add(current);
            }
            current.addProperty("token", token);
        }
        return loggedIn(record);
    }

    /**
     * The answer to a login that passed: the customer JSON with its programs' progress computed,
     * status success and the record's warnings. Result is success while account and card are
     * active, as GetSetup's customerValidity reads them; otherwise there is no Result and the
     * reason is one more warning.
     */
    static JsonObject loggedIn(JsonObject record) {
        JsonObject message = record.getAsJsonObject("customer").deepCopy();
        message.add("programs", FidelityApi.programs(record));
        JsonArray warnings = record.get("warnings").getAsJsonArray().deepCopy();
        String error = invalidity(record);
        if (error == null) {
            message.addProperty("Result", "success");
        } else {
            JsonObject warning = new JsonObject();
            warning.addProperty("message", error);
            warnings.add(warning);
        }
        message.addProperty("status", "success");
        message.add("warnings", warnings);
        return reply("200", "OK", message);
    }

    private JsonObject loginFailure(int errorcode, String error) {
        JsonObject message = new JsonObject();
        message.addProperty("status", "fail");
        message.addProperty("errorcode", errorcode);
        message.addProperty("error", error);
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_CustomerRegisterNotificationToken [userToken, pushToken]: keeps the push token
     * of the customer.
     */
    private JsonObject customerRegisterNotificationToken(String[] p) {
        JsonObject record = mState.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        record.addProperty("pushToken", param(p, 1));
        System.out.println("backend: push token " + param(p, 1) + " of " + param(p, 0));
        return reply("200", "OK", success());
    }

    /**
     * LoyaltyApp_AddObservation [userToken, code, data]: keeps the observation.
     */
    private JsonObject addObservation(String[] p) {
        mState.addObservation(param(p, 0), param(p, 1), param(p, 2));
        return reply("200", "OK", success());
    }

    static JsonObject success() {
        JsonObject message = new JsonObject();
        message.addProperty("Result", "success");
        message.addProperty("status", "success");
        return message;
    }

    static JsonObject fail(String error) {
        JsonObject message = new JsonObject();
        message.addProperty("Result", "fail");
        message.addProperty("status", "fail");
        message.addProperty("error", error);
        return message;
    }

    /**
     * @return {"root":{"envelope":{"status":{statusCode, statusDescription}},"message":message}}
     */
    static JsonObject reply(String statusCode, String statusDescription, JsonObject message) {
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", statusCode);
        status.addProperty("statusDescription", statusDescription);
        JsonObject envelope = new JsonObject();
        envelope.add("status", status);
        JsonObject root = new JsonObject();
        root.add("envelope", envelope);
        root.add("message", message);
        JsonObject reply = new JsonObject();
        reply.add("root", root);
        return reply;
    }

    /**
     * Form-decodes p1..pn of the raw query into an array in that order.
     */
    private static String[] params(String rawQuery) {
        List<String> params = new ArrayList<>();
        if (rawQuery == null) return new String[0];
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 2 || pair.charAt(0) != 'p') continue;
            int index = Integer.parseInt(pair.substring(1, equals)) - 1;
            while (params.size() <= index) params.add("");
            params.set(index, decode(pair.substring(equals + 1)));
        }
        return params.toArray(new String[0]);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the JSON object of the body, or an empty one when there is no body
     */
    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** @return param i, or "" when the request has fewer params */
    static String param(String[] p, int i) {
        return i < p.length ? p[i] : "";
    }

    static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
