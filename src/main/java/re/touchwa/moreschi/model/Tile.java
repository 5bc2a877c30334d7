/*
 * Holds the display settings of one tile: image, command, item counter, a title, and a second text
 * block, each with font name, size and packed ARGB color. setTile fills the main fields and the
 * title from a tile JSON object. setTileText fills the second text block from a separate object.
 * Both turn color objects into ints through calculateColorInBaseOfObject. Fields start with
 * defaults, so string getters return a non-null value even if neither setter has run.
 */
package re.touchwa.moreschi.model;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tile implements Serializable{

    /**
     * These defaults hold only until setTile runs; its optString calls without a fallback replace
     * them with "" when a key is missing.
     */
    private String image = "";
    private String textPos = "";
    private String commandType = "";
    private Boolean showNumberOfItems = false;
    private String value = "";
    private String numberOfItems = "0";
    private String title = "";
    private String fontList = "";
    private int fontSize = 16;
    private int color = 0;
    private String textValue = "";
    private String textFontList = "";
    private int textFontSize = 16;
    private int textColor = 0;
    private String type ="";

    private Boolean isPager = false;

    private String contentToken = "";


    public Tile() {
    }

    public void setTile(JSONObject tileJSON) throws JSONException {
        image = tileJSON.optString("image");
        // A tile with no "textPos" key gets "lt".
        textPos = tileJSON.optString("textPos", "lt");
        commandType = tileJSON.optString("commandType");
        showNumberOfItems = tileJSON.optBoolean("showNumberOfItems");
        // The counter stays a string; a missing key gives "0".
        numberOfItems= tileJSON.optString("numberOfItems", "0");
        type = tileJSON.optString("type");
        value = tileJSON.optString("value");
        // Title styling is read only when "title" is an object; otherwise title, fontList,
        // fontSize and color keep their earlier values.
        if (tileJSON.optJSONObject("title") != null) {
            JSONObject titleJSON = tileJSON.getJSONObject("title");
            title = titleJSON.optString("value");
            // Once a title object exists, its "font" and the font's "color" are required. If
            // either is missing, getJSONObject throws JSONException out of setTile, and the fields
            // assigned before that point stay changed.
            JSONObject fontJSON = titleJSON.getJSONObject("font");
            fontList =  fontJSON.optString("fontName");
            // optInt returns 0 when "size" is missing, which replaces the default of 16.
            fontSize =  fontJSON.optInt("size");
            JSONObject colorJSON = fontJSON.getJSONObject("color");
            color = calculateColorInBaseOfObject(colorJSON);
        }
        // Read after the title block, so a title that throws leaves contentToken unchanged.
        contentToken = tileJSON.optString("contentToken", "");
    }

    /**
     * Null input leaves all text fields at their defaults; otherwise "font" and its "color" must
     * be present or JSONException propagates.
     */
    public void setTileText(JSONObject textJSON) throws JSONException {
        if (textJSON == null) return;
        textValue = textJSON.optString("value");
        JSONObject fontJSON = textJSON.getJSONObject("font");
        textFontList = fontJSON.optString("fontName");
        textFontSize = fontJSON.optInt("size");
        JSONObject colorJSON = fontJSON.getJSONObject("color");
        textColor = calculateColorInBaseOfObject(colorJSON);


    }

    /**
     * Each channel is read as a string and parsed. For example,
     * {"red":"255","green":"0","blue":"0","alpha":"255"} gives Color.argb(255,255,0,0), opaque red
     * 0xFFFF0000.
     */
    private Integer calculateColorInBaseOfObject(JSONObject colorJSON) {
        int color = Color.BLACK;
        try {
            int red = Integer.valueOf(colorJSON.getString("red"));
            int green = Integer.valueOf(colorJSON.getString("green"));
            int blue = Integer.valueOf(colorJSON.getString("blue"));
            int alpha = Integer.valueOf(colorJSON.getString("alpha"));
            color =  Color.argb(alpha, red, green, blue);
        }catch (Exception e){
            color = Color.BLACK;
        }
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTextPos() {
        return textPos;
    }

    public String getCommandType() {
        return commandType;
    }

    public Boolean getShowNumberOfItems() {
        return showNumberOfItems;
    }

    public String getFontList() {
        return fontList;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public String getTextValue() {
        return textValue;
    }

    public String getTextFontList() {
        return textFontList;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getType() {
        return type;
    }

    public Boolean getPager() {
        return isPager;
    }

    public String getValue() {
        return value;
    }

    public String getNumberOfItems() {
        return numberOfItems;
    }

    public String getContentToken() {
        return contentToken;
    }
}
