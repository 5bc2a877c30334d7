/*
 * Shows a single MainPage (a logo, a title and an HTML body) passed in through the fragment
 * arguments. The page is captured when the arguments are set, saved into the instance state, and
 * read back in onCreateView when the fragment is recreated. If no page is available there, the
 * host activity is finished.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.util.Router;
import re.touchwa.moreschi.util.Utils;

public class MainPageFragment extends TWRMainFragment {

    Context mContext;
    Utils utils;

    MainPage mainPage = null;

    @Override
    public void setArguments(Bundle arguments){
        super.setArguments(arguments);

        // Reads the page as soon as the arguments are attached, so it is ready before
        // onCreateView.
        mainPage = (MainPage) arguments.getSerializable("MainPage");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("MainPage", mainPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        utils = Utils.getInstance(getContext());
        utils.initJSONSetup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);

        // After recreation, the saved copy replaces whatever was captured from the arguments.
        if(savedInstanceState != null && savedInstanceState.containsKey("MainPage")) {
            mainPage = (MainPage) savedInstanceState.getSerializable("MainPage");
        }

        if(mainPage == null) {
            getActivity().finish();
            return view;
        }

        ImageView logo = view.findViewById(R.id.tekioLogo);
        TextView titleTextView = view.findViewById(R.id.pageTitle);
        TWRWebView webDescription = view.findViewById(R.id.twrWebView);

        titleTextView.setTextColor(this.setupTextColor);
        // Uses the page's own image through the Router URL if it has one, and otherwise uses the
        // setup attachment for the login logo.
        if(!mainPage.getImageUrl().equalsIgnoreCase("")) {

            setImageFromCacheOrLoad(logo, Router.getInstance(mContext).getImageUrl(mainPage.getImageUrl()));
        }
        else {
            setImageFromCacheOrLoad(logo, utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity()));
        }

        titleTextView.setText(mainPage.getTitle());

        // Loads the HTML with no base URL. The transparent background lets the fragment's
        // background show through.
        webDescription.loadDataWithBaseURL(null, mainPage.getText(), "text/html; charset=UTF-8", "ISO-8859-1", null);
        webDescription.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }
}
