/*
 * Shows the signed-in user's friends and a points ranking, but only once a Facebook token is
 * stored with the user in Realm. When the view is created, the tabs are styled from setup colours
 * and checkFacebookLogin runs: it either shows the Facebook login button or calls getFriends.
 * Server calls go through TWRAsyncTask, which calls back into exec. The requestType field records
 * which call is pending so exec can pick its branch, and the body field carries the token data
 * from loginInterface into exec. After a friends response, isFriends makes later getFriends calls
 * show the cached lists instead of sending a new request.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ComparisonChain;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.adapter.FriendsAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRSegmentedTab;
import re.touchwa.moreschi.customclass.TWRTextView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.AuthenticationToken;
import re.touchwa.moreschi.model.Friend;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * Implements Closure so that each TWRAsyncTask started here reports back through exec.
 */
public class FriendsListFragment extends TWRMainFragment implements Closure {

    private TWRMainActivity mainActivity;
    private TWRSegmentedTab segmentedTab;
    private RelativeLayout facebookContainer;
    private User user;
    /**
     * Holds this fragment so the anonymous listeners below can reach it, since inside them this
     * means the listener.
     */
    private Fragment fragment;
    private View mView;
    private Utils utils;

    private Context mContext;

    private ListView friendList;
    private LinearLayout mainContainer;

    /**
     * Stays false until the first successful friends response; after that, getFriends only rebinds
     * the cached friends list.
     */
    private Boolean isFriends = false;

    /**
     * Stays empty until a Facebook token is found or registered. No code in this class resets it
     * to empty, so once set, checkFacebookLogin always takes the friends path.
     */
    private String userFacebookId = "";

    private TWRAsyncTask asyncTask;

    /**
     * Both lists are filled from the same response in exec: friends holds copies of the server
     * entries, and ranking holds the originals plus the current user, sorted by points.
     */
    private ArrayList<Friend> friends = new ArrayList<>();
    private ArrayList<Friend> ranking = new ArrayList<>();

    /**
     * Must be set before each TWRAsyncTask is created, because exec reads it to tell a friends
     * response from a token-registration response.
     */
    private String requestType = "";
    /**
     * Written by loginInterface and read back by the success branch of exec, so it must not change
     * between sending the request and handling its response.
     */
    private JSONObject body = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is taken as context here and used to get the Utils instance that reads the
        // setup values.
        mContext = getActivity();
        user = SessionManager.getUser();
        utils = Utils.getInstance(mContext);

        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        sendObservation("FriendsList", "FriendsList");

        mainActivity = (TWRMainActivity)getActivity();

        friendList = view.findViewById(R.id.friendList);
        mainContainer = view.findViewById(R.id.mainContainer);
        facebookContainer = view.findViewById(R.id.facebookButtonContainer);

        LoginButton facebookButton = view.findViewById(R.id.facebookButton);
        // setFragment makes the Facebook login result arrive in this fragment's onActivityResult,
        // which forwards it to the shared callback manager so the callback registered below can
        // run.
        facebookButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
        facebookButton.setFragment(this);
        facebookButton.registerCallback(((TWRApplication)getActivity().getApplication()).getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ((FriendsListFragment)fragment).loginInterface(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d("TWRLog", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("TWRLog", "error");
            }
        });

        // These defaults stay in place if a setup lookup throws. If only the second lookup fails,
        // the background colour is already updated while the text colour stays white.
        int backgroundColor = getResources().getColor(R.color.colorPrimary);
        int color = Color.WHITE;
        try {
            JSONObject backObj = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            JSONObject colorText = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");

            backgroundColor = utils.calculateColorInBaseOfObject(backObj);
            color = utils.calculateColorInBaseOfObject(colorText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Selected tab titles use the background colour and all other states use the text colour,
        // which is the reverse of the tab fill colours set further down.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{}
                },
                new int[] {
                        backgroundColor,
                        color
                }
        );

        Button addFriendButton = view.findViewById(R.id.addFriend);
        addFriendButton.setTextColor(backgroundColor);
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appLinkUrl, previewImageUrl;

                appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
                previewImageUrl = "http://assets.example/preview.png";

