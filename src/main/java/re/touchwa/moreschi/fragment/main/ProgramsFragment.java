/*
 * Shows the user's loyalty programs after refreshing their points. onCreate opens the default
 * Realm and reads the first stored User; onDestroy closes that Realm. onCreateView sets the row
 * click handler and sends a "LoyaltyApp_RefreshPoints" request with the user's token. On success
 * exec reads the User from Realm again, stores it in SessionManager and calls refreshView: exactly
 * one program opens FidelityPagerActivity at position 0 and finishes the host activity, while any
 * other count fills the list.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.FidelityPagerActivity;
import re.touchwa.moreschi.adapter.ProgramsAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class ProgramsFragment extends TWRMainFragment implements Closure {

    /**
     * Open from onCreate to onDestroy; user and its programs are read through it, so they must not
     * be used after it is closed.
     */
    Realm realm;
    User user;

    Context mContext;
    ListView programsListView;

    TWRAsyncTask asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        realm = Realm.getDefaultInstance();
        // A User has to be stored by now, because initRequest reads its token when the view is
        // created.
        user = realm.where(User.class).findFirst();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate.
        realm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_programs, container, false);

        programsListView = view.findViewById(R.id.programsList);
        programsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), FidelityPagerActivity.class);
                // The row position becomes the pager's starting page.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        // Points are refreshed each time the view is created.
        initRequest();

        return view;
    }

    private void initRequest() {

        ArrayList<Request> requests = new ArrayList<Request>();

        ArrayList<String> paramsPoint = new ArrayList<String>();
        paramsPoint.add(user.getmToken());

        Request requestPoint = new Request("LoyaltyApp_RefreshPoints", paramsPoint);
        requests.add(requestPoint);

        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    private void refreshView() {

        RealmList<Program> programsList = user.getPrograms();
        // One program skips the list: a size of 1 opens its pager directly, while 0 or 2 and more
        // fill the list.
        if (programsList.size() == 1) {

            Intent intent = new Intent(getActivity(), FidelityPagerActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
            // The host activity is finished, so going back does not return to a one-item list.
            getActivity().finish();

        } else {

            // Row text color comes from the setup entry with the code "textColor".
            int textColor = utils.getParsedColorByCode("textColor");
            ProgramsAdapter adapter = new ProgramsAdapter(mContext, programsList, textColor);
            programsListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void exec(Object object) throws JSONException {

        if (asyncTask.mError) {

            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.general_error));

        } else {

            // The User is read again after a successful request, and this fresh object is what
            // SessionManager and refreshView use.
            user = realm.where(User.class).findFirst();
            SessionManager.setUser(user);

            refreshView();
        }
    }
}
