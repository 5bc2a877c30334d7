/*
 * Shows the loyalty card screen for one program, chosen by programPosition from the "position"
 * argument. onCreate opens a Realm instance that stays open until onDestroy and loads the first
 * stored User from it. onCreateView builds the card pager and the card button, which shows the
 * card code dialog or a no-card snackbar. When online, onViewCreated sends an account statement
 * request and a benefits request for the chosen program, with this fragment as the Closure. exec
 * shows any error, reloads the user from Realm, rebuilds the pager and sets the benefits badge.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.nispok.snackbar.Snackbar;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.BenefitsActivity;
import re.touchwa.moreschi.activity.main.FidelityPagerActivity;
import re.touchwa.moreschi.adapter.FidelityCardPagerAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.customclass.TWRBadgeView;
import re.touchwa.moreschi.dialog.UserCardCodeDialog;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Benefit;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class FidelityCardFragment extends TWRMainFragment implements View.OnClickListener, Closure {

    Context mContext;
    TWRBadgeView badgeView;
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    Handler handler;
    TWRAsyncTask asyncTask;
    Realm realm;
    User user;
    /**
     * Handed to UserCardCodeDialog as its parent fragment.
     */
    FidelityCardFragment mInstance;
    Toolbar toolbar;

    /**
     * Selects the program from the user's list. It is 0 unless setArguments supplies "position",
     * and it is passed on to BenefitsActivity.
     */
    public int programPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        utils.initJSONSetup();
        mInstance = this;

        ((TWRMainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_fidelity_card));

        // The user is read from this open instance, which is closed only in onDestroy.
        realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();

        // Retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must not be null. A missing "position" key gives 0.
        programPosition = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fidelity_card, container, false);
        // A retained instance takes the new activity after a configuration change.
        mContext = getActivity();
        CardView cardButton = view.findViewById(R.id.cardButton);

        ImageView tekioLogo = view.findViewById(R.id.tekioLogo);
        setImageFromCacheOrLoad(tekioLogo, utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_LoyaltyCardImage), getActivity()));

        bindView(view);

        // pulsanti click
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty card code shows a snackbar that uses the no-card text for both of its
                // arguments, instead of opening the dialog.
                if (user.getCardCode().equalsIgnoreCase("")) {
                    Snackbar snackbar = utils.createSnackbar(mContext,
                            getResources().getString(R.string.ALERT_no_card),
                            getResources().getString(R.string.ALERT_no_card), false);
                    snackbar.show(getActivity());
                } else {
                    showCardCode();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TWRMainActivity) getActivity()).setToolbarTitle(getString(R.string.TAB_fidelity_card));
        ((TWRMainActivity) getActivity()).setToolbarBackButton();

        // Offline, no request is sent, so exec never runs and the pager and badge keep what
        // bindView set.
        if (Utils.checkConnection(getActivity(), false)) {
            sendObservation("Points", "Points");
            ArrayList<Request> requests = new ArrayList<>();

            ArrayList<Program> programs = new ArrayList<>();

            programs.addAll(user.getPrograms());
            // Picks the program at programPosition; its code goes into both requests and into the
            // toolbar title.
            Program program = Program.getProgramFromList(programs, programPosition);
            ((TWRMainActivity) getActivity()).setToolbarTitle(program.getmProgramCode());

            ArrayList<String> paramsAccountStatement = new ArrayList<>();

            paramsAccountStatement.add(user.getmToken());
            // The statement's two dates come from dateFromNowByMonth with offsets 6 and 0, both
            // formatted as yyyy-MM-dd.
            paramsAccountStatement.add(utils.dateFromNowByMonth(6, "yyyy-MM-dd"));
            paramsAccountStatement.add(utils.dateFromNowByMonth(0, "yyyy-MM-dd"));
            paramsAccountStatement.add(program.getmProgramCode());
            requests.add(new Request("LoyaltyApp_GetAccountStatement", paramsAccountStatement));

            ArrayList<String> paramsBenefits = new ArrayList<>();

            paramsBenefits.add(user.getmToken());
            paramsBenefits.add(program.getmProgramCode());
            requests.add(new Request("LoyaltyApp_GetBenefits", paramsBenefits));

            asyncTask = new TWRAsyncTask(getActivity(), requests, this);
        }
    }

    private void bindView(View view) {
        // Uses the setup color with code "background", falling back to the window background
        // color. It is applied to the benefits button text and the badge background.
        int background = utils.getParsedColorByCode("background", getResources().getColor(R.color.colorWindowBackground));

        TextView benefitsButton = view.findViewById(R.id.benefitsButton);

        viewPager = view.findViewById(R.id.viewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);
        badgeView = view.findViewById(R.id.badgeView);

        FidelityCardPagerAdapter adapter = new FidelityCardPagerAdapter(getChildFragmentManager(), mContext, this);

        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        // Setting the offscreen limit to the page count keeps every card page alive, not just the
        // neighbours of the current one.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        benefitsButton.setOnClickListener(this);

        benefitsButton.setTextColor(background);
        badgeView.setBadgeBackgroundColor(background);
    }

    /**
     * Builds a new adapter so the pages are created again from the newly loaded data.
     */
    private void refreshView() {
        FidelityCardPagerAdapter adapter = new FidelityCardPagerAdapter(getChildFragmentManager(), mContext, this);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // update badge
        ArrayList<Benefit> benefits = (ArrayList<Benefit>) asyncTask.finalValue;
        if (benefits.size() > 0) {
            badgeView.setBadgeText(String.valueOf(benefits.size()));
        }

    }

    private void showCardCode() {
        UserCardCodeDialog dialog = new UserCardCodeDialog();
        dialog.setmContext(mContext);
        dialog.setParentActivity(getActivity());
        dialog.setParentFragment(mInstance);
        dialog.setUser(user);

        dialog.show(getChildFragmentManager(), "CARD");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.benefitsButton:
                if (Utils.checkConnection(getActivity())) {
                    Intent intent = new Intent(getActivity(), BenefitsActivity.class);
                    // Passes the current program position so the benefits screen opens the same
                    // program.
                    intent.putExtra("programPosition", programPosition);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs after the requests finish. On error, errorDescription is preferred over the generic
     * message and shown in a long snackbar. Whether or not there was an error, the user is
     * reloaded and the view refreshed.
     */
    @Override
    public void exec(Object object) {
        if (asyncTask.mError) {
            String message = getString(R.string.general_error);
            if (asyncTask.errorDescription != null) {
                message = asyncTask.errorDescription;
            }

            Snackbar snackbar = utils.createSnackbar(mContext,
                    message,
                    message, false);
            snackbar.duration(Snackbar.SnackbarDuration.LENGTH_LONG);
            snackbar.show(getActivity());
        }

        // refresh interface
        user = realm.where(User.class).findFirst();
        SessionManager.setUser(user);
        refreshView();
    }
}
