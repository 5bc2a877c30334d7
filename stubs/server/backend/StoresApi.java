// Replacement for the app's backend, which is not here: the store keys (proximity search, store
// details, favourite store), answered from the stores of the seed and the customers' state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A store of the seed holds the JSON the app reads (storeToken, code, description, address, city,
 * province, lat, lng, content, openingHours, telephone, emailAddress, website, attachments) and
 * openDays, the days of the week it opens. distance, open and favorite are computed per request.
 */
final class StoresApi {

    private StoresApi() {
    }

    /**
     * LoyaltyApp_GetProximityStores [lat, lng, radius, userToken]: the stores within radius metres
     * of the position, nearest first.
     */
    static JsonObject getProximityStores(BackendState state, String[] p) {
        double lat = Double.parseDouble(BackendServer.param(p, 0));
        double lng = Double.parseDouble(BackendServer.param(p, 1));
        double radius = Double.parseDouble(BackendServer.param(p, 2));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state.getStores()) {
            JsonObject store = view(state, element.getAsJsonObject(), BackendServer.param(p, 3));
            int distance = distance(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
            if (distance <= radius) {
                store.addProperty("distance", distance);
                found.add(store);
            }
        }
        found.sort(Comparator.comparingInt(store -> store.get("distance").getAsInt()));
        JsonArray stores = new JsonArray();
        for (JsonObject store : found) stores.add(store);
        JsonObject message = new JsonObject();
        message.add("stores", stores);
        return BackendServer.reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_GetStoreDetails [storeToken, userToken]: the store with its details; statusCode
     * 404 for an unknown store.
     */
    static JsonObject getStoreDetails(BackendState state, String[] p) {
        JsonObject store = state.findStore(BackendServer.param(p, 0));
        if (store == null) return BackendServer.reply("404", "Unknown store", new JsonObject());
        return BackendServer.reply("200", "OK", view(state, store, BackendServer.param(p, 1)));
    }

    /**
     * LoyaltyApp_ChangeFavoriteStore [userToken, storeToken]: makes the store the customer's
     * favourite, by its code as the profile form names it.
     */
    static JsonObject changeFavoriteStore(BackendState state, String[] p) {
        JsonObject customer = state.findCustomerByToken(BackendServer.param(p, 0));
        if (customer == null) return BackendServer.reply("200", "OK", BackendServer.fail("Unknown customer"));
        JsonObject store = state.findStore(BackendServer.param(p, 1));
        if (store == null) {
            return BackendServer.reply("200", "OK", BackendServer.fail("Unknown store"));
        }
        customer.getAsJsonObject("customer").addProperty("favoriteStore", store.get("code").getAsString());
        return BackendServer.reply("200", "OK", BackendServer.success());
    }

    /** A copy of the store with open (today) and favorite (of the customer of userToken). */
    private static JsonObject view(BackendState state, JsonObject seedStore, String userToken) {
        JsonObject store = seedStore.deepCopy();
        String today = LocalDate.now().getDayOfWeek().name();
        boolean open = false;
        for (JsonElement day : store.getAsJsonArray("openDays")) open |= day.getAsString().equals(today);
        store.remove("openDays");
        store.addProperty("open", open);
        JsonObject customer = state.findCustomerByToken(userToken);
        String favorite = customer != null ? BackendServer.string(customer.getAsJsonObject("customer"), "favoriteStore") : "";
        store.addProperty("favorite", favorite.equals(store.get("code").getAsString()));
        return store;
    }

    /** Great-circle distance in metres. */
    private static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
