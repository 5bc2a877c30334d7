package re.touchwa.moreschi.model;

import io.realm.RealmObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-persisted loyalty program of the user, with its points balance and the next benefit.
 */
public class Program extends RealmObject {

    private String mProgramCode;
    private int pointsBalance;
    private String nextBenefitPerc;
    private int nextBenefitPoints;
    private String nextBenefitMessage;

    /**
     * Builds an unmanaged instance. A missing text key becomes an empty string and a missing number
     * 0. nextBenefitPerc stays text, such as "45" for 45%.
     */
    public static Program fromJSON(JSONObject programJSON) throws JSONException {
        Program program = new Program();
        program.setmProgramCode(programJSON.optString("programCode", ""));
        program.setPointsBalance(programJSON.optInt("pointsBalance", 0));
        program.setNextBenefitPerc(programJSON.optString("nextBenefitPerc", ""));
        program.setNextBenefitPoints(programJSON.optInt("nextBenefitPoints", 0));
        program.setNextBenefitMessage(programJSON.optString("nextBenefitMessage", ""));
        return program;
    }

    /**
     * @return the program at that position, or null when the position is outside the list
     */
    public static Program getProgramFromList(ArrayList<Program> programs, int position) {
        if (position < 0 || position >= programs.size()) {
            return null;
        }
        return programs.get(position);
    }

    public String getmProgramCode() {
        return mProgramCode;
    }

    public void setmProgramCode(String mProgramCode) {
        this.mProgramCode = mProgramCode;
    }

    public int getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(int pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public String getNextBenefitPerc() {
        return nextBenefitPerc;
    }

    public void setNextBenefitPerc(String nextBenefitPerc) {
        this.nextBenefitPerc = nextBenefitPerc;
    }

    public int getNextBenefitPoints() {
        return nextBenefitPoints;
    }

    public void setNextBenefitPoints(int nextBenefitPoints) {
        this.nextBenefitPoints = nextBenefitPoints;
    }

    public String getNextBenefitMessage() {
        return nextBenefitMessage;
    }

    public void setNextBenefitMessage(String nextBenefitMessage) {
        this.nextBenefitMessage = nextBenefitMessage;
    }
}
