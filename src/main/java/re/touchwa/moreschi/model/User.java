/*
 * Maps customer JSON onto the Realm-persisted User. fromJSON reads the camelCase login message and
 * fills the programs and authentication token lists. fromDigits and fromGetEnrollmentRequest both
 * go through readRecord, which reads the capitalised enrollment keys through the text and flag
 * helpers. The two paths treat absent keys differently: fromJSON writes "" or false, while
 * readRecord keeps whatever the field already held. So merging an enrollment into an existing user
 * changes only the keys the enrollment sends.
 */
package re.touchwa.moreschi.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-persisted customer. The first stored User is the logged-in one; mToken, the session
 * token, is its primary key.
 */
public class User extends RealmObject {

    /**
     * fromJSON fills it from "token". fromDigits sets it to "", which marks a user who has not
     * logged in.
     */
    private String mToken;
    private String name;
    private String surname;
    private String emailAddress;
    private String mobileNumber;
    private String cardCode;
    private String dateOfBirth;
    private String gender;
    private String countryOfBirth;
    private String provinceOfBirth;
    private String cityOfBirth;
    /**
     * The address fields keep the login message's key names, underscore included, so fromJSON maps
     * each key to the field spelled the same way.
     */
    private String address_Address;
    private String address_City;
    private String address_StateProvince;
    private String address_ZipCode;
    private String address_Country;
    private String education;
    private String occupation;
    private String familySize;
    private boolean privacyAgreed;
    private boolean emailCommunicationAgreed;
    private boolean mobileCommunicationAgreed;
    private boolean dataSharingAgreed;
    /**
     * The lists are created with the instance so fromJSON can add to them on an unmanaged User.
     * readRecord never touches them, which is why an enrollment merge leaves programs, statements
     * and tokens intact.
     */
    private RealmList<Program> programs = new RealmList<>();
    private RealmList<Statement> statements = new RealmList<>();
    private RealmList<AuthenticationToken> authenticationTokens = new RealmList<>();

    /**
     * Builds an unmanaged instance from the login message. Each missing text key becomes an empty
     * string and each missing flag false. Throws when an entry of programs or authenticationTokens
     * is not an object.
     */
    public static User fromJSON(JSONObject userJSON) throws JSONException {
        User user = new User();
        user.mToken = userJSON.optString("token", "");
        user.name = userJSON.optString("name", "");
        user.surname = userJSON.optString("surname", "");
        user.emailAddress = userJSON.optString("emailAddress", "");
        user.mobileNumber = userJSON.optString("mobileNumber", "");
        user.cardCode = userJSON.optString("cardCode", "");
        // Kept as sent, yyyy-MM-dd.
        user.dateOfBirth = userJSON.optString("dateOfBirth", "");
        user.gender = userJSON.optString("gender", "");
        user.countryOfBirth = userJSON.optString("countryOfBirth", "");
        user.provinceOfBirth = userJSON.optString("provinceOfBirth", "");
        user.cityOfBirth = userJSON.optString("cityOfBirth", "");
        user.address_Address = userJSON.optString("address_Address", "");
        user.address_City = userJSON.optString("address_City", "");
        user.address_StateProvince = userJSON.optString("address_StateProvince", "");
        user.address_ZipCode = userJSON.optString("address_ZipCode", "");
        user.address_Country = userJSON.optString("address_Country", "");
        user.education = userJSON.optString("education", "");
        user.occupation = userJSON.optString("occupation", "");
        user.familySize = userJSON.optString("familySize", "");
        // optBoolean accepts a JSON boolean or the text "true" or "false". On this path "1" or the
        // number 1 gives false, unlike in readRecord.
        user.privacyAgreed = userJSON.optBoolean("privacyAgreed", false);
        user.emailCommunicationAgreed = userJSON.optBoolean("emailCommunicationAgreed", false);
        user.mobileCommunicationAgreed = userJSON.optBoolean("mobileCommunicationAgreed", false);
        user.dataSharingAgreed = userJSON.optBoolean("dataSharingAgreed", false);

        // A missing programs array leaves the list empty, because the null test in the loop
        // condition stops the loop before it runs. getJSONObject throws JSONException for any
        // entry that is not an object, which aborts the whole build.
        JSONArray programsJSON = userJSON.optJSONArray("programs");
        for (int i = 0; programsJSON != null && i < programsJSON.length(); i++) {
            user.programs.add(Program.fromJSON(programsJSON.getJSONObject(i)));
        }
        JSONArray tokensJSON = userJSON.optJSONArray("authenticationTokens");
        for (int i = 0; tokensJSON != null && i < tokensJSON.length(); i++) {
            // Each entry becomes one AuthenticationToken with its token and tokenType text. Absent
            // keys give "", and the order follows the array.
            JSONObject tokenJSON = tokensJSON.getJSONObject(i);
            AuthenticationToken authenticationToken = new AuthenticationToken();
            authenticationToken.setmToken(tokenJSON.optString("token", ""));
            authenticationToken.setTokenType(tokenJSON.optString("tokenType", ""));
            user.authenticationTokens.add(authenticationToken);
        }
        return user;
    }

