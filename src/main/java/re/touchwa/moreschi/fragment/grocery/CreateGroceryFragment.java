/*
 * Runs a screen that creates a new grocery list or edits an existing one, collecting a list name
 * and the email addresses it is shared with. setArguments picks the mode ("new" or "edit") and,
 * when editing, parses the grocery JSON; onViewCreated then either shows the session user as owner
 * or prefills the fields through compileGrocery. Each added address becomes a row in
 * contentContainer and an entry in emails, which blocks duplicates. Submit builds a JSON body and
 * creates a TWRAsyncTask with this fragment as callback; exec receives the outcome and
 * handleResponse passes it back through setResult before finishing the activity.
 */
package re.touchwa.moreschi.fragment.grocery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Button;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Grocery;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

public class CreateGroceryFragment extends TWRMainFragment implements Closure
{
    private Utils utils;
    private TWRMainActivity mainActivity;
    private User user;
    private Context mContext;
    private View mView;

    LinearLayout contentContainer;
    EditText listName;
    TextView createdBy;
    EditText shareEditText;
    ImageView addShare;

    private String type = "new";
    private Grocery grocery;
    private JSONObject body;

    /**
     * Addresses already in use, compared case-insensitively by isUniqueEmail; in edit mode it also
     * holds the owner, and rows remove their entry when deleted.
     */
    JSONArray emails = new JSONArray();

