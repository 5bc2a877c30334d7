// Replacement for the app's backend, which is not here: the API keys of registration, the existing
// cardholder's lookups and the profile (enrollment data), computed from the request and the state.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.string;
import static backend.BackendServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A customer's data travels as a record keyed by the names of the setup's enrollment form (Name,
 * Surname, eMailAddress, ..., Address_City, the consent flags as 1 or 0), with ID = the customer's
 * token; the form sends "Address." where the record has "Address_".
 */
final class RegistrationApi {

    /** Record key, then key of the customer JSON that the login answers. */
    private static final String[][] FIELDS = {
            {"Name", "name"}, {"Surname", "surname"}, {"eMailAddress", "emailAddress"},
            {"MobileNumber", "mobileNumber"}, {"CardCode", "cardCode"}, {"DateOfBirth", "dateOfBirth"},
            {"Gender", "gender"}, {"CountryOfBirth", "countryOfBirth"}, {"ProvinceOfBirth", "provinceOfBirth"},
            {"BirthPlace", "cityOfBirth"}, {"Address_Address", "address_Address"}, {"Address_City", "address_City"},
            {"Address_StateProvince", "address_StateProvince"}, {"Address_ZipCode", "address_ZipCode"},
            {"Address_Country", "address_Country"}, {"Education", "education"}, {"Occupation", "occupation"},
            {"FamilySize", "familySize"}, {"FavoriteStore", "favoriteStore"}};
    private static final String[][] FLAGS = {
            {"PrivacyAgreed", "privacyAgreed"}, {"EmailCommunicationAgreed", "emailCommunicationAgreed"},
            {"MobileCommunicationAgreed", "mobileCommunicationAgreed"}, {"DataSharingAgreed", "dataSharingAgreed"}};

    private RegistrationApi() {
    }

