// Replacement for the app's backend, which is not here: the in-memory state of the replacement
// server, started from the seed data file backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the backend knows: the technical account, the setups, the contents, the customers, the one
 * backend session and the observations received. Every object comes from the seed and is changed
 * in place by the requests, so the server must be restarted to get the seed back.
 */
public class BackendState {

    /** Path of the seed inside the class path. */
    public static final String SEED_RESOURCE = "backend/seed.json";
    /** Path of the seed in the checkout, used when the class path does not have it. */
    public static final String SEED_FILE = "stubs/server/backend/seed.json";

    private final JsonObject mAccount;
    private final JsonObject mSetups;
    private final JsonObject mContents;
    private final JsonArray mCustomers;
    private final Map<String, List<JsonObject>> mRecords = new HashMap<>();
    /** Authorization of the open backend session; null while no EXECLOGIN has opened one. */
    private String mSessionAuthorization = null;

    public BackendState(JsonObject seed) {
        mAccount = seed.getAsJsonObject("account");
        mSetups = seed.getAsJsonObject("setups");
        mContents = seed.getAsJsonObject("contents");
        mCustomers = seed.getAsJsonArray("customers");
        mCoupons = seed.getAsJsonArray("coupons");
        mGiftCards = seed.getAsJsonArray("giftCards");
        mScanPages = seed.getAsJsonObject("scanPages");
        mBenefits = seed.getAsJsonObject("benefits");
        mStores = seed.getAsJsonArray("stores");
        initGrocery(seed);
        mDocuments = seed.getAsJsonObject("documents");
        mStateProvinces = seed.getAsJsonObject("stateProvinces");
        mMunicipalities = seed.getAsJsonObject("municipalities");
    }

