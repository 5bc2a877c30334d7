package re.touchwa.moreschi.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A store of the chain. Serializable so it can travel as the "STORE" argument; it is also the tag
 * of its map marker.
 * <p>
 * JSON keys (one store of GetProximityStores' "stores" array, and the message of
 * GetStoreDetails): storeToken, code, description, address, city, province, content, lat and lng
 * (numbers), distance (int, nearest first), favorite and open (booleans).
 */
public class Store implements Serializable {

    private String storeToken = "";
    private String code = "";
    private String description = "";
    private String address = "";
    private String city = "";
    private String province = "";
    private String content = "";
    private double lat = 0;
    private double lng = 0;
    private int distance = 0;
    private boolean favorite = false;
    private boolean open = false;

    public Store() {
    }

    /**
     * Missing text becomes "", missing numbers 0 and missing flags false. A store without
     * coordinates (lat 0) gets no marker on the map.
     */
    public static Store fromJSON(JSONObject storeJSON) {
        Store store = new Store();
        store.storeToken = storeJSON.optString("storeToken", "");
        store.code = storeJSON.optString("code", "");
        store.description = storeJSON.optString("description", "");
        store.address = storeJSON.optString("address", "");
        store.city = storeJSON.optString("city", "");
        store.province = storeJSON.optString("province", "");
        store.content = storeJSON.optString("content", "");
        store.lat = storeJSON.optDouble("lat", 0);
        store.lng = storeJSON.optDouble("lng", 0);
        store.distance = storeJSON.optInt("distance", 0);
        store.favorite = storeJSON.optBoolean("favorite", false);
        store.open = storeJSON.optBoolean("open", false);
        return store;
    }

    public String getStoreToken() {
        return storeToken;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getContent() {
        return content;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isOpen() {
        return open;
    }
}