    /** LoyaltyApp_GetStateprovince [country]: records {code, description} of that country. */
    static JsonObject getStateProvince(BackendState state, String[] p) {
        JsonObject message = success();
        message.add("records", state.getStateProvinces(param(p, 0)).deepCopy());
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_GetMunicipality [province code]: records, the names of its municipalities. */
    static JsonObject getMunicipality(BackendState state, String[] p) {
        JsonObject message = success();
        message.add("records", state.getMunicipalities(param(p, 0)).deepCopy());
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_CheckEnrollmentExistingCustomer [surname, name, key, value]: success when a
     * customer of that name has that value under key (eMailAddress, MobileNumber, CardCode or
     * DateOfBirth), fail otherwise.
     */
    static JsonObject checkEnrollmentExistingCustomer(BackendState state, String[] p) {
        for (JsonElement element : state.getCustomers()) {
            JsonObject customer = customer(element.getAsJsonObject());
            if (sameName(customer, param(p, 1), param(p, 0)) && matches(customer, param(p, 2), param(p, 3))) {
                return reply("200", "OK", success());
            }
        }
        return reply("200", "OK", fail("No customer matches these details"));
    }

    private static boolean sameName(JsonObject customer, String name, String surname) {
        return string(customer, "name").equalsIgnoreCase(name.trim()) && string(customer, "surname").equalsIgnoreCase(surname.trim());
    }

    private static boolean matches(JsonObject customer, String key, String value) {
        switch (key) {
            case "eMailAddress":
                return string(customer, "emailAddress").equalsIgnoreCase(value.trim());
            case "MobileNumber":
                return !value.trim().isEmpty() && phone(string(customer, "mobileNumber")).equals(phone(value));
            case "CardCode":
                return !value.trim().isEmpty() && string(customer, "cardCode").equals(value.trim());
            case "DateOfBirth":
                return string(customer, "dateOfBirth").equals(value.trim());
            default:
                return false;
        }
    }

    private static String phone(String number) {
        return number.replaceAll("[\\s\\-.()]", "");
    }

    /**
     * LoyaltyApp_GetCustomerDataByCardCode [cardCode], ByMail [eMailAddress] and ByDateOfBirth
     * [dateOfBirth, name, surname]: the customer's record with Result success for a cardholder who
     * has no account in the app yet; errorCode 100 for one who has (sign in instead), 1 when
     * nobody matches.
     */
    static JsonObject getCustomerData(BackendState state, String key, String[] p) {
        JsonObject found = null;
        for (JsonElement element : state.getCustomers()) {
            JsonObject customer = customer(element.getAsJsonObject());
            boolean match = key.equals("DateOfBirth")
                    ? matches(customer, key, param(p, 0)) && sameName(customer, param(p, 1), param(p, 2))
                    : matches(customer, key, param(p, 0));
            if (match) found = element.getAsJsonObject();
        }
        JsonObject message = new JsonObject();
        if (found == null) {
            message.addProperty("Result", "");
            message.addProperty("error", "We found no card with these details.");
            message.addProperty("errorCode", 1);
            message.add("record", new JsonObject());
        } else if (!string(found, "password").isEmpty()) {
            message.addProperty("Result", "");
            message.addProperty("error", "You are already registered: sign in with your e-mail address and password.");
            message.addProperty("errorCode", 100);
            message.add("record", new JsonObject());
        } else {
            message.addProperty("Result", "success");
            message.add("record", record(customer(found)));
        }
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_GetCustomerDataByFabric [uid of the phone sign-in]: result success and the record
     * of the customer whose phone token or mobile number is that user's, else result "" and an
     * empty record. The sign-in service, which is not here, would tell the phone number of a uid;
     * this replacement derives uids from numbers as the sign-in stand-in does.
     */
    static JsonObject getCustomerDataByFabric(BackendState state, String[] p) {
        String uid = param(p, 0);
        JsonObject message = new JsonObject();
        message.addProperty("result", "");
        message.add("record", new JsonObject());
        for (JsonElement element : state.getCustomers()) {
            JsonObject customer = customer(element.getAsJsonObject());
            boolean match = !uid.isEmpty() && uid.equals(phoneUid(string(customer, "mobileNumber")));
            for (JsonElement token : customer.getAsJsonArray("authenticationTokens")) {
                JsonObject t = token.getAsJsonObject();
                match |= string(t, "tokenType").equals("2") && string(t, "token").equals(uid) && !uid.isEmpty();
            }
            if (match) {
                message.addProperty("result", "success");
                message.add("record", record(customer));
            }
        }
        return reply("200", "OK", message);
    }

    private static String phoneUid(String number) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phone(number).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", digest[i] & 0xff));
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LoyaltyApp_GetEnrollmentData [userToken]: the record of that customer; statusCode 404 and no
     * message for an unknown token.
     */
    static JsonObject getEnrollmentData(BackendState state, String[] p) {
        JsonObject customer = customer(state.findCustomerByToken(param(p, 0)));
        if (customer == null) {
            JsonObject answer = reply("404", "Unknown customer", new JsonObject());
            answer.getAsJsonObject("root").remove("message");
            return answer;
        }
        return reply("200", "OK", record(customer));
    }

    /**
     * LoyaltyApp_ValidateEnrollment, body = the form (property names as keys, Password,
     * PasswordConfirmation, optional id and tokens). Checks the mandatory fields of the setup's
     * form, the e-mail address (valid, not another customer's), the password, the date of birth,
     * the store and the Italian province and city; refuses with status fail and one detail line
     * {ref, info} per fault. Otherwise updates the customer whose token is id, or adds a new one
     * with a new card, and makes the account usable at once.
     */
    static JsonObject validateEnrollment(BackendState state, JsonObject body) {
        JsonObject form = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String key = entry.getKey().replace("Address.", "Address_");
            if (key.equals("ProvinceOfBirthAsString")) key = "ProvinceOfBirth";
            if (key.equals("ProvinceAsString")) key = "Address_StateProvince";
            form.add(key, entry.getValue());
        }
        String id = string(form, "id");
        JsonObject record = id.isEmpty() ? null : state.findCustomerByToken(id);
        JsonArray detail = new JsonArray();
        if (!id.isEmpty() && record == null) detail(detail, "id", "unknown customer");

        for (JsonObject property : mandatoryProperties(state)) {
            String name = string(property, "name").replace("Address.", "Address_");
            if (name.endsWith("AsString")) continue;
            String value = string(form, name).trim();
            if (string(property, "type").equals("tkYesNo") ? !value.equals("1") : value.isEmpty()) {
                detail(detail, string(property, "label"), "required");
            }
        }
        String email = string(form, "eMailAddress").trim();
        JsonObject owner = state.findCustomerByEmail(email);
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) detail(detail, "E-mail", "not a valid address");
        else if (owner != null && owner != record) detail(detail, "E-mail", "already registered");

        String password = string(form, "Password");
        if (!password.equals(string(form, "PasswordConfirmation"))) detail(detail, "Password", "the two passwords differ");
        else if (!password.matches("(?=.*[A-Za-z])(?=.*[0-9]).{8,}")) detail(detail, "Password", "at least 8 characters, with a letter and a digit");

        String date = string(form, "DateOfBirth");
        if (!date.isEmpty()) {
            date = date.substring(0, Math.min(10, date.length()));
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                format.setLenient(false);
                if (format.parse(date).after(new Date())) detail(detail, "Date of birth", "in the future");
            } catch (ParseException e) {
                detail(detail, "Date of birth", "not a valid date");
            }
            form.addProperty("DateOfBirth", date);
        }
        String store = string(form, "FavoriteStore");
        if (!store.isEmpty() && !knownStore(state, store)) detail(detail, "Store", "unknown store");
        checkPlace(state, form, "CountryOfBirth", "ProvinceOfBirth", "BirthPlace", "Place of birth", detail);
        checkPlace(state, form, "Address_Country", "Address_StateProvince", "Address_City", "City", detail);

        if (detail.size() > 0) {
            JsonObject message = fail("The registration data are not valid");
            message.add("detail", detail);
            return reply("200", "OK", message);
        }
        if (record == null) record = newCustomer(state);
        JsonObject customer = customer(record);
        for (String[] field : FIELDS) {
            if (form.has(field[0]) && !form.get(field[0]).isJsonNull()) customer.addProperty(field[1], string(form, field[0]).trim());
        }
        for (String[] flag : FLAGS) {
            if (form.has(flag[0])) customer.addProperty(flag[1], string(form, flag[0]).equals("1"));
        }
        if (form.has("tokens")) {
            for (JsonElement element : form.getAsJsonArray("tokens")) {
                addToken(customer.getAsJsonArray("authenticationTokens"), element.getAsJsonObject());
            }
        }
        record.addProperty("password", password);
        record.addProperty("accountActive", true);
        JsonObject message = success();
        message.addProperty("token", string(customer, "token"));
        return reply("200", "OK", message);
    }