                // If the invite dialog cannot be shown on this device, the tap does nothing.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(fragment, content);
                }
            }
        });

        RelativeLayout segmentedContainer = view.findViewById(R.id.segmentedTabContainer);
        segmentedContainer.setBackgroundColor(backgroundColor);

        // Either setup flag set to "0" hides the whole segmented container, because both checks
        // target the same view.
        if(utils.getStringFromKeyInSetup("showPoints").equals("0")){
            segmentedContainer.setVisibility(View.GONE);
        }

        segmentedTab = view.findViewById(R.id.segmentedTab);
        segmentedTab.setSelectedTabIndicatorColor(backgroundColor);
        segmentedTab.setBackgroundColor(backgroundColor);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(color, backgroundColor);

        String[] menuStrings = {getResources().getString(R.string.FRIENDS_title), getResources().getString(R.string.FRIENDS_ranking_title)};

        if(utils.getStringFromKeyInSetup("ShowFriendsRanking").equals("0")){
            segmentedContainer.setVisibility(View.GONE);
        }

        // Adds one empty tab per title, so the number of tabs matches the titles that setup
        // receives.
        for (int i = 0; i < menuStrings.length; i++) {
            TabLayout.Tab tab = segmentedTab.newTab();
            segmentedTab.addTab(tab);
        }

        segmentedTab.setTitleColor(colorStateList);
        segmentedTab.setTabSelectedColor(color);
        segmentedTab.setTabUnselectedColor(backgroundColor);
        List<String> array = Arrays.asList(menuStrings);
        segmentedTab.setup(array);
        segmentedTab.getTabAt(0);

        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_title));

        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 0 reloads friends through getFriends, which sends a new request only if
                // no friends response has arrived yet. Position 1 shows the ranking list as it
                // currently stands.
                int indexTab = tab.getPosition();
                /// Selected Tab
                switch(indexTab){
                    case 0:

                        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_title));

                        getFriends();

                        break;
                    case 1:

                        mainActivity.setToolbarTitle(getString(R.string.FRIENDS_ranking_title));

                        getRanking();

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after all views are wired, because it may call getFriends, which binds data to
        // friendList.
        checkFacebookLogin();
    }

    private void checkFacebookLogin(){

        // Reads the first User in the default Realm and scans its tokens. The loop does not stop
        // early, so if several tokens are of type Facebook, the last one wins.
        RelativeLayout emptyState = mView.findViewById(R.id.emptyView);
        LinearLayout content = mView.findViewById(R.id.content);

        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        List<AuthenticationToken> list = user.getAuthenticationTokens();
        for (int i = 0 ; i < list.size() ; i++){
            if(list.get(i).getTokenType().equalsIgnoreCase("Facebook")){
                userFacebookId = list.get(i).getmToken();
            }
        }
        realm.close();

        // With a Facebook id the friends list is shown and loaded. Without one, only the login
        // container is shown, and the content area is made visible so the login button appears
        // instead of the empty state.
        if (!userFacebookId.equals("")) {

            mainContainer.setVisibility(View.VISIBLE);
            facebookContainer.setVisibility(View.GONE);

            getFriends();
        }
        else {

            mainContainer.setVisibility(View.GONE);
            facebookContainer.setVisibility(View.VISIBLE);

            content.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        }
    }

    private void getFriends(){

        // In cached mode, the adapter is rebuilt from friends, or the empty state is shown with
        // the setup message NoFaceBookFriendMessage. If that setup text is empty, the string
        // resource is used instead.
        if(isFriends == true){

            RelativeLayout emptyState = mView.findViewById(R.id.emptyView);
            LinearLayout content = mView.findViewById(R.id.content);
            if(friends != null && friends.size() > 0){
                ///// Show Friends

                content.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);

                // The same adapter as getRanking, but with the flag set to false.
                FriendsAdapter adapter = new FriendsAdapter(getActivity(), friends, false, setupTextColor);
                friendList.setAdapter(adapter);
            }
            else {

                String message = utils.getStringFromKeyInSetup("NoFaceBookFriendMessage");
                if(message.equalsIgnoreCase("")){
                    message = getString(R.string.OTHERS_coupons_no_friends_available);
                }

                content.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
                TWRTextView noCoupons = mView.findViewById(R.id.noCoupons);
                noCoupons.setText(message);
            }

        }
        else {
            ///// Get Friends
            requestType = "LoyaltyApp_GetFriends";
            // The only request parameter is the session user's token. The response arrives in exec
            // under the GetFriends branch.
            ArrayList<Request> requestList = new ArrayList<>();
            ArrayList<String> parametersListForRequest = new ArrayList<>();
            parametersListForRequest.add(user.getmToken());

            Request request = new Request("LoyaltyApp_GetFriends", parametersListForRequest);
            requestList.add(request);

            asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
        }
    }

    private void getRanking(){

        // Shows ranking with the adapter flag set to true. Before the first friends response,
        // ranking is the empty list created with the field, so the list appears empty.
        FriendsAdapter adapter = new FriendsAdapter(getActivity(), ranking, true, setupTextColor);
        friendList.setAdapter(adapter);
    }

    private void loginInterface(LoginResult loginResult){

        AccessToken token = loginResult.getAccessToken();

        // If formatting fails, the expiration is sent as an empty string. The Z pattern letter
        // writes the zone as an offset such as +0100.
        String datetime = "";
        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            datetime = format.format(token.getExpires());
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        try {

            // The Facebook user id is stored under authToken and the access token under
            // confirmationToken. exec later reads authToken and tokenType back from this same
            // object.
            body.put("token", user.getmToken());
            body.put("authToken", token.getUserId());
            body.put("tokenType", "Facebook");
            body.put("confirmationToken", token.getToken());
            body.put("expiration", datetime);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        // The request has no URL parameters, and all data travels in the JSON body.
        requestType = "LoyaltyApp_CustomerAddToken";
        ArrayList<Request> requestList = new ArrayList<>();

        ArrayList<String> parametersListForRequest = new ArrayList<>();

        Request request = new Request("LoyaltyApp_CustomerAddToken", parametersListForRequest);
        request.setBody(body);

        requestList.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
    }

    @Override
    public void exec(Object flag) throws JSONException {

        // On error, the message falls back to the generic text when the description is empty. After
        // a failed token registration the view is rebuilt from whatever tokens are stored; a failed
        // friends request is not sent again.
        if (asyncTask.mError) {

            String message = asyncTask.errorDescription;
            if(message.equalsIgnoreCase("")) {
                message = getString(R.string.errorMainContent);
            }

            mainActivity.showError(getActivity(), message);

            if (!requestType.equalsIgnoreCase("LoyaltyApp_GetFriends")) checkFacebookLogin();
        }
        else {

            if(requestType.equalsIgnoreCase("LoyaltyApp_GetFriends")){

                // friends gets copies made with the Friend copy constructor, so adding the current
                // user and sorting ranking do not affect the friends list.
                friends = new ArrayList<>();
                ranking = (ArrayList<Friend>) asyncTask.finalValue;
                for(Friend friend : ranking){
                    friends.add(new Friend(friend));
                }

                JSONObject fInfo = new JSONObject();
                try {
                    fInfo.put("facebookid", userFacebookId);
                    fInfo.put("name", user.getName() + " " + user.getSurname());
                    // The user's points are the balance of the first program, or 0 if the user has
                    // no programs.
                    fInfo.put("points", user.getPrograms().size() > 0 ?  user.getPrograms().get(0).getPointsBalance() : 0);

                    Friend currentUser = new Friend(fInfo);
                    ranking.add(currentUser);

                    // Sorts in descending order of points: entries with 50 and 120 points plus the
                    // user with 80 give the order 120, 80, 50.
                    Collections.sort(ranking, new Comparator<Friend>() {
                        @Override
                        public int compare(final Friend r1, final Friend r2) {
                            return ComparisonChain.start().compare(r2.getPoints(), r1.getPoints()).result();
                        }
                    });

                    // Set before getFriends runs, so that call shows the lists just built instead
                    // of sending another request.
                    isFriends = true;

                    getFriends();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (requestType.equalsIgnoreCase("LoyaltyApp_CustomerAddToken")) {

                // Rebuilds the stored token from the values sent, not from the response, and adds
                // it to the user's tokens inside a Realm transaction.
                AuthenticationToken authToken = new AuthenticationToken();
                authToken.setmToken(body.getString("authToken"));
                authToken.setTokenType(body.getString("tokenType"));

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                user.getAuthenticationTokens().add(authToken);

                realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();

                // Updates the session copy of the user so later SessionManager.getUser calls see
                // the new token.
                SessionManager.setUser(user);

                // Set directly so that checkFacebookLogin takes the friends path regardless of
                // what it reads from Realm.
                userFacebookId = body.getString("authToken");

                checkFacebookLogin();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((TWRApplication)getActivity().getApplication()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
