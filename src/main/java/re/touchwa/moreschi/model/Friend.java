package re.touchwa.moreschi.model;

import org.json.JSONObject;

/**
 * A Facebook friend who is also a customer, with the points shown in the ranking.
 * <p>
 * JSON keys (one friend of GetFriends' "friends" array): facebookid, name, points (int).
 */
public class Friend {

    private String facebookid = "";
    private String name = "";
    private int points = 0;

    /**
     * Missing text becomes "" and missing points 0.
     */
    public Friend(JSONObject friendJSON) {
        this.facebookid = friendJSON.optString("facebookid", "");
        this.name = friendJSON.optString("name", "");
        this.points = friendJSON.optInt("points", 0);
    }

    /**
     * Copy, so that a list of friends can be kept apart from the ranking it came from.
     */
    public Friend(Friend friend) {
        this.facebookid = friend.facebookid;
        this.name = friend.name;
        this.points = friend.points;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
