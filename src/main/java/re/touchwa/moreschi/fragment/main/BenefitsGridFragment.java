package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.extra.LaunchWebView;
import re.touchwa.moreschi.activity.main.BenefitDetailActivity;
import re.touchwa.moreschi.adapter.BenefitsGridAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Benefit;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;

/**
 * Grid of the benefits of the program at "programPosition" among the stored user's programs. Each
 * cell tells whether the balance is enough for it; tapping one opens its web page or its detail.
 */
public class BenefitsGridFragment extends TWRMainFragment implements Closure {

    Context mContext;
    TWRAsyncTask asyncTask;
    GridView benefitsGrid;
    TextView noBenefits;
    User user;
    Program program;

    int programPosition = 0;

    /**
     * A missing "programPosition" gives 0, the first program.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        programPosition = args.getInt("programPosition");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The first stored User is used; its token is sent and its program decides the grid texts.
        Realm realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();
        ArrayList<Program> programs = new ArrayList<>();
        programs.addAll(user.getPrograms());
        program = Program.getProgramFromList(programs, programPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefits_grid, container, false);

        benefitsGrid = view.findViewById(R.id.benefitsGrid);
        noBenefits = view.findViewById(R.id.noBenefits);
        noBenefits.setTextColor(setupTextColor);

        benefitsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A benefit with a web address opens it (LaunchWebView opens it and closes again);
                // one without opens its detail.
                Benefit benefit = (Benefit) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putSerializable("benefit", benefit);
                Intent intent = new Intent(getActivity(), benefit.getWebUrl().isEmpty() ? BenefitDetailActivity.class : LaunchWebView.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parameters are positional: the user's token, then the program code.
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsBenefits = new ArrayList<>();
        paramsBenefits.add(user.getmToken());
        paramsBenefits.add(program.getmProgramCode());
        requests.add(new Request("LoyaltyApp_GetBenefits", paramsBenefits));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {
        if (asyncTask.mError) {
            String message = getString(R.string.general_error);
            if (asyncTask.errorDescription != null) {
                message = asyncTask.errorDescription;
            }
            ((TWRMainActivity) getActivity()).showError(getActivity(), message);
            return;
        }

        List<Benefit> benefits = (List<Benefit>) asyncTask.finalValue;
        benefitsGrid.setAdapter(new BenefitsGridAdapter(mContext, benefits, program));
        noBenefits.setVisibility(benefits.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
