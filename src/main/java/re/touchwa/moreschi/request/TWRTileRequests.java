/*
 * Turns a tapped tile into the screen it stands for, doing all the work inside the constructor: it
 * switches on the tile's command type and either starts an activity directly, opens the tile value
 * as a URL in a Custom Tab or the PDF viewer, or sends a server request. For a request, the
 * building method records which request it sent in requestType and keeps the TWRAsyncTask, passing
 * this instance as its Closure. When exec is called back, it reads the task's error flag and
 * result and opens the matching detail screen. A command type that matches no case does nothing.
 */
package re.touchwa.moreschi.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.activity.grocery.GroceryListsActivity;
import re.touchwa.moreschi.activity.main.BarcodeScanActivity;
import re.touchwa.moreschi.activity.main.BenefitsActivity;
import re.touchwa.moreschi.activity.main.CouponsActivity;
import re.touchwa.moreschi.activity.main.CustomPagesActivity;
import re.touchwa.moreschi.activity.main.CustomerProfileActivity;
import re.touchwa.moreschi.activity.main.FidelityPagerActivity;
import re.touchwa.moreschi.activity.main.FriendsListActivity;
import re.touchwa.moreschi.activity.main.GiftCardActivity;
import re.touchwa.moreschi.activity.main.NewsActivity;
import re.touchwa.moreschi.activity.main.NewsDetailActivity;
import re.touchwa.moreschi.activity.main.ProgramsActivity;
import re.touchwa.moreschi.activity.main.PromotionDetailActivity;
import re.touchwa.moreschi.activity.main.PromotionsActivity;
import re.touchwa.moreschi.activity.main.PurchasesActivity;
import re.touchwa.moreschi.activity.main.StoreDetailActivity;
import re.touchwa.moreschi.activity.main.StoresActivity;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.common.events.MessageEvent;
import re.touchwa.moreschi.dialog.UserCardCodeDialog;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.StoreDetail;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class TWRTileRequests implements Closure {

    Fragment fragment;
    /**
     * Picks the branch in exec. It is set by whichever method built the request, and each instance
     * handles the single tile given to its constructor.
     */
    String requestType = "";
    /**
     * Read by exec for mError and finalValue, so exec relies on a request-building method having
     * assigned it first.
     */
    TWRAsyncTask asyncTask;
    Context mContext;
    Utils utils;

    /**
     * Every case except LoyaltyCard, Points and GroceryList first calls Utils.checkConnection and
     * does nothing when it returns false. Those three run without that check.
     */
    public TWRTileRequests(Context context, Fragment fragment, Tile tile, Utils utils) {
        this.mContext = context;
        this.fragment = fragment;
        this.utils = utils;
        switch (tile.getCommandType()) {
            case "NewsList":
                if (Utils.checkConnection(context)) {
                    showNews(tile);
                }
                break;
            case "PromotionsList":
                if (Utils.checkConnection(context)) {
                    showPromotions(tile);
                }
                break;
            case "News":
                if (Utils.checkConnection(context)) {
                    showNewsDetail(tile);
                }
                break;
            case "Promotion":
                if (Utils.checkConnection(context)) {
                    showPromotionDetail(tile);
                }
                break;
            case "FriendsList":
                if (Utils.checkConnection(context)) {
                    showFriendsList();
                }
                break;
            case "StoresList": if(Utils.checkConnection(context)) showStores();
                break;
            // An empty tile value opens the full store list instead of requesting details for one
            // store.
            case "Store": if(Utils.checkConnection(context)) {
                if(TextUtils.isEmpty(tile.getValue()))
                    showStores();
                else
                    showStore(tile);
            }
                break;
            case "WebView":
                if (Utils.checkConnection(context)) {
                    showWebView(tile);
                }
                break;
            // View and WebView take the same path, both opening the tile value as a URL.
            case "View":
                if (Utils.checkConnection(context)) {
                    showWebView(tile);
                }
                break;
            case "LoyaltyCard":
                showCardCode();
                break;
            case "Points":
                showPoints();
                break;
            case "BenefitsList":
                if (Utils.checkConnection(context)) {
                    showBenefit();
                }
                break;
            case "GiftList":
                if (Utils.checkConnection(context)) {
                    showGiftCards();
                }
                break;
            case "CouponsList":
                if (Utils.checkConnection(context)) {
                    showCoupons();
                }
                break;
            case "Profile":
                if (Utils.checkConnection(context)) {
                    showProfile();
                }
                break;
            case "BarcodeScan":
                if (Utils.checkConnection(context)) {
                    showAddCoupon();
                }
                break;
            case "PDFView":
                if (Utils.checkConnection(context)) {
                    showPdf(tile);
                }
                break;
            case "PurchasesList":
                if (Utils.checkConnection(context)) {
                    showPurchasesList();
                }
                break;
            case "CustomPages":
                if (Utils.checkConnection(context)) {
                    showCustomPages(tile);
                }
                break;
            case "GroceryList":
                showGroceryLists();
                break;
        }
    }

    /**
     * Reads the first User stored in Realm. The dialog opens and the observation is sent only when
     * the card code is present and is not the text "not found", compared case-insensitively.
     */
    private void showCardCode() {
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();

        if (user.getCardCode() != null && !user.getCardCode().equalsIgnoreCase("not found")) {
            // The fragment must be a TWRMainFragment on this path, because it is cast to one after
            // the dialog is shown.
            UserCardCodeDialog dialog = new UserCardCodeDialog();
            dialog.setmContext(mContext);
            dialog.setParentActivity(fragment.getActivity());
            dialog.setUser(SessionManager.getUser());
            dialog.show(fragment.getChildFragmentManager(), "CARD");
            ((TWRMainFragment)fragment).sendObservation("LoyaltyCard","LoyaltyCard");
            }
        realm.close();
    }

    private void showBenefit() {
        Intent intent = new Intent(fragment.getActivity(), BenefitsActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Sends the stored user's token to LoyaltyApp_RefreshPoints. The reply is handled in exec
     * under the same requestType string.
     */
    private void showPoints() {
        requestType = "LoyaltyApp_RefreshPoints";
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();

        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsPoint = new ArrayList<>();
        paramsPoint.add(user.getmToken());
        requests.add(new Request("LoyaltyApp_RefreshPoints", paramsPoint));
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    private void showAddCoupon(){
        Intent intent = new Intent(fragment.getActivity(), BarcodeScanActivity.class);
        fragment.startActivity(intent);
    }

    private void showNews(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), NewsActivity.class);
        intent.putExtra("title", tile.getTitle());
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    private void showPromotions(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), PromotionsActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    /**
     * Asks LoyaltyApp_Getpage for the page whose token is the tile value, tagged with content type
     * News. exec then casts the result to News and opens NewsDetailActivity.
     */
    private void showNewsDetail(Tile tile) {
        requestType = "NEWS";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(tile.getValue());
        Request request = new Request("LoyaltyApp_Getpage", paramsContent);
        request.setContentType("News");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    /**
     * Uses the same request as the news detail but with content type Promotion. exec also casts
     * this result to News before opening PromotionDetailActivity.
     */
    private void showPromotionDetail(Tile tile) {
        requestType = "PROMOTION";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(tile.getValue());
        Request request = new Request("LoyaltyApp_Getpage", paramsContent);
        request.setContentType("Promotion");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    private void showStores() {
        Intent intent = new Intent(fragment.getActivity(), StoresActivity.class);
        fragment.startActivity(intent);
    }

    private void showProfile() {
        Intent intent = new Intent(fragment.getActivity(), CustomerProfileActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Parameters go in order: the tile value first, then the session user's token. exec expects
     * the result as a JSONObject holding a Store under STORE and a StoreDetail under STORE_DETAIL.
     */
    private void showStore(Tile tile) {
        requestType = "LoyaltyApp_GetStoreDetails";
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(tile.getValue());
        params.add(SessionManager.getUser().getmToken());
        Request request = new Request("LoyaltyApp_GetStoreDetails", params);
        request.setContentType("AllStore");
        requests.add(request);
        asyncTask = new TWRAsyncTask(fragment.getActivity(), requests, this);
    }

    private void showWebView(Tile tile) {
        // Analytics are sent only when the setup key EnableAnalytics equals "1", ignoring case.
        if(utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")){
            // The tile value is wrapped in double quotes, with each backslash doubled and each
            // double quote replaced by a slash followed by a quote; for example a"b becomes
            // "a/"b".
            String[] observation = { SessionManager.getUser().getmToken(), "WebView","\""+ tile.getValue().replace("\\","\\\\").replace("\"" ,"/\"") + "\""};
            TWRSendObservation sendObservation = new TWRSendObservation(fragment.getActivity());
            sendObservation.execute(new String[][]{observation});
        }

        // The primary color is the default toolbar color. A setup colors entry whose code is
        // background replaces it, and a JSONException keeps the default.
        int color = fragment.getResources().getColor(R.color.colorPrimary);
        String url = tile.getValue();

        if(!url.contains("http"))
            url = "http://" + url;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            JSONObject colors = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code","background");
            if(colors.optString("code").equalsIgnoreCase("background")){
                color = utils.calculateColorInBaseOfObject(colors);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);

        try {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // No Custom Tabs provider: fall back to a plain browser intent
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(url));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(webIntent);
            } catch (Exception g){}
        }
    }

    /**
     * Applies the same http prefix rule as showWebView, so the viewer always receives the prefixed
     * URL.
     */
    private void showPdf(Tile tile) {
        String url = tile.getValue();
        if(!url.contains("http"))
            url = "http://" + url;
        String[] segments = url.split("/");
        String fileName = segments[segments.length-1];
        // When no file is found under this name and the phone is offline, an error event is posted
        // and the method returns before analytics and before the viewer opens; online, the viewer
        // downloads the file.
        if(Utils.getFileFromName(mContext, fileName) == null && !Utils.checkConnection(mContext, false)){
            EventBus.getDefault().post(new MessageEvent(1, mContext.getString(R.string.ERROR_no_network)));
            return;
        }
        // The PDF view is logged with the observation type WebView, built the same way as in
        // showWebView.
        if(utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")){
            String[] observation = { SessionManager.getUser().getmToken(), "WebView","\""+ tile.getValue().replace("\\","\\\\").replace("\"" ,"/\"") + "\""};
            TWRSendObservation sendObservation = new TWRSendObservation(fragment.getActivity());
            sendObservation.execute(new String[][]{observation});
        }

        Bundle args = new Bundle();
        args.putString("FILE_URL", url);
        args.putString("FILE_NAME", fileName);
        Intent intent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
        intent.putExtras(args);
        fragment.getActivity().startActivity(intent);
        // The Handler is bound to the calling thread's looper. Two seconds after the viewer is
        // started, it sets the shared TWRMainActivity.observationSent flag to true.
        Handler h = new Handler();

        Runnable r = new Runnable() {
            public void run() {
                TWRMainActivity.observationSent = true;
            }
        };

        h.postDelayed(r, 2000);
    }

    private void showCoupons() {
        Intent intent = new Intent(fragment.getActivity(), CouponsActivity.class);
        fragment.startActivity(intent);
    }

    private void showGiftCards() {
        Intent intent = new Intent(fragment.getActivity(), GiftCardActivity.class);
        fragment.startActivity(intent);
    }

    private void showFriendsList() {
        Intent intent = new Intent(fragment.getActivity(), FriendsListActivity.class);
        fragment.startActivity(intent);
    }

    private void showPurchasesList() {
        Intent intent = new Intent(fragment.getActivity(), PurchasesActivity.class);
        fragment.startActivity(intent);
    }

    private void showCustomPages(Tile tile) {
        Intent intent = new Intent(fragment.getActivity(), CustomPagesActivity.class);
        intent.putExtra("contentToken", tile.getValue());
        fragment.startActivity(intent);
    }

    private void showGroceryLists() {
        Intent intent = new Intent(fragment.getActivity(), GroceryListsActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Does nothing when the task reports an error; otherwise the branch is chosen by requestType.
     */
    @Override
    public void exec(Object object) {
        if(!asyncTask.mError) {
            Bundle args = new Bundle();
            JSONObject result;
            switch (requestType) {
                case "NEWS":
                    // finalValue must be a News here, or the cast throws.
                    args.putSerializable("NEWS", (News) asyncTask.finalValue);
                    Intent newsIntent = new Intent(fragment.getActivity(), NewsDetailActivity.class);
                    newsIntent.putExtras(args);
                    fragment.startActivity(newsIntent);
                    break;
                case "PROMOTION":
                    args.putSerializable("PROMOTION", (News) asyncTask.finalValue);
                    Intent promotionIntent = new Intent(fragment.getActivity(), PromotionDetailActivity.class);
                    promotionIntent.putExtras(args);
                    fragment.startActivity(promotionIntent);
                    break;
                case "LoyaltyApp_GetStoreDetails":
                    result = (JSONObject) asyncTask.finalValue;
                    try {
                        // Any exception while reading or casting STORE and STORE_DETAIL is
                        // swallowed, so no screen opens and nothing is reported.
                        args.putSerializable("STORE", (Store) result.get("STORE"));
                        args.putSerializable("STORE_DETAIL", (StoreDetail) result.get("STORE_DETAIL"));
                        Intent storeIntent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
                        storeIntent.putExtras(args);
                        fragment.startActivity(storeIntent);
                    } catch (Exception ignored) {
                    }
                    break;
                case "LoyaltyApp_RefreshPoints":
                    // The first Realm User is reloaded into SessionManager after the refresh. A
                    // user with exactly one program goes straight to FidelityPagerActivity at
                    // position 0, while zero or several programs open ProgramsActivity.
                    Realm realm = Realm.getDefaultInstance();
                    User user = realm.where(User.class).findFirst();
                    SessionManager.setUser(user);

                    RealmList<Program> programsList = user.getPrograms();

                    if (programsList.size() == 1) {
                        Intent intent = new Intent(fragment.getActivity(), FidelityPagerActivity.class);
                        intent.putExtra("position", 0);
                        fragment.startActivity(intent);
                    } else {
                        Intent intent = new Intent(fragment.getActivity(), ProgramsActivity.class);
                        fragment.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
