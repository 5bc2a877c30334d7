/*
 * Parses a page reply into a News object when pageName is "News" or "Promotion"; both build the
 * same type through News.fromJSON. Any other page name, and any exception, gives false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Utils;

public class TWRGetPage {

	Context mContext;
	Utils utils;

	public TWRGetPage(Context context) {
		this.mContext = context;
		utils = Utils.getInstance(mContext);
	}

	public Object getContent(JsonObject response, String pageName) {
		Object result = null;

		JsonObject root = response.get("root").getAsJsonObject();
		try {
			// The envelope is read only so that a reply without one throws and ends in false; its
			// value is not used.
			root.get("envelope").getAsJsonObject();
			JsonObject message = root.get("message").getAsJsonObject();
			if (message != null){
				// A null pageName makes the String switch throw, which the catch turns into false.
				switch (pageName){
					case "News":{
						JSONObject jsonObject = new JSONObject(message.toString());
						News news = News.fromJSON(jsonObject);
						result = news;
						break;
					}
					case "Promotion":{
						JSONObject jsonObject = new JSONObject(message.toString());
						News promotion = News.fromJSON(jsonObject);
						result = promotion;
						break;
					}
					default:{
						result = false;
						break;
					}
				}
			}
			else {
				result = false;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
