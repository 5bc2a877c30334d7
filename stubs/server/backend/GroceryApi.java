// Replacement for the app's backend, which is not here: the grocery list API keys, answered from
// the lists and the product catalogue of BackendState.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.string;
import static backend.BackendServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list belongs to every customer whose e-mail address is among its customers; the first one is
 * its owner. Rows name the product they were made from, and every product added to a list stays
 * in that list's history, which makes the history of its customers.
 */
class GroceryApi {

    /** LoyaltyApp_GetGroceryLists [userToken]: the lists of that customer. */
    static JsonObject getLists(BackendState state, String[] p) {
        String email = email(state, param(p, 0));
        if (email == null) return refuse("Unknown customer");
        JsonArray lists = new JsonArray();
        for (JsonObject list : listsOf(state, email)) {
            JsonObject shown = new JsonObject();
            shown.add("id", list.get("id"));
            shown.add("name", list.get("name"));
            shown.add("customers", list.get("customers").deepCopy());
            lists.add(shown);
        }
        JsonObject message = success();
        message.addProperty("listCount", lists.size());
        message.add("lists", lists);
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_NewGroceryList, body {description, customerToken, emailaddress[]}: a list owned
     * by that customer and shared with the other addresses; answers its id as token.
     */
    static JsonObject newList(BackendState state, JsonObject body) {
        String owner = email(state, string(body, "customerToken"));
        if (owner == null) return refuse("Unknown customer");
        if (string(body, "description").trim().isEmpty()) return refuse("The list has no name");
        JsonObject list = new JsonObject();
        list.addProperty("id", state.newGroceryId("GL"));
        list.addProperty("name", string(body, "description"));
        list.add("customers", customers(owner, body));
        list.add("rows", new JsonArray());
        list.add("history", new JsonArray());
        state.getGroceryLists().add(list);
        JsonObject message = success();
        message.add("token", list.get("id"));
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_UpdateGroceryList, body {description, token (list id), emailaddress[]}: the new
     * name and the addresses shared with; the owner stays.
     */
    static JsonObject updateList(BackendState state, JsonObject body) {
        JsonObject list = list(state, string(body, "token"));
        if (list == null) return refuse("Unknown list");
        if (string(body, "description").trim().isEmpty()) return refuse("The list has no name");
        list.addProperty("name", string(body, "description"));
        list.add("customers", customers(list.getAsJsonArray("customers").get(0).getAsString(), body));
        return reply("200", "OK", success());
    }

    /**
     * LoyaltyApp_DeleteGroceryList [listId, userToken]: the owner deletes the list; a customer it
     * is shared with leaves it.
     */
    static JsonObject deleteList(BackendState state, String[] p) {
        JsonObject list = list(state, param(p, 0));
        String email = email(state, param(p, 1));
        if (list == null || email == null || !isCustomer(list, email)) return refuse("Unknown list");
        JsonArray customers = list.getAsJsonArray("customers");
        if (customers.get(0).getAsString().equalsIgnoreCase(email)) {
            state.getGroceryLists().remove(list);
        } else {
            for (Iterator<JsonElement> it = customers.iterator(); it.hasNext(); ) {
                if (it.next().getAsString().equalsIgnoreCase(email)) it.remove();
            }
        }
        return reply("200", "OK", success());
    }

    /** LoyaltyApp_GetGroceryRows [listId]: the rows of the list. */
    static JsonObject getRows(BackendState state, String[] p) {
        JsonObject list = list(state, param(p, 0));
        if (list == null) return refuse("Unknown list");
        JsonObject message = success();
        // An empty list is answered without rows.
        if (list.getAsJsonArray("rows").size() > 0) message.add("rows", list.get("rows").deepCopy());
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_GroceryAddRow [listId, productToken, quantity, description]: a row of the product
     * of that token (of the catalogue or of a history), or, without a token, of the product
     * described, which is the catalogue's when a description there is the same.
     */
    static JsonObject addRow(BackendState state, String[] p) {
        JsonObject list = list(state, param(p, 0));
        if (list == null) return refuse("Unknown list");
        JsonObject product;
        if (!param(p, 1).isEmpty()) {
            product = product(state, param(p, 1));
            if (product == null) return refuse("Unknown product");
        } else if (param(p, 3).trim().isEmpty()) {
            return refuse("The product has no name");
        } else {
            product = find(state.getGroceryProducts(), "description", param(p, 3).trim());
            if (product == null) {
                product = new JsonObject();
                product.addProperty("token", state.newGroceryId("F"));
                product.addProperty("description", param(p, 3).trim());
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("token", state.newGroceryId("GR"));
        row.add("product", product.get("token"));
        row.add("description", product.get("description"));
        row.addProperty("quantity", param(p, 2));
        row.addProperty("purchased", false);
        list.getAsJsonArray("rows").add(row);
        JsonArray history = list.getAsJsonArray("history");
        if (find(history, "token", product.get("token").getAsString()) == null) {
            JsonObject added = new JsonObject();
            added.add("token", product.get("token"));
            added.add("description", product.get("description"));
            history.add(added);
        }
        return reply("200", "OK", success());
    }

    /** LoyaltyApp_GroceryRowsChangeQuantity [rowToken, quantity]. */
    static JsonObject changeQuantity(BackendState state, String[] p) {
        JsonObject row = row(state, param(p, 0));
        if (row == null) return refuse("Unknown row");
        row.addProperty("quantity", param(p, 1));
        return reply("200", "OK", success());
    }

    /** LoyaltyApp_GroceryRowsDelete [rowToken]. */
    static JsonObject deleteRow(BackendState state, String[] p) {
        for (JsonElement list : state.getGroceryLists()) {
            JsonArray rows = list.getAsJsonObject().getAsJsonArray("rows");
            JsonObject row = find(rows, "token", param(p, 0));
            if (row != null) {
                rows.remove(row);
                return reply("200", "OK", success());
            }
        }
        return refuse("Unknown row");
    }

    /** LoyaltyApp_GrocerySetRowPurchased [rowToken, "true" or "false"]. */
    static JsonObject setRowPurchased(BackendState state, String[] p) {
        JsonObject row = row(state, param(p, 0));
        if (row == null) return refuse("Unknown row");
        row.addProperty("purchased", Boolean.parseBoolean(param(p, 1)));
        return reply("200", "OK", success());
    }

    /** LoyaltyApp_GrocerySetPurchased [listId, "true" or "false"]: every row of the list. */
    static JsonObject setPurchased(BackendState state, String[] p) {
        JsonObject list = list(state, param(p, 0));
        if (list == null) return refuse("Unknown list");
        for (JsonElement row : list.getAsJsonArray("rows")) {
            row.getAsJsonObject().addProperty("purchased", Boolean.parseBoolean(param(p, 1)));
        }
        return reply("200", "OK", success());
    }

    /**
     * LoyaltyApp_GrocerySearchProduct [text]: the catalogue products whose barcode is the text or
     * whose description contains it, ignoring case.
     */
    static JsonObject searchProduct(BackendState state, String[] p) {
        String text = param(p, 0).trim().toLowerCase();
        JsonArray items = new JsonArray();
        for (JsonElement element : state.getGroceryProducts()) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("barcode").getAsString().equals(text)
                    || product.get("description").getAsString().toLowerCase().contains(text)) {
                items.add(product.deepCopy());
            }
        }
        JsonObject message = success();
        message.add("items", items);
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_GroceryHistoryProduct [userToken]: the products added before to the customer's
     * lists, each once.
     */
    static JsonObject historyProduct(BackendState state, String[] p) {
        String email = email(state, param(p, 0));
        if (email == null) return refuse("Unknown customer");
        JsonArray items = new JsonArray();
        for (JsonObject list : listsOf(state, email)) {
            for (JsonElement product : list.getAsJsonArray("history")) {
                if (find(items, "token", product.getAsJsonObject().get("token").getAsString()) == null) {
                    items.add(product.deepCopy());
                }
            }
        }
        JsonObject message = success();
        message.add("items", items);
        return reply("200", "OK", message);
    }

    /** A failure: the grocery handlers show statusDescription, or message.error for a row delete. */
    private static JsonObject refuse(String error) {
        return reply("400", error, fail(error));
    }

    private static String email(BackendState state, String userToken) {
        JsonObject record = state.findCustomerByToken(userToken);
        return record == null ? null : record.getAsJsonObject("customer").get("emailAddress").getAsString();
    }

    /** The owner, then each other address of body's emailaddress once, ignoring case. */
    private static JsonArray customers(String owner, JsonObject body) {
        JsonArray customers = new JsonArray();
        customers.add(owner);
        JsonArray addresses = body.has("emailaddress") ? body.getAsJsonArray("emailaddress") : new JsonArray();
        for (JsonElement address : addresses) {
            String email = address.getAsString().trim();
            boolean present = email.isEmpty();
            for (JsonElement customer : customers) present |= customer.getAsString().equalsIgnoreCase(email);
            if (!present) customers.add(email);
        }
        return customers;
    }

    private static boolean isCustomer(JsonObject list, String email) {
        for (JsonElement customer : list.getAsJsonArray("customers")) {
            if (customer.getAsString().equalsIgnoreCase(email)) return true;
        }
        return false;
    }

    private static Iterable<JsonObject> listsOf(BackendState state, String email) {
        List<JsonObject> lists = new ArrayList<>();
        for (JsonElement list : state.getGroceryLists()) {
            if (isCustomer(list.getAsJsonObject(), email)) lists.add(list.getAsJsonObject());
        }
        return lists;
    }

    private static JsonObject list(BackendState state, String id) {
        return find(state.getGroceryLists(), "id", id);
    }

    private static JsonObject row(BackendState state, String token) {
        for (JsonElement list : state.getGroceryLists()) {
            JsonObject row = find(list.getAsJsonObject().getAsJsonArray("rows"), "token", token);
            if (row != null) return row;
        }
        return null;
    }

    /** The product of that token in the catalogue, else in the history of a list. */
    private static JsonObject product(BackendState state, String token) {
        JsonObject product = find(state.getGroceryProducts(), "token", token);
        for (JsonElement list : state.getGroceryLists()) {
            if (product == null) product = find(list.getAsJsonObject().getAsJsonArray("history"), "token", token);
        }
        return product;
    }

    /** The first object of the array whose key has that value, ignoring case. */
    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return element.getAsJsonObject();
        }
        return null;
    }
}
