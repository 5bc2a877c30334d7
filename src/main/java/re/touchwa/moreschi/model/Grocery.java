package re.touchwa.moreschi.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grocery list. Screens pass it to each other as its JSON text (toString) and rebuild it with
 * the JSONObject constructor.
 * <p>
 * JSON keys (one list of GetGroceryLists' "lists" array, and the text toString gives): id, name,
 * customers (array of e-mail addresses, the first being the owner's).
 */
public class Grocery {

    public String id = "";
    public String name = "";
    public JSONArray customers = new JSONArray();

    /**
     * Missing text becomes "" and a missing customers array an empty one.
     */
    public Grocery(JSONObject groceryJSON) {
        this.id = groceryJSON.optString("id", "");
        this.name = groceryJSON.optString("name", "");
        JSONArray customersJSON = groceryJSON.optJSONArray("customers");
        if (customersJSON != null) {
            this.customers = customersJSON;
        }
    }

    /**
     * The current fields as JSON text, so a renamed list or changed customers travel as they are
     * now.
     */
    @Override
    public String toString() {
        JSONObject groceryJSON = new JSONObject();
        try {
            groceryJSON.put("id", id);
            groceryJSON.put("name", name);
            groceryJSON.put("customers", customers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groceryJSON.toString();
    }
}
