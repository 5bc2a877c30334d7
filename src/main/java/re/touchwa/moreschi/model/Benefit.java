package re.touchwa.moreschi.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A reward of a loyalty program, bought with points. Serializable so it can travel as the
 * "benefit" extra.
 * <p>
 * JSON keys (one benefit of GetBenefits' "benefits" array): type ("Coupon" or "Discount"),
 * points (int), target, image, webUrl.
 */
public class Benefit implements Serializable {

    private String type = "";
    private int points = 0;
    private String target = "";
    private String image = "";
    private String webUrl = "";

    /**
     * Missing text becomes "" and missing points 0, so no getter returns null.
     */
    public static Benefit fromJSON(JSONObject benefitJSON) {
        Benefit benefit = new Benefit();
        benefit.type = benefitJSON.optString("type", "");
        benefit.points = benefitJSON.optInt("points", 0);
        benefit.target = benefitJSON.optString("target", "");
        benefit.image = benefitJSON.optString("image", "");
        benefit.webUrl = benefitJSON.optString("webUrl", "");
        return benefit;
    }

    public String getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    public String getTarget() {
        return target;
    }

    public String getImage() {
        return image;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