    private TWRAsyncTask asyncTask;
    /**
     * Kept so the anonymous click listener can hand this fragment to TWRAsyncTask as the Closure
     * callback, since inside the listener "this" is the listener.
     */
    private CreateGroceryFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        user = SessionManager.getUser();
        utils = Utils.getInstance(mContext);
        fragment = this;
    }

    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
        // Read here so type and grocery are set before onViewCreated branches on them.
        type = args.getString("type");
        if(type.equalsIgnoreCase("edit"))
        {
            try {
                // If the JSON cannot be parsed, grocery stays null.
                grocery = new Grocery(new JSONObject(args.getString("grocery")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_grocery_create, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mainActivity = (TWRMainActivity) getActivity();
        contentContainer = view.findViewById(R.id.contentContainer);
        listName = view.findViewById(R.id.listName);
        createdBy = view.findViewById(R.id.createdBy);
        shareEditText = view.findViewById(R.id.shareEditText);
        addShare = view.findViewById(R.id.addShare);
        addShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String email = shareEditText.getText().toString();
                addField(email);
                // The input is cleared whether or not addField accepted the address.
                shareEditText.setText("");
            }
        });
        if(type.equalsIgnoreCase("new"))
            createdBy.setText(SessionManager.getUser().getEmailAddress());
        if(type.equalsIgnoreCase("edit"))
            compileGrocery();

        Button submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Kept in a field because handleResponse later reads the name and address list
                // from it.
                body = new JSONObject();
                String name = listName.getText().toString();
                if(name.isEmpty())
                {
                    MaterialDialog.Builder builder = utils.createMaterialDialogNoTitle(getActivity(),getString(R.string.GROCERY_ERROR_no_name_list),getString(R.string.ok_button_text));
                    builder.show();
                }
                else
                {
                    try
                    {
                        // A new list is tied to the user's token, while an update identifies the
                        // list by the grocery id under "token".
                        body.put("description",name);
                        if(type.equalsIgnoreCase("new"))
                            body.put("customerToken",user.getmToken());
                        else
                            body.put("token",grocery.id);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(createdBy.getText());
                        for(int i=0;i<contentContainer.getChildCount();i++)
                        {
                            View v1 = contentContainer.getChildAt(i);
                            View emailTextView = v1.findViewById(R.id.emailTextView);
                            // The text is read from each row's EditText, so it is the row's
                            // current text that is sent.
                            jsonArray.put(((EditText)emailTextView).getText().toString());
                        }
                        body.put("emailaddress",jsonArray);
                        ArrayList<Request> requests = new ArrayList<>();
                        // No parameters are passed; only the API name chooses create or update.
                        ArrayList<String> params = new ArrayList<>();
                        String api;
                        if(type.equalsIgnoreCase("new"))
                            api = "LoyaltyApp_NewGroceryList";
                        else
                            api = "LoyaltyApp_UpdateGroceryList";
                        Request request = new Request(api,params);
                        request.setBody(body);
                        requests.add(request);
                        // Completion is delivered to exec on this fragment.
                        asyncTask = new TWRAsyncTask(getActivity(),requests,fragment);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private void addField(final String email)
    {
        // Invalid or duplicate addresses are dropped with no message.
        if(isValidEmail(email))
        {
            if(isUniqueEmail(email))
            {
                final View view = LayoutInflater.from(mContext).inflate(R.layout.inflate_grocery_share_email,contentContainer,false);
                final EditText emailTextView = view.findViewById(R.id.emailTextView);
                emailTextView.setText(email);
                emails.put(email);
                ImageButton deleteEmail = view.findViewById(R.id.deleteEmail);
                deleteEmail.setColorFilter(getResources().getColor(R.color.colorPrimary));
                deleteEmail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rebuilds emails without the deleted address, matching
                        // case-insensitively: [a, B, c] with b deleted becomes [a, c]; the row is
                        // then removed from the container.
                        JSONArray jsonArray = new JSONArray();
                        for(int i=0; i<emails.length(); i++)
                        {
                            if(!emails.optString(i).equalsIgnoreCase(email))
                                jsonArray.put(emails.optString(i));
                        }
                        emails = jsonArray;
                        contentContainer.removeView(view);
                    }
                });
                // The container is shown once the first row is added.
                if(contentContainer.getVisibility() == View.GONE)
                    contentContainer.setVisibility(View.VISIBLE);
                contentContainer.addView(view);
            }
        }
    }
    public final boolean isValidEmail(CharSequence target)
    {
        // Empty or null input is rejected before the pattern is tried.
        if (TextUtils.isEmpty(target))
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    private boolean isUniqueEmail(String target)
    {
        for(int i=0; i<emails.length(); i++)
        {
            try
            {
                String email = emails.getString(i);
                if(email.equalsIgnoreCase(target))
                    return false;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * Needs grocery parsed and the views bound, which is why onViewCreated calls it only after
     * findViewById.
     */
    private void compileGrocery()
    {
        listName.setText(grocery.name);
        for(int i=0; i<grocery.customers.length(); i++)
        {
            try
            {
                // the first customer is the list owner
                if(i == 0)
                {
                    createdBy.setText(grocery.customers.getString(i));
                    // The owner goes straight into emails so it cannot be added again as a share
                    // row, but gets no deletable row.
                    emails.put(grocery.customers.getString(i));
                }
                else
                {
                    String email = grocery.customers.getString(i);
                    // Later customers pass through addField, so invalid or repeated stored
                    // addresses are not shown.
                    addField(email);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    private void handleResponse(JSONObject response)
    {
        // A response with no status counts as success; any other status leaves the screen open.
        if(response.optString("status","success").equalsIgnoreCase("success"))
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("groceryName",body.optString("description"));
            // Returns the list as sent in the request, not as stored by the server.
            resultIntent.putExtra("groceryCustomers",body.optJSONArray("emailaddress").toString());
            // A new list returns the server's token (empty string if absent), while an edit only
            // asks the caller to reload.
            if(type.equalsIgnoreCase("new"))
                resultIntent.putExtra("groceryToken", response.optString("token",""));
            else
                resultIntent.putExtra("setReload","true");
            // Result code 201 marks a created list and 202 an updated one.
            getActivity().setResult(type.equalsIgnoreCase("new")?201:202,resultIntent);
            getActivity().finish();
        }
    }
    @Override
    public void exec(Object object) throws JSONException
    {
        // The outcome is read from the asyncTask field, not from the object argument; on error
        // only a message is shown and the screen stays.
        if(asyncTask.mError)
            mainActivity.showError(getActivity(),asyncTask.errorDescription);
        else
        {
            final JSONObject response = (JSONObject) asyncTask.finalValue;
            handleResponse(response);
        }
    }
}
