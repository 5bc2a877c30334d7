/*
 * Runs a list of backend API calls one after another on a background task, turns each JSON reply
 * into a result through a per-API handler, and then hands control to a caller-supplied Closure.
 * Constructing an instance starts the work: the private constructor stores its arguments and
 * executes an anonymous SimpleBackgroundTask whose onRun sends body-less requests through
 * getRequest and the rest through postRequest. Both methods block on a Volley RequestFuture, check
 * the reply envelope for status 440, and otherwise fill the shared public result fields. A 440
 * queues login and setup calls in front of the list, and the whole list is sent once more.
 */
package re.touchwa.moreschi.request;

import android.app.Activity;
import android.util.SparseArray;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.CustomerProfileActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.TWRRequestQueue;
import re.touchwa.moreschi.util.Utils;

/**
 * Results are public fields, so code holding this instance can read the outcome of a run.
 */
public class TWRAsyncTask {

    /**
     * Set only by some handlers, such as the customer-data, store and login cases, and left empty
     * by the rest. Several APIs report another API's name here.
     */
    public String requestType = "";
    /**
     * Each handler that stores a payload overwrites the previous one, so with several requests
     * this holds the result of the last such request.
     */
    public Object finalValue;
    /**
     * Copied only from the custom-label customer lookup; every other path leaves it at 0.
     */
    public int errorCode = 0;
    /**
     * Reset to false at the start of onRun. It is set true by setError(false), by the exception
     * handlers and by several handlers directly, and nothing clears it afterwards, so one failed
     * request marks the whole run as failed.
     */
    public Boolean mError = false;
    /**
     * Only the login case writes this, turning it off when the server answers "no_error".
     */
    public Boolean showError = true;
    /**
     * Holds the localized general error after a network failure, or text supplied by a handler.
     * Some cases set it even on success, such as the existing-customer check.
     */
    public String errorDescription = "";
    /**
     * Replaced with the login handler's warnings after a customer login; stays an empty array
     * otherwise.
     */
    public JSONArray loginWarnings = new JSONArray();
    /**
     * Optional map given by the caller. It is what onRun returns and the closure receives, and the
     * province and municipality handlers store their lists in it under RECORD_LIST. It is null
     * when an instance is built without a values argument, and then the closure receives null.
     */
    public SparseArray<Object> returnValues;
    private Activity mActivity = null;
    /**
     * This is the caller's own list object. A 440 reply inserts the login and setup requests at
     * its front, so the caller's list grows by two entries.
     */
    private ArrayList<Request> mRequestList = new ArrayList<Request>();
    private Closure mClosure = null;
    /**
     * Set once a 440 reply has been seen. It stops the first loop, triggers the replay, and blocks
     * a second re-login during the replay.
     */
    protected boolean mRestartProcess = false;
    /**
     * Session token captured in onPreExecute and sent as the last GetSetup parameter on re-login.
     * It is empty when SessionManager has no user.
     */
    private String mUserToken = "";
    /**
     * Keys for returnValues; this class writes only RECORD_LIST.
     */
    public static final int REQUEST_TYPE = 0;
    public static final int RECORD_LIST = 1;

    /**
     * @param showProgress whether to show the progress dialog
     */
    public TWRAsyncTask(Activity activity, ArrayList<Request> requestList, Closure closure, boolean showProgress) {
        // Delegates with a null values map, so the closure receives null and the list handlers
        // skip storing their records.
        this(activity, requestList, closure, showProgress, null);
    }