    /** The mandatory properties of the enrollment form of the setup the app loaded last. */
    private static List<JsonObject> mandatoryProperties(BackendState state) {
        List<JsonObject> properties = new ArrayList<>();
        for (JsonElement section : state.getSetup(state.getSetupInUse()).getAsJsonArray("enrollment")) {
            for (JsonElement property : section.getAsJsonObject().getAsJsonArray("properties")) {
                JsonObject object = property.getAsJsonObject();
                if (object.has("mandatory") && object.get("mandatory").getAsBoolean()) properties.add(object);
            }
        }
        return properties;
    }

    private static boolean knownStore(BackendState state, String code) {
        for (JsonElement store : state.getStores()) {
            if (string(store.getAsJsonObject(), "code").equals(code)) return true;
        }
        return false;
    }

    /** In Italy the province must be one of the list and the city one of its municipalities. */
    private static void checkPlace(BackendState state, JsonObject form, String country, String province, String city, String ref, JsonArray detail) {
        if (!string(form, country).equalsIgnoreCase("IT") || string(form, province).isEmpty() || string(form, city).isEmpty()) return;
        for (JsonElement municipality : state.getMunicipalities(string(form, province))) {
            if (municipality.getAsString().equalsIgnoreCase(string(form, city))) return;
        }
        detail(detail, ref, "not in the province chosen");
    }

    private static void detail(JsonArray detail, String ref, String info) {
        JsonObject line = new JsonObject();
        line.addProperty("ref", ref);
        line.addProperty("info", info);
        detail.add(line);
    }

    /** Keeps one token per type: a new one of a type replaces the old. */
    private static void addToken(JsonArray tokens, JsonObject token) {
        for (JsonElement element : tokens) {
            JsonObject current = element.getAsJsonObject();
            if (string(current, "tokenType").equals(string(token, "tokenType"))) {
                current.addProperty("token", string(token, "token"));
                return;
            }
        }
        JsonObject added = new JsonObject();
        added.addProperty("token", string(token, "token"));
        added.addProperty("tokenType", string(token, "tokenType"));
        tokens.add(added);
    }

    /** A customer with a new token and a new active card, not yet in any programme. */
    private static JsonObject newCustomer(BackendState state) {
        int number = state.getCustomers().size() + 1;
        JsonObject customer = new JsonObject();
        customer.addProperty("token", String.format("CUST-%04d-%s", number, UUID.randomUUID().toString().substring(0, 6)));
        customer.addProperty("cardCode", String.format("29%011d", number));
        customer.add("programs", new JsonArray());
        customer.add("authenticationTokens", new JsonArray());
        JsonObject record = new JsonObject();
        record.addProperty("cardActive", true);
        record.add("warnings", new JsonArray());
        record.addProperty("pushToken", "");
        record.add("customer", customer);
        state.addCustomer(record);
        return record;
    }

    private static JsonObject customer(JsonObject record) {
        return record == null ? null : record.getAsJsonObject("customer");
    }

    /** The record of a customer, keyed by the enrollment form's names. */
    private static JsonObject record(JsonObject customer) {
        JsonObject record = new JsonObject();
        record.addProperty("ID", string(customer, "token"));
        for (String[] field : FIELDS) record.addProperty(field[0], string(customer, field[1]));
        for (String[] flag : FLAGS) record.addProperty(flag[0], customer.has(flag[1]) && customer.get(flag[1]).getAsBoolean() ? 1 : 0);
        return record;
    }
}