    /**
     * Reads the seed from the class path, or from SEED_FILE when it is not there.
     */
    public static BackendState fromSeed() throws IOException {
        InputStream in = BackendState.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        if (in == null) in = new FileInputStream(SEED_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return new BackendState(JsonParser.parseString(text).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    public JsonObject getAccount() {
        return mAccount;
    }

    /**
     * Opens the backend session, replacing any open one, and returns its Authorization.
     */
    public String openSession() {
        mSessionAuthorization = UUID.randomUUID().toString();
        return mSessionAuthorization;
    }

    public boolean isSessionOpen() {
        return mSessionAuthorization != null;
    }

    /**
     * Writes the server's address before each PDFView tile value that is a path of this server
     * ("/docs/..."), since the app opens that value as it is.
     */
    public void setAddress(String address) {
        for (Map.Entry<String, JsonElement> setup : mSetups.entrySet())
            for (String list : new String[] {"tiles", "sliderTiles"}) {
                JsonArray tiles = setup.getValue().getAsJsonObject().getAsJsonArray(list);
                for (int i = 0; tiles != null && i < tiles.size(); i++) {
                    JsonObject tile = tiles.get(i).getAsJsonObject();
                    String value = tile.get("value").getAsString();
                    if (tile.get("commandType").getAsString().equals("PDFView") && value.startsWith("/"))
                        tile.addProperty("value", address + value);
                }
            }
    }

    /**
     * @return the setup of that name as the seed holds it, or null
     */
    public JsonObject getSetup(String setupName) {
        return mSetups.getAsJsonObject(setupName);
    }

    /**
     * @return the pages of that content type (all of them for an empty contentToken, else those
     * whose "group" is contentToken), or null for an unknown content type
     */
    public JsonArray getPages(String contentType, String contentToken) {
        JsonArray all = mContents.getAsJsonArray(contentType);
        if (all == null || contentToken.isEmpty()) return all;
        JsonArray pages = new JsonArray();
        for (JsonElement page : all) {
            JsonElement group = page.getAsJsonObject().get("group");
            if (group != null && group.getAsString().equals(contentToken)) pages.add(page);
        }
        return pages;
    }

    /**
     * @return the customer record (password, accountActive, cardActive, warnings, pushToken and
     * the customer JSON under "customer") whose e-mail address is emailAddress, ignoring case
     */
    public JsonObject findCustomerByEmail(String emailAddress) {
        for (JsonElement element : mCustomers) {
            JsonObject record = element.getAsJsonObject();
            if (record.getAsJsonObject("customer").get("emailAddress").getAsString().equalsIgnoreCase(emailAddress)) {
                return record;
            }
        }
        return null;
    }

    /**
     * @return the customer record whose customer token is token, or null
     */
    public JsonObject findCustomerByToken(String token) {
        for (JsonElement element : mCustomers) {
            JsonObject record = element.getAsJsonObject();
            if (record.getAsJsonObject("customer").get("token").getAsString().equals(token)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Keeps an observation sent by the app.
     */
    public void addObservation(String userToken, String code, String data) {
        JsonObject observation = new JsonObject();
        observation.addProperty("userToken", userToken);
        observation.addProperty("code", code);
        observation.addProperty("data", data);
        observation.addProperty("received", System.currentTimeMillis());
        record("observations", observation);
    }

    public List<JsonObject> getObservations() {
        return getRecords("observations");
    }

    /**
     * Keeps what the app sent under the kind given, and logs it.
     */
    public void record(String kind, JsonObject item) {
        if (!mRecords.containsKey(kind)) mRecords.put(kind, new ArrayList<JsonObject>());
        mRecords.get(kind).add(item);
        System.out.println("backend: " + kind + " " + item);
    }

    /** @return what the app sent under the kind given, oldest first */
    public List<JsonObject> getRecords(String kind) {
        return mRecords.containsKey(kind) ? mRecords.get(kind) : new ArrayList<JsonObject>();
    }

    // ---------------------------------------------------------------- coupons, gift cards, benefits

    /** Coupons: the coupon JSON the app reads, plus "customerToken" ("" while nobody has it). */
    private final JsonArray mCoupons;
    /** Gift cards: the card JSON, "customerToken" as for coupons, and their "transactions". */
    private final JsonArray mGiftCards;
    /** Page (HTML) of each barcode that a scan knows. */
    private final JsonObject mScanPages;
    /** Benefits of each program code. */
    private final JsonObject mBenefits;

    public JsonArray getCoupons() {
        return mCoupons;
    }

    public JsonArray getGiftCards() {
        return mGiftCards;
    }

    public JsonObject getScanPages() {
        return mScanPages;
    }

    public JsonObject getBenefits() {
        return mBenefits;
    }

    /** Name of the setup the app loaded last: the dashboard's tiles are its tiles. */
    private String mSetupInUse = "ExampleSetup";

    public void setSetupInUse(String setupName) {
        mSetupInUse = setupName;
    }

    public String getSetupInUse() {
        return mSetupInUse;
    }

    /** The stores of the chain, as the seed holds them. */
    private final JsonArray mStores;

    public JsonArray getStores() {
        return mStores;
    }

    /**
     * @return the store whose storeToken is storeToken, or null
     */
    public JsonObject findStore(String storeToken) {
        for (JsonElement element : mStores) {
            if (element.getAsJsonObject().get("storeToken").getAsString().equals(storeToken)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- access (log in, passwords)

    private final List<JsonObject> mMails = new ArrayList<>();

    /**
     * @return the customer records (password, accountActive, ..., resetToken, customer JSON)
     */
    public JsonArray getCustomers() {
        return mCustomers;
    }

    /**
     * Keeps a mail the backend sent: to, kind ("activation", "passwordReset") and the link in it.
     */
    public void addMail(String to, String kind, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("kind", kind);
        mail.addProperty("link", link);
        mMails.add(mail);
    }

    public List<JsonObject> getMails() {
        return mMails;
    }

    // Grocery lists (GroceryApi): the product catalogue and the lists. A list is {id, name,
    // customers (e-mail addresses, the owner's first), rows [{token, product, description,
    // quantity, purchased}], history [{token, description}] (every product ever added to it)}.
    private JsonArray mGroceryProducts;
    private JsonArray mGroceryLists;
    private int mGroceryCounter = 100;

    private void initGrocery(JsonObject seed) {
        mGroceryProducts = seed.getAsJsonArray("groceryProducts");
        mGroceryLists = seed.getAsJsonArray("groceryLists");
    }

    public JsonArray getGroceryProducts() {
        return mGroceryProducts;
    }

    public JsonArray getGroceryLists() {
        return mGroceryLists;
    }

    /**
     * @return a new id with that prefix, e.g. "GL-101"
     */
    public String newGroceryId(String prefix) {
        return prefix + "-" + (++mGroceryCounter);
    }

    /** The PDF documents served under /docs/, by path: {title, pages: [text of each page]}. */
    private final JsonObject mDocuments;

    /**
     * @return the content page of any type whose "token" is token, or null
     */
    public JsonObject findPage(String token) {
        for (String contentType : mContents.keySet()) {
            for (JsonElement page : mContents.getAsJsonArray(contentType)) {
                JsonElement pageToken = page.getAsJsonObject().get("token");
                if (pageToken != null && pageToken.getAsString().equals(token)) return page.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * @return the customer record that has the outside account token of that type, or null
     */
    public JsonObject findCustomerByAuthToken(String tokenType, String token) {
        for (JsonElement element : mCustomers) {
            for (JsonElement authToken : element.getAsJsonObject().getAsJsonObject("customer").getAsJsonArray("authenticationTokens")) {
                JsonObject t = authToken.getAsJsonObject();
                if (t.get("tokenType").getAsString().equals(tokenType) && t.get("token").getAsString().equals(token)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * @return the document served at path, or null
     */
    public JsonObject findDocument(String path) {
        return mDocuments == null ? null : mDocuments.getAsJsonObject(path);
    }

    // Registration: the provinces and municipalities the enrollment form offers.
    private final JsonObject mStateProvinces;
    private final JsonObject mMunicipalities;

    /**
     * Adds a customer record (password, accountActive, cardActive, warnings, pushToken, customer).
     */
    public void addCustomer(JsonObject record) {
        mCustomers.add(record);
    }

    /**
     * @return the provinces {code, description} of the country, none for a country without a list
     */
    public JsonArray getStateProvinces(String country) {
        JsonArray provinces = mStateProvinces.getAsJsonArray(country.toUpperCase());
        return provinces == null ? new JsonArray() : provinces;
    }

    /**
     * @return the names of the municipalities of the province, none for an unknown province
     */
    public JsonArray getMunicipalities(String province) {
        JsonArray municipalities = mMunicipalities.getAsJsonArray(province.toUpperCase());
        return municipalities == null ? new JsonArray() : municipalities;
    }
}
