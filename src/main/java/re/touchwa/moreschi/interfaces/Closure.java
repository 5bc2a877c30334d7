package re.touchwa.moreschi.interfaces;

import org.json.JSONException;

/**
 * Callback handed to the request tasks. The result is whatever the task produced: the values of a
 * TWRAsyncTask run, a JSONObject, a VolleyError or the downloaded bytes.
 */
public interface Closure {

    void exec(Object result) throws JSONException;
}
