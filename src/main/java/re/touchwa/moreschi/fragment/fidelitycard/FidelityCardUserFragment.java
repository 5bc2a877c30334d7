/*
 * Shows one loyalty program's points balance, next-benefit message and progress bar for the
 * session user. The program is chosen by the "position" argument. onViewCreated runs onPrepareData
 * to load the user and then bindView, which rebuilds the program list and fills the views.
 * bindView sits in a finally block, so it is attempted even when loading fails; any exception
 * there is printed.
 */
package re.touchwa.moreschi.fragment.fidelitycard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;

public class FidelityCardUserFragment extends TWRMainFragment {

    Context mContext;
    Handler handler;
    User user;
    ArrayList<Program> programs = new ArrayList<>();

    Realm realm;

    /**
     * Stays 0 unless setArguments supplies a value; Bundle.getInt also returns 0 for a missing
     * key.
     */
    int position = 0;

    public FidelityCardUserFragment() {

    }

    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utils.initJSONSetup();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Assumes args is non-null.
        position = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fidelity_card_user, container, false);
        rootView = view;
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onPrepareData();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bindView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindView(View view) {
        // onPrepareData already added the user's programs, so clearing first keeps the list free
        // of duplicate entries.
        programs.clear();
        programs.addAll(user.getPrograms());
        Program program = Program.getProgramFromList(programs, position);

        TextView saldoPunti,pointsBalance,nextBenefitMessage;

        saldoPunti = view.findViewById(R.id.saldoPunti);
        pointsBalance = view.findViewById(R.id.pointsBalance);
        nextBenefitMessage = view.findViewById(R.id.nextBenefitMessage);

        ProgressView progressView = view.findViewById(R.id.progressView);

        saldoPunti.setTextColor(setupTextColor);
        pointsBalance.setTextColor(setupTextColor);
        nextBenefitMessage.setTextColor(setupTextColor);

        // Without a matching program, the labels keep their layout text and the bar is started at
        // zero.
        if(program==null) {
            progressView.setProgress(0);
            progressView.start();
            return;
        }

        pointsBalance.setText(String.valueOf(program.getPointsBalance()));
        nextBenefitMessage.setText(program.getNextBenefitMessage());

        // The percentage arrives as a string, for example "45", which gives 45 / 100 = 0.45
        // progress. A non-numeric value throws here, after the texts are set, and onViewCreated
        // catches it.
        float oldPerc = Float.parseFloat(program.getNextBenefitPerc());

        float perc = oldPerc/100;
        progressView.setProgress(perc);
        progressView.start();
        return;
    }


    private void onPrepareData(){
        realm = TWRApplication.realm;
        user = SessionManager.getUser();
        // Fills programs from the freshly loaded user; bindView rebuilds the same list from that
        // user.
        programs.addAll(user.getPrograms());
    }
}