    /**
     * @param values kept as returnValues before the background task starts
     */
    private TWRAsyncTask(Activity activity, ArrayList<Request> requestList, Closure closure, boolean showProgress, SparseArray<Object> values) {

        // Assigned before the task is created so the anonymous task's methods can read them.
        mActivity = activity;
        returnValues = values;
        mClosure = closure;
        mRequestList = requestList;

        // The task starts right away through execute(requestList) at the end of this expression;
        // there is no separate start call.
        new SimpleBackgroundTask<Object>(activity, showProgress) {

            @Override protected void onPreExecute() {
                super.onPreExecute();
                // A null user yields an empty token instead of a failure.
                mUserToken = SessionManager.getUser() != null ? SessionManager.getUser().getmToken() : "";
            }

            @Override protected Object onRun(ArrayList<Request> request) {

                // Only the error flag is reset here; the other result fields keep whatever they
                // held.
                mError = false;

                // First pass: each request is sent in list order, one at a time, because each send
                // blocks until its reply arrives.
                for (int i = 0; i < request.size(); i++) {

                    // Re-shows the progress dialog before each request when it is missing or has
                    // been dismissed.
                    if (mProgressBar == null || (mProgressBar != null && !mProgressBar.isShowing())) showProgress();

                    // A null body selects GET; any non-null body selects POST.
                    if (request.get(i).getBody() == null) getRequest(request.get(i));
                    else postRequest(request.get(i));

                    // A 440 reply sets mRestartProcess inside the request method. Breaking here
                    // leaves the remaining original requests to the replay below.
                    if (mRestartProcess) break;
                }


                // The replay walks mRequestList from index 0, which now begins with EXECLOGIN and
                // LoyaltyApp_GetSetup. Example: for requests A, B, C where B gets a 440, A and B
                // were already sent, and the replay sends EXECLOGIN, GetSetup, A, B, C, so A runs
                // twice.
                if (mRestartProcess) {

                    for (int i = 0; i < mRequestList.size(); i++) {
                        if (mRequestList.get(i).getBody() == null) getRequest(mRequestList.get(i));
                        else postRequest(mRequestList.get(i));
                    }

                }

                // Passed to onSuccess. This is the caller's values map, possibly null, not
                // finalValue.
                return returnValues;
            }


            @Override protected void onSuccess(Object v) throws JSONException {
                // The closure receives returnValues. finalValue and the error fields are available
                // only through this instance's public fields.
                mClosure.exec(v);
            }


            // Sends one GET request, blocks until the reply or a five-minute timeout, then
            // dispatches on the API name. Network failures set mError and the general error text
            // instead of throwing.
            private void getRequest(Request request) {

                // Each request gets its own future, so a reply is matched only to the request that
                // made it.
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                // The activity is cast to TWRMainActivity to get the endpoint, so this task works
                // only from such an activity.
                JsonObjectRequest req = SessionManager.volleyGetRequest(activity, request.getApi(), request.getParams(), ((TWRMainActivity) activity).getEndpoint(), future);
                TWRRequestQueue.getInstance(activity).addToRequestQueue(req, "TWRAsyncTask");


                try {

                    // A timeout, an interruption or a Volley failure here jumps to the catch
                    // blocks at the end.
                    JSONObject response = future.get(5, TimeUnit.MINUTES);

                    JsonParser parser = new JsonParser();
                    // The org.json reply is re-parsed into a Gson tree because many handlers below
                    // take a Gson JsonObject; others receive the original response.
                    JsonObject object = (JsonObject) parser.parse(response.toString());


                    try {

                        // A missing level (root, envelope, status or statusCode) throws, and the
                        // catch below lets the reply continue to normal handling.
                        JsonObject envelope = object.getAsJsonObject("root").getAsJsonObject("envelope");
                        JsonObject status = envelope.getAsJsonObject("status");
                        String code = status.get("statusCode").getAsString();

                        // A statusCode of 440 in the envelope is the only trigger for the re-login
                        // and replay path, once per run: a 440 during the replay, or any other
                        // code, falls through to the normal per-API handling below.
                        if (code.equalsIgnoreCase("440") && !mRestartProcess) {

                            /**
                             * execlogin params
                             */
                            ArrayList<String> loginParam = new ArrayList<String>();
                            // Username, password and environment come from the activity and are
                            // passed as an ordered list of strings.
                            loginParam.add(((TWRMainActivity) mActivity).getUsername());
                            loginParam.add(((TWRMainActivity) mActivity).getPassword());
                            loginParam.add(((TWRMainActivity) mActivity).getEnvironment());

                            /**
                             * GetSetup params
                             */
                            ArrayList<String> setupParam = new ArrayList<String>();
                            setupParam.add("Loyalty");
                            setupParam.add(((TWRMainActivity) mActivity).getSetup());
                            setupParam.add(mActivity.getString(R.string.language));
                            // The stored setup hash comes from shared preferences, and the token
                            // captured in onPreExecute follows it.
                            setupParam.add(Utils.getInstance(mActivity).getStringFromShared("SHARED_SETUP", "hash"));
                            setupParam.add(mUserToken);


                            // Indices 0 and 1 put login before setup, so the replay logs in and
                            // reloads setup before any original request.
                            mRequestList.add(0, new Request("EXECLOGIN", loginParam));
                            mRequestList.add(1, new Request("LoyaltyApp_GetSetup", setupParam));

                            // onRun reads this flag after the return. The reply to the current
                            // request is dropped, and the request is sent again in the replay.
                            mRestartProcess = true;

                            return;

                        }

                    } catch (Exception e) {
                        // no status envelope: handle the response normally
                    }

                    // An API name without a case reaches default and leaves all result fields
                    // untouched.
                    switch (request.getApi()) {
                        // This case also handles the first step of a replay.
                        case "EXECLOGIN":

                            TWRMainLogin login = new TWRMainLogin(activity);
                            // checkLogin returns a Boolean; false marks the run failed and cancels
                            // it through setError.
                            Boolean statusLogin = login.checkLogin(object);

                            setError(statusLogin);

                            break;

                        case "LoyaltyApp_GetSetup":

                            TWRAppGetSetup setup = new TWRAppGetSetup(activity);
                            Boolean statusSetup = setup.getSetup(object);

                            setError(statusSetup);

                            break;

                        case "LoyaltyApp_GetContents":

                            TWRGetContent content = new TWRGetContent(activity);
                            Object res = content.getContent(object, request.getContentType());

                            // The cases share a convention. A Boolean result is a status passed to
                            // setError, where only false counts as failure and true leaves
                            // finalValue unchanged. Any other object is the payload and goes into
                            // finalValue.
                            if (res instanceof Boolean) {
                                setError((Boolean) res);
                            } else {
                                finalValue = res;
                            }

                            break;

                        case "LoyaltyApp_CheckEnrollmentExistingCustomer":

                            requestType = "LoyaltyApp_CheckEnrollmentExistingCustomer";

                            TWRCheckEnrollmentExistingCustomerRequest innerRequest = new TWRCheckEnrollmentExistingCustomerRequest(activity);
                            Object objectResponse = innerRequest.getContent(object);

                            // Set on every reply, success included, so it means something only
                            // when mError is true.
                            errorDescription = "CheckExistingCustomerError";

                            if (objectResponse instanceof Boolean) {
                                setError((Boolean) objectResponse);
                            }

                            break;

                        case "LoyaltyApp_GetCustomerDataByCardCode":
                        case "LoyaltyApp_GetCustomerDataByMail":
                        case "LoyaltyApp_GetCustomerDataByDateOfBirth":

                            // All three lookups report the same requestType, so a caller cannot
                            // tell them apart through it.
                            requestType = "LoyaltyApp_GetCustomerDataByCardCode";

                            TWRGetCustomerDataByCustomLabel customLabelRequest = new TWRGetCustomerDataByCustomLabel(activity);
                            Object returnValue = customLabelRequest.getContent(object);
                            // Copied before the result is inspected, so it is kept even on
                            // success.
                            errorCode = customLabelRequest.errorCode;

                            if (returnValue instanceof Boolean) {
                                setError((Boolean) returnValue);
                                break;
                            }

                            // With the fail flag set, the non-Boolean result is error text. This
                            // branch sets errorDescription only and does not set mError.
                            if (customLabelRequest.fail) {
                                errorDescription = (String) returnValue;
                                break;
                            }

                            finalValue = returnValue;

                            break;

                        case "LoyaltyApp_GetCustomerDataByFabric":

                            requestType = "LoyaltyApp_GetCustomerDataByFabric";

                            TWRGetCustomerDataByFabricRequest byFabric = new TWRGetCustomerDataByFabricRequest(activity);
                            Object fabric = byFabric.getContent(object);

                            // The result is cast straight to Boolean. Only a status is recorded
                            // and no payload is stored; the next two cases work the same way.
                            setError((Boolean) fabric);

                            break;

                        case "LoyaltyApp_RefreshPoints":
                            TWRRefreshPointsRequest rp = new TWRRefreshPointsRequest(activity);
                            Object points = rp.getContent(object);
                            setError((Boolean) points);
                            break;

                        case "LoyaltyApp_GetAccountStatement":

                            TWRGetAccountStatementRequest asr = new TWRGetAccountStatementRequest(activity);
                            Object accountStatement = asr.getContent(object);
                            setError((Boolean) accountStatement);

                            break;

                        case "LoyaltyApp_GetBenefits":

                            TWRGetBenefitsRequest brr = new TWRGetBenefitsRequest(activity);
                            Object returnVal = brr.getContent(object);

                            if (returnVal instanceof Boolean) {
                                setError((Boolean) returnVal);
                                break;
                            }

                            // A non-null errorMessage means returnVal holds error text. finalValue
                            // becomes an empty list so readers still get a list, and mError is set
                            // without cancelling.
                            if (brr.errorMessage != null) {
                                mError = true;
                                errorDescription = (String) returnVal;
                                finalValue = new ArrayList<>();
                                break;
                            }

                            finalValue = returnVal;

                            break;

                        case "LoyaltyApp_BindCoupon":

                            TWRBindCouponRequest binder = new TWRBindCouponRequest(activity);
                            Object couponBound = binder.getContent(object, activity);

                            // Only a Boolean result is inspected. Any other result is dropped and
                            // finalValue keeps its earlier value.
                            if (couponBound instanceof Boolean) {
                                setError((Boolean) couponBound);
                            }

                            break;

                        case "LoyaltyApp_Getpage":

                            TWRGetPage indexPage = new TWRGetPage(activity);
                            Object index = indexPage.getContent(object, request.getContentType());

                            if (index instanceof Boolean) {
                                setError((Boolean) index);
                                break;
                            }

                            finalValue = index;

                            break;

                        case "LoyaltyApp_GetProximityStores":

                            requestType = "LoyaltyApp_GetProximityStores";

                            TWRGetProximityStoresRequest getProximityRequest = new TWRGetProximityStoresRequest(activity);
                            Object storesLoaded = getProximityRequest.getContent(object);

                            if (storesLoaded instanceof Boolean) {
                                setError((Boolean) storesLoaded);
                                break;
                            }

                            finalValue = storesLoaded;

                            break;

                        case "LoyaltyApp_GetStoreDetails":

                            requestType = "LoyaltyApp_GetStoreDetails";

                            TWRGetStoreDetailsRequest getStoreDetailsRequest = new TWRGetStoreDetailsRequest(activity);
                            Object getStores = getStoreDetailsRequest.getContent(object);

                            // Any Boolean here counts as failure, true included. It gets a
                            // localized message and cancels the task.
                            if (getStores instanceof Boolean) {
                                mError = true;
                                errorDescription = activity.getResources().getString(R.string.STORES_no_detail_error);
                                cancel(true);
                                break;
                            }

                            finalValue = getStores;

                            break;

                        case "LoyaltyApp_GetCoupons":

                            TWRGetCouponsRequest cg = new TWRGetCouponsRequest(activity);
                            Object couponsObject = cg.getContent(object);

                            if (couponsObject instanceof Boolean) {
                                setError((Boolean) couponsObject);
                                break;
                            }

                            finalValue = couponsObject;
                            break;

                        case "LoyaltyApp_RefreshTile":

                            requestType = "LoyaltyApp_RefreshTile";

                            TWRRefreshTile rt = new TWRRefreshTile(activity);
                            Object tileObject = rt.getContent(object);

                            if (tileObject instanceof Boolean) {
                                setError((Boolean) tileObject);
                                break;
                            }

                            finalValue = tileObject;

                            break;

                        case "LoyaltyApp_GetGiftBalance":

                            TWRGetGiftCard gc = new TWRGetGiftCard(activity);
                            Object giftCards = gc.getContent(object);

                            if (giftCards instanceof Boolean) {
                                setError((Boolean) giftCards);
                                break;
                            }

                            finalValue = giftCards;

                            break;

                        case "LoyaltyApp_GetGiftAccountStatements":

                            TWRGetGiftCardTransactions gct = new TWRGetGiftCardTransactions(activity);
                            Object giftTransactions = gct.getContent(object);

                            if (giftTransactions instanceof Boolean) {
                                setError((Boolean) giftTransactions);
                                break;
                            }

                            finalValue = giftTransactions;

                            break;

                        case "LoyaltyApp_BindGift":

                            TWRBindGiftCard gifter = new TWRBindGiftCard(activity);
                            Object giftBound = gifter.getContent(object, activity);

                            // Like the coupon binding, only a Boolean result is inspected.
                            if (giftBound instanceof Boolean) {
                                setError((Boolean) giftBound);
                            }

                            break;

                        case "LoyaltyApp_GetFriends":

                            TWRGetFriends friends = new TWRGetFriends(activity);
                            Object friendList = friends.getContent(object);

                            if (friendList instanceof Boolean) {
                                // The handler's own description is copied before setError, so it
                                // is set for both Boolean values.
                                errorDescription =  friends.errorDescription;
                                setError((Boolean) friendList);
                                break;
                            }

                            finalValue = friendList;

                            break;

                        case "LoyaltyApp_GetStateprovince":

                            TWRGetStateProvinceRequest spr = new TWRGetStateProvinceRequest(activity);
                            Object provinces = spr.getContent(object);

                            if (provinces instanceof Boolean) {

                                setError((Boolean) provinces);
                                break;
                            } else {

                                finalValue = provinces;
                                // Also stored under RECORD_LIST, so the closure finds the list in
                                // the values map when one was supplied; the municipality case does
                                // the same.
                                if (returnValues != null) returnValues.put(RECORD_LIST, finalValue);
                            }

                            break;

                        case "LoyaltyApp_GetMunicipality":

                            TWRGetMunicipalityRequest mr = new TWRGetMunicipalityRequest(activity);
                            Object municipalities = mr.getContent(object);

                            if (municipalities instanceof Boolean) {

                                setError((Boolean) municipalities);
                                break;
                            } else {

                                finalValue = municipalities;
                                if (returnValues != null) returnValues.put(RECORD_LIST, finalValue);
                            }

                            break;

                        case "LoyaltyApp_GetEnrollmentData":

                            TWRGetEnrollmentData gd = new TWRGetEnrollmentData(activity);
                            // The activity is cast to CustomerProfileActivity, so this API can be
                            // requested only from that screen, and the handler receives that
                            // activity's user.
                            Object returnObject = gd.getData(response, ((CustomerProfileActivity) activity).user);

                            finalValue = returnObject;

                            // Here and in the next two cases a String result marks an error, but
                            // the string is not copied to errorDescription.
                            if (finalValue instanceof String) {
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GetAccountProductStatement":

                            TWRGetProductStatement gps = new TWRGetProductStatement(activity);
                            Object product = gps.getData(response);

                            finalValue = product;

                            if (finalValue instanceof String) {
                                mError = true;
                            }

                            break;

                            case "LoyaltyApp_ChangeFavoriteStore":

                            TWRChangeFavoriteStore cfs = new TWRChangeFavoriteStore(activity);
                            Object store = cfs.getData(response);

                            finalValue = store;

                            if (finalValue instanceof String) {
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_Scanbarcode":

                            TWRBarcodeScanRequest bsr = new TWRBarcodeScanRequest(activity);
                            Object barcode = bsr.getData(response);

                            finalValue = barcode;

                            // A JSONObject counts as failure only when its "status" is "fail". A
                            // String always counts as failure, and anything else is success.
                            if ( finalValue instanceof  JSONObject ) {

                                if ( ((JSONObject) finalValue).optString("status").equals("fail") ) {
                                    mError = true;
                                }
                            }

                            else if (finalValue instanceof String) {
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_SendPasswordReset":

                            TWRSendPasswordResetViaMail st = new TWRSendPasswordResetViaMail(activity);
                            Object mail = st.getData(response);

                            finalValue = mail;

                            // Any Boolean, true included, and any JSONObject mean failure. The
                            // JSONObject's "error" field, or an empty string, becomes the
                            // description.
                            if (finalValue instanceof Boolean || finalValue instanceof JSONObject) {
                                mError = true;

                                if (finalValue instanceof JSONObject) {
                                    JSONObject jsonError = (JSONObject) finalValue;
                                    errorDescription = jsonError.optString("error", "");
                                } else {
                                    errorDescription = "";
                                }
                            }

                            break;

                        case "LoyaltyApp_ResendActivationMailByEmail":

                            TWRResendActivationMail resend = new TWRResendActivationMail(activity);
                            // The result is discarded, so this request never changes the result
                            // fields.
                            resend.getData(response);

                            break;

                        case "LoyaltyApp_BlockFidelityCard":

                            TWRLockCardRequest lockCard = new TWRLockCardRequest(activity);
                            Object lock = lockCard.performLock(response);

                            // There is no error check: whatever performLock returns becomes the
                            // result, and mError is left as it was.
                            finalValue = lock;

                            break;

                        case "LoyaltyApp_GetGroceryLists":

                            TWRGetGroceryLists groceryLists = new TWRGetGroceryLists(activity);
                            Object groceryListsObject = groceryLists.handleResponse(response);


                            // A Boolean result marks failure and takes the handler's errorMessage
                            // as the description. The grocery cases below follow this pattern and
                            // never call cancel.
                            if (groceryListsObject instanceof Boolean ) {
                                errorDescription = groceryLists.errorMessage;
                                mError = true;
                            } else {
                                finalValue = groceryListsObject;
                            }

                            finalValue = groceryListsObject ;


                            break;

                        case "LoyaltyApp_GetGroceryRows":

                            TWRGetGroceryRows groceryRows = new TWRGetGroceryRows(activity);
                            Object groceryRowsObject = groceryRows.handleResponse(response);

                            finalValue = groceryRowsObject ;

                            if (groceryRowsObject instanceof Boolean) {
                                errorDescription = groceryRows.errorMessage;

                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GroceryAddRow":

                            TWRGetGroceryAddRow groceryAddRow = new TWRGetGroceryAddRow(activity);
                            Object groceryAddRowObject = groceryAddRow.handleResponse(response);

                            finalValue = groceryAddRowObject ;

                            if (groceryAddRowObject instanceof Boolean) {
                                errorDescription = groceryAddRow.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GroceryRowsChangeQuantity":

                            TWRGetGroceryRowsChangeQuantity groceryRowsChangeQuantity = new TWRGetGroceryRowsChangeQuantity(activity);
                            Object groceryRowsChangeQuantityObject = groceryRowsChangeQuantity.handleResponse(response);

                            finalValue = groceryRowsChangeQuantityObject ;

                            if (groceryRowsChangeQuantityObject instanceof Boolean) {
                                errorDescription = groceryRowsChangeQuantity.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GroceryRowsDelete":

                            TWRGetGroceryRowsDelete groceryRowsDelete = new TWRGetGroceryRowsDelete(activity);
                            Object groceryRowsDeleteObject = groceryRowsDelete.handleResponse(response);

                            finalValue = groceryRowsDeleteObject ;
                            // Unlike the other grocery cases, the result is cast to Boolean and
                            // false marks failure.
                            Boolean status = (Boolean) groceryRowsDeleteObject;
                            if (!status) {
                                errorDescription = groceryRowsDelete.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GrocerySearchProduct":

                            TWRGetGrocerySearchProduct grocerySearchProduct = new TWRGetGrocerySearchProduct(activity);
                            Object grocerySearchProductObject = grocerySearchProduct.handleResponse(response);

                            finalValue = grocerySearchProductObject ;

                            if (grocerySearchProductObject instanceof Boolean ) {
                                errorDescription = grocerySearchProduct.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GroceryHistoryProduct":

                            TWRGetGroceryHistoryProduct groceryHistoryProduct = new TWRGetGroceryHistoryProduct(activity);
                            Object groceryHistoryProductObject = groceryHistoryProduct.handleResponse(response);

                            finalValue = groceryHistoryProductObject ;

                            if (groceryHistoryProductObject instanceof Boolean ) {
                                errorDescription = groceryHistoryProduct.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GrocerySetRowPurchased":

                            TWRGetGrocerySetRowPurchased grocerySetRowPurchased = new TWRGetGrocerySetRowPurchased(activity);
                            Object grocerySetRowPurchasedObject = grocerySetRowPurchased.handleResponse(response);

                            finalValue = grocerySetRowPurchasedObject ;

                            if (grocerySetRowPurchasedObject instanceof Boolean ) {
                                errorDescription = grocerySetRowPurchased.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_GrocerySetPurchased":

                            TWRGetGrocerySetPurchased grocerySetPurchased = new TWRGetGrocerySetPurchased(activity);
                            Object grocerySetPurchasedObject = grocerySetPurchased.handleResponse(response);

                            finalValue = grocerySetPurchasedObject ;

                            if (grocerySetPurchasedObject instanceof Boolean ) {
                                errorDescription = grocerySetPurchased.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_DeleteGroceryList":

                            TWRGetGroceryDeleteList groceryDeleteList = new TWRGetGroceryDeleteList(activity);
                            Object groceryDeleteListObject = groceryDeleteList.handleResponse(response);

                            finalValue = groceryDeleteListObject ;

                            if (groceryDeleteListObject instanceof Boolean) {
                                errorDescription = groceryDeleteList.errorMessage;
                                mError = true;
                            }

                            break;


                        // Includes POST-only APIs that reach this GET path; they leave the result
                        // fields unchanged.
                        default:
                            break;
                    }

                } catch (InterruptedException e) {
                    // Interruption, Volley failure and timeout all give the same localized general
                    // error and set mError. No cancel is issued, so later requests still run.
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                } catch (ExecutionException e) {
                    e.printStackTrace();

                    // Volley stores its error as the cause. When the server sent a body, it is
                    // logged, decoded with the platform default charset.
                    if ( e.getCause() instanceof VolleyError ) {

                        VolleyError volleyError = (VolleyError)e.getCause() ;
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        if (networkResponse != null) {
                            String stringData = new String(networkResponse.data);
                            TWRLog.d(stringData);
                        }
                    }

                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                }


            }

            // POST counterpart of getRequest: same five-minute wait, same 440 handling, plus the
            // request body. Its switch covers a different set of API names, so a GET-only API sent
            // here falls to default.
            private void postRequest(Request request) {

                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                // The request body travels with the params to the activity's endpoint, which again
                // requires a TWRMainActivity.
                JsonObjectRequest req = SessionManager.volleyPostRequest(activity, request.getApi(), request.getParams(), ((TWRMainActivity) activity).getEndpoint(), request.getBody(), future);
                TWRRequestQueue.getInstance(activity).addToRequestQueue(req, "TWRAsyncTask");


                try {

                    JSONObject response = future.get(5, TimeUnit.MINUTES);

                    JsonParser parser = new JsonParser();
                    JsonObject object = (JsonObject) parser.parse(response.toString());


                    try {
                        // As in getRequest, a reply without this envelope path throws and is
                        // handled normally.
                        JsonObject envelope = object.getAsJsonObject("root").getAsJsonObject("envelope");
                        JsonObject status = envelope.getAsJsonObject("status");
                        String code = status.get("statusCode").getAsString();

                        // Both request methods set the shared mRestartProcess, so a 440 from
                        // either kind of request starts the single replay.
                        if (code.equalsIgnoreCase("440") && !mRestartProcess) {

                            /**
                             * execlogin params
                             */
                            ArrayList<String> loginParam = new ArrayList<String>();
                            loginParam.add(((TWRMainActivity) mActivity).getUsername());
                            loginParam.add(((TWRMainActivity) mActivity).getPassword());
                            loginParam.add(((TWRMainActivity) mActivity).getEnvironment());

                            /**
                             * GetSetup params
                             */

                            ArrayList<String> setupParam = new ArrayList<String>();
                            setupParam.add("Loyalty");
                            setupParam.add(((TWRMainActivity) mActivity).getSetup());
                            setupParam.add(mActivity.getString(R.string.language));
                            setupParam.add(Utils.getInstance(mActivity).getStringFromShared("SHARED_SETUP", "hash"));
                            setupParam.add(mUserToken);

                            // The same login and setup requests are queued ahead of the original
                            // ones, which the replay then sends again from the start.
                            mRequestList.add(0, new Request("EXECLOGIN", loginParam));
                            mRequestList.add(1, new Request("LoyaltyApp_GetSetup", setupParam));

                            mRestartProcess = true;

                            return;

                        }

                    } catch (Exception e) {
                        // no status envelope: handle the response normally
                    }

                    switch (request.getApi()) {


                        // Token login and password login share one handler and report the same
                        // requestType.
                        case "LoyaltyApp_CustomerLoginByToken":
                        case "LoyaltyApp_CustomerLogin":

                            requestType = "LoyaltyApp_CustomerLogin";

                            TWRCustomerLoginRequest loginRequest = new TWRCustomerLoginRequest(activity);
                            Object objectResponse = loginRequest.performLogin(object,request);
                            // The handler's realm is closed as soon as performLogin returns.
                            loginRequest.realm.close();

                            loginWarnings = loginRequest.warnings;

                            // A Boolean sets finalValue to true and applies setError. The string
                            // "no_error", in any case, counts as success and turns off showError.
                            // Any other string or object becomes finalValue without setting
                            // mError.
                            if (objectResponse instanceof Boolean) {

                                finalValue = true;
                                setError((Boolean) objectResponse);

                            } else if (objectResponse instanceof String) {

                                if (((String) objectResponse).equalsIgnoreCase("no_error")) {

                                    finalValue = true;
                                    showError = false;
                                } else {
                                    finalValue = objectResponse;
                                }
                            } else {
                                finalValue = objectResponse;
                            }
                            break;

                        case "LoyaltyApp_ValidateEnrollment":
                            // Reports the login requestType, so callers see it as a login reply.
                            requestType = "LoyaltyApp_CustomerLogin";

                            TWRValidateEnrollmentRequest ve = new TWRValidateEnrollmentRequest(activity);
                            Object validate = ve.getContent(object);

                            errorDescription = ve.errorDescription;

                            finalValue = validate;

                            // The validation result is stored in finalValue and also cast to
                            // Boolean; false fails the run.
                            setError((Boolean) validate);
                            break;
                        case "LoyaltyApp_ResetPassword":
                            requestType = "LoyaltyApp_ResetPassword";

                            TWRSMSReset rp = new TWRSMSReset(activity);
                            Object smsReset = rp.getData(response);

                            finalValue = smsReset;

                            // Success is recognised only when the returned text equals the
                            // localized recovery_sms_request string, ignoring case. Any other text
                            // becomes the error description.
                            if (!((String) finalValue).equalsIgnoreCase(activity.getString(R.string.recovery_sms_request))) {
                                errorDescription = (String) finalValue;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_CustomerAddToken":

                            requestType = "LoyaltyApp_CustomerAddToken";

                            TWRAddTokenRequest at = new TWRAddTokenRequest(activity);
                            Object addResponse = at.getData(response);

                            finalValue = addResponse;
                            // A String result is error text here, and any other result is the
                            // payload; the mail reset case below works the same way.
                            if (finalValue instanceof String) {
                                errorDescription = (String) finalValue;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_MailPasswordReset":

                            TWRResetPasswordRequest rpr = new TWRResetPasswordRequest(activity);
                            Object resetResponse = rpr.getData(response);

                            finalValue = resetResponse;
                            if (finalValue instanceof String) {
                                errorDescription = (String) finalValue;
                                mError = true;
                            }

                            break;

                        // Grocery list creation and update follow the GET grocery pattern: a
                        // Boolean means failure, described by the handler's errorMessage.
                        case "LoyaltyApp_NewGroceryList":

                            TWRPostNewGroceryList postNewGroceryList = new TWRPostNewGroceryList(activity);
                            Object postNewGroceryListObject = postNewGroceryList.handleResponse(response);

                            finalValue = postNewGroceryListObject ;

                            if (postNewGroceryListObject instanceof Boolean) {
                                errorDescription = postNewGroceryList.errorMessage;
                                mError = true;
                            }

                            break;

                        case "LoyaltyApp_UpdateGroceryList":

                            TWRPostUpdateGroceryList postUpdateGroceryList = new TWRPostUpdateGroceryList(activity);
                            Object postUpdateGroceryListObject = postUpdateGroceryList.handleResponse(response);

                            finalValue = postUpdateGroceryListObject ;

                            if (postUpdateGroceryListObject instanceof Boolean ) {
                                errorDescription = postUpdateGroceryList.errorMessage;
                                mError = true;
                            }

                            break;

                        // POST API names not listed above leave the result fields as they were.
                        default:
                            break;
                    }

                } catch (InterruptedException e) {
                    // All three failures map to the general error without logging the server body.
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorDescription = activity.getString(R.string.general_error);
                    mError = true;
                }


            }

            // Turns a handler's Boolean status into the run outcome. false sets mError and calls
            // cancel(true); true and null change nothing, since null fails the instanceof test.
            private void setError(Boolean value) {

                if (value instanceof Boolean) {
                    if (!value) {
                        mError = true;
                        // onRun's loop has no cancellation check of its own.
                        cancel(true);
                    }
                }
            }
        }.execute(requestList);
    }

    /**
     * Shows the progress dialog and passes no values map.
     */
    public TWRAsyncTask(Activity activity, ArrayList<Request> requestList, Closure closure) {
        this(activity, requestList, closure, true);
    }

    /**
     * Shows the progress dialog and keeps the given map as returnValues, which list handlers fill
     * and the closure receives.
     */
    public TWRAsyncTask(Activity activity, ArrayList<Request> requestList, Closure closure, SparseArray<Object> values) {
        this(activity, requestList, closure, true, values);
    }


}
