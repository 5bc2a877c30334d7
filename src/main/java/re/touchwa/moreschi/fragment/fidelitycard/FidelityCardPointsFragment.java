/*
 * Lists the session user's point statements, showing a placeholder view when there are none.
 * onCreate loads the setup, which provides setupTextColor, and the user. onCreateView then binds
 * the list through StatementsListAdapter. Any exception while binding is printed and leaves the
 * view only partly bound.
 */
package re.touchwa.moreschi.fragment.fidelitycard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.adapter.StatementsListAdapter;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;

public class FidelityCardPointsFragment extends TWRMainFragment {
    ListView listView;
    Context mContext;
    StatementsListAdapter adapter;

    Realm realm;
    User user;

    public FidelityCardPointsFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        utils.initJSONSetup();
        realm = TWRApplication.realm;
        // If this returns null, bindView throws at user.getStatements, and onCreateView catches
        // the exception.
        user = SessionManager.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fidelity_card_points, container, false);
        try{
            bindView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void bindView(View view){
        listView = view.findViewById(R.id.listView);
        TextView viewTitle = view.findViewById(R.id.viewTitle);
        // setupTextColor comes from the base class and relies on initJSONSetup having run in
        // onCreate.
        viewTitle.setTextColor(setupTextColor);

        View emptyView = view.findViewById(R.id.emptyView);
        // ListView shows emptyView instead of the list whenever the adapter reports zero items.
        listView.setEmptyView(emptyView);

        adapter = new StatementsListAdapter(mContext, user.getStatements(), setupTextColor);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
