/*
 * Reshapes the tile section of a Gson response into an org.json object holding sliderTiles, tiles
 * and showSlider. It returns false if reading root.message or any of these fields fails.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWRRefreshTile {

    Context mContext = null;

    public TWRRefreshTile(Context context) {
        this.mContext = context;

    }

    public Object getContent(JsonObject response) {
        JSONArray tilesArray, sliderArray;

        JsonObject obj = response.get("root").getAsJsonObject();
        try {
            JsonObject message = obj.get("message").getAsJsonObject();
            if (message != null) {
                sliderArray = new JSONArray();
                // sliderTiles is optional; when it is absent or JSON null, it stays an empty
                // array.
                if (message.has("sliderTiles"))
                    if(message.get("sliderTiles")!=null)
                       sliderArray = !message.get("sliderTiles").isJsonNull() ? new JSONArray(message.get("sliderTiles").getAsJsonArray().toString()) : new JSONArray();

                // tiles must be present, because a missing key throws and the method returns
                // false. A JSON null value becomes an empty array.
                tilesArray = !message.get("tiles").isJsonNull() ? new JSONArray(message.get("tiles").getAsJsonArray().toString()) : new JSONArray();

                // showSlider is copied as a string, so a JSON boolean true, for example, becomes
                // "true".
                String showSlider = message.get("showSlider").getAsString();
                JSONObject returnedJSON = new JSONObject();
                returnedJSON.put("sliderTiles", sliderArray);
                returnedJSON.put("tiles", tilesArray);
                returnedJSON.put("showSlider", showSlider);
                return returnedJSON;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
