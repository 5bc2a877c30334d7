package re.touchwa.moreschi.model;

import org.json.JSONObject;

/**
 * A state or province offered by the registration form.
 * <p>
 * JSON keys (one record of GetStateprovince's "records" array): code, description.
 */
public class StateProvince {

    public String code = "";
    public String description = "";

    public StateProvince() {
    }

    /**
     * Fills this instance. Missing keys become "".
     */
    public void fromJSON(JSONObject stateProvinceJSON) {
        code = stateProvinceJSON.optString("code", "");
        description = stateProvinceJSON.optString("description", "");
    }
}
