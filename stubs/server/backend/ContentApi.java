// Replacement for the app's backend, which is not here: the content pages, the Facebook link and
// friends of a customer, and the files the app downloads (images and PDF documents).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.string;
import static backend.BackendServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Handlers of LoyaltyApp_Getpage, LoyaltyApp_CustomerAddToken and LoyaltyApp_GetFriends, and the
 * file paths /img/ (the images in stubs/server/img) and /docs/ (the PDF documents of the seed's
 * "documents", made from their page texts).
 */
final class ContentApi {

    /** Directory of the images in the checkout. */

    private ContentApi() {
    }

    /**
     * LoyaltyApp_Getpage [contentToken]: the content page whose token is contentToken, of any
     * content type.
     */
    static JsonObject getPage(BackendState state, String[] p) {
        JsonObject page = state.findPage(param(p, 0));
        if (page == null) return reply("404", "Unknown page: " + param(p, 0), new JsonObject());
        return reply("200", "OK", page.deepCopy());
    }

    /**
     * LoyaltyApp_CustomerAddToken, body {token: customer token, authToken, tokenType,
     * confirmationToken, expiration}: links the outside account authToken of that type to the
     * customer, replacing the one it had. Fails for an unknown customer, a missing account or
     * confirmation, and an account that is linked to another customer.
     */
    static JsonObject customerAddToken(BackendState state, JsonObject body) {
        JsonObject record = state.findCustomerByToken(string(body, "token"));
        String tokenType = string(body, "tokenType");
        String authToken = string(body, "authToken");
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        if (tokenType.isEmpty() || authToken.isEmpty() || string(body, "confirmationToken").isEmpty()) {
            return reply("200", "OK", fail("The " + tokenType + " account could not be confirmed"));
        }
        JsonObject owner = state.findCustomerByAuthToken(tokenType, authToken);
        if (owner != null && owner != record) {
            return reply("200", "OK", fail("This " + tokenType + " account is linked to another customer"));
        }
        JsonArray tokens = record.getAsJsonObject("customer").getAsJsonArray("authenticationTokens");
        JsonObject current = null;
        for (JsonElement element : tokens) {
            if (string(element.getAsJsonObject(), "tokenType").equals(tokenType)) current = element.getAsJsonObject();
        }
        if (current == null) {
            current = new JsonObject();
            current.addProperty("tokenType", tokenType);
            tokens.add(current);
        }
        current.addProperty("token", authToken);
        return reply("200", "OK", success());
    }

    /**
     * LoyaltyApp_GetFriends [customer token]: the customer's Facebook friends (the customers of
     * its "facebookFriends") who have linked their Facebook account, each {facebookid, name,
     * points of the first program}. Fails while the customer has no Facebook account linked.
     */
    static JsonObject getFriends(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        if (facebookId(record) == null) return reply("200", "OK", fail("No Facebook account is linked"));
        JsonArray friends = new JsonArray();
        if (record.has("facebookFriends")) {
            for (JsonElement email : record.getAsJsonArray("facebookFriends")) {
                JsonObject friendRecord = state.findCustomerByEmail(email.getAsString());
                String facebookId = friendRecord == null ? null : facebookId(friendRecord);
                if (facebookId == null) continue;
                JsonObject customer = friendRecord.getAsJsonObject("customer");
                JsonArray programs = customer.getAsJsonArray("programs");
                JsonObject friend = new JsonObject();
                friend.addProperty("facebookid", facebookId);
                friend.addProperty("name", string(customer, "name") + " " + string(customer, "surname"));
                friend.addProperty("points", programs.size() > 0
                        ? programs.get(0).getAsJsonObject().get("pointsBalance").getAsInt() : 0);
                friends.add(friend);
            }
        }
        JsonObject message = success();
        message.add("friends", friends);
        return reply("200", "OK", message);
    }

    /** @return the Facebook user id the customer has linked, or null */
    private static String facebookId(JsonObject record) {
        for (JsonElement element : record.getAsJsonObject("customer").getAsJsonArray("authenticationTokens")) {
            if (string(element.getAsJsonObject(), "tokenType").equals("Facebook")) {
                return string(element.getAsJsonObject(), "token");
            }
        }
        return null;
    }

    /**
     * Answers a GET of /docs/NAME.pdf with the PDF of the seed's document of that path, one page
     * per text of its "pages".
     */
    static void document(HttpExchange exchange, BackendState state, String path) throws IOException {
        JsonObject document;
        synchronized (state) {
            document = state.findDocument(path);
        }
        byte[] bytes = document != null ? pdf(document.getAsJsonArray("pages")) : ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", document != null ? "application/pdf" : "text/plain");
        exchange.sendResponseHeaders(document != null ? 200 : 404, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * A PDF 1.4 file with one page per text, each showing its text in Helvetica.
     */
    static byte[] pdf(JsonArray pageTexts) {
        int pages = pageTexts.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        String[] objects = new String[3 + 2 * pages];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < pages; i++) {
            String text = pageTexts.get(i).getAsString().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String content = "BT /F1 14 Tf 56 780 Td (" + text + ") Tj ET";
            objects[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>";
            objects[4 + 2 * i] = "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xrefOffset = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
