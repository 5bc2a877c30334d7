package re.touchwa.moreschi.model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One API call for TWRAsyncTask: the API key (the string resource of its URL template and the
 * name of its response handler), the URL parameters, and the JSON body. A request without a body
 * is sent as a GET, one with a body as a POST.
 */
public class Request {

    private String api;
    private String[] params;
    private JSONObject body;
    private String contentType;

    /**
     * @param api    the API key
     * @param params the URL parameters in template order, or null for none
     */
    public Request(String api, ArrayList<String> params) {
        this.api = api;
        if (params != null)
            this.params = params.toArray(new String[params.size()]);
    }

    public String getApi() {
        return api;
    }

    public String[] getParams() {
        return params;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