    /**
     * Builds an unmanaged, not logged-in instance (empty token) from a customer record found
     * during registration. The record uses the enrollment property names; each missing key gives
     * an empty string or false.
     */
    public static User fromDigits(JSONObject record) throws JSONException {
        User user = new User();
        // Set explicitly because a new User starts with every field null, and readRecord never
        // sets mToken.
        user.mToken = "";
        // On a fresh instance every text field is null, so text turns each missing key into "".
        // flag keeps the initial false.
        user.readRecord(record);
        return user;
    }

    /**
     * Merges the enrollment data (same property names as a customer record) into current and
     * returns it. Keys that are missing or null leave the field as it was; the token, programs,
     * statements and authentication tokens are kept.
     */
    public static User fromGetEnrollmentRequest(User current, JSONObject enrollment) throws JSONException {
        // Changes current in place, so the returned object is the same instance. If current is
        // managed by Realm, the call must run inside a write transaction, as Realm requires for
        // any change to a managed object.
        current.readRecord(enrollment);
        return current;
    }

    /**
     * Record keys: Name, Surname, eMailAddress, MobileNumber, CardCode, DateOfBirth (yyyy-MM-dd),
     * Gender, CountryOfBirth, ProvinceOfBirth, BirthPlace, Address_Address, Address_City,
     * Address_StateProvince, Address_ZipCode, Address_Country, Education, Occupation, FamilySize,
     * and the flags PrivacyAgreed, EmailCommunicationAgreed, MobileCommunicationAgreed,
     * DataSharingAgreed, which are true when "1" (as the enrollment form sends them) or true.
     */
    private void readRecord(JSONObject record) {
        // cityOfBirth is read from "BirthPlace", and emailAddress from "eMailAddress" with a
        // lower-case e. None of the assignments depends on another, so their order does not
        // matter.
        name = text(record, "Name", name);
        surname = text(record, "Surname", surname);
        emailAddress = text(record, "eMailAddress", emailAddress);
        mobileNumber = text(record, "MobileNumber", mobileNumber);
        cardCode = text(record, "CardCode", cardCode);
        dateOfBirth = text(record, "DateOfBirth", dateOfBirth);
        gender = text(record, "Gender", gender);
        countryOfBirth = text(record, "CountryOfBirth", countryOfBirth);
        provinceOfBirth = text(record, "ProvinceOfBirth", provinceOfBirth);
        cityOfBirth = text(record, "BirthPlace", cityOfBirth);
        address_Address = text(record, "Address_Address", address_Address);
        address_City = text(record, "Address_City", address_City);
        address_StateProvince = text(record, "Address_StateProvince", address_StateProvince);
        address_ZipCode = text(record, "Address_ZipCode", address_ZipCode);
        address_Country = text(record, "Address_Country", address_Country);
        education = text(record, "Education", education);
        occupation = text(record, "Occupation", occupation);
        familySize = text(record, "FamilySize", familySize);
        // For example, {"PrivacyAgreed":"1"} gives true, {"PrivacyAgreed":"0"} gives false, and a
        // record without the key keeps the current value.
        privacyAgreed = flag(record, "PrivacyAgreed", privacyAgreed);
        emailCommunicationAgreed = flag(record, "EmailCommunicationAgreed", emailCommunicationAgreed);
        mobileCommunicationAgreed = flag(record, "MobileCommunicationAgreed", mobileCommunicationAgreed);
        dataSharingAgreed = flag(record, "DataSharingAgreed", dataSharingAgreed);
    }

    /**
     * isNull is true both for an absent key and for an explicit JSON null. Either case keeps
     * current, or "" when current is null. Any other value becomes text through optString, so the
     * number 3 becomes "3".
     */
    private static String text(JSONObject record, String key, String current) {
        if (record.isNull(key)) {
            return current == null ? "" : current;
        }
        return record.optString(key);
    }

    /**
     * Compares the text form of the value. "1", "true", "TRUE", a JSON true and the number 1 (text
     * "1") all give true. Anything else, such as "0", "yes" or false, gives false and overwrites
     * current.
     */
    private static boolean flag(JSONObject record, String key, boolean current) {
        if (record.isNull(key)) {
            return current;
        }
        String value = record.optString(key);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public String getmToken() {
        return mToken;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public String getProvinceOfBirth() {
        return provinceOfBirth;
    }

    public String getCityOfBirth() {
        return cityOfBirth;
    }

    public String getAddress_Address() {
        return address_Address;
    }

    public String getAddress_City() {
        return address_City;
    }

    public String getAddress_StateProvince() {
        return address_StateProvince;
    }

    public String getAddress_ZipCode() {
        return address_ZipCode;
    }

    public String getAddress_Country() {
        return address_Country;
    }

    public String getEducation() {
        return education;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getFamilySize() {
        return familySize;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public boolean isEmailCommunicationAgreed() {
        return emailCommunicationAgreed;
    }

    public boolean isMobileCommunicationAgreed() {
        return mobileCommunicationAgreed;
    }

    public boolean isDataSharingAgreed() {
        return dataSharingAgreed;
    }

    public RealmList<Program> getPrograms() {
        return programs;
    }

    public RealmList<Statement> getStatements() {
        return statements;
    }

    public RealmList<AuthenticationToken> getAuthenticationTokens() {
        return authenticationTokens;
    }

    /**
     * Replaces the list itself rather than its content. For a managed User this also needs a write
     * transaction.
     */
    public void setAuthenticationTokens(RealmList<AuthenticationToken> authenticationTokens) {
        this.authenticationTokens = authenticationTokens;
    }
}
