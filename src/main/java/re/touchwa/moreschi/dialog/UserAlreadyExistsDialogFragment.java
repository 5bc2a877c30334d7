/*
 * Shows a dialog that cannot be cancelled by back or outside taps and collects a name, a surname
 * and one identifying value, then asks the host AccessFragment whether that customer already
 * exists. Setup flags decide which kinds of value (email, phone, card code, date of birth) are
 * offered as tabs. Picking a tab resets the single shared input field and sets its hint, input
 * type and, for date of birth, a date picker. Verify builds a JSON body whose key is worked out
 * from the field's current hint. setmContext, setParentActivity and setParentFragment must be
 * called before the dialog is shown, because onCreateDialog and the listeners use them directly.
 */
package re.touchwa.moreschi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.rey.material.app.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.AccessActivity;
import re.touchwa.moreschi.activity.main.FidelityCardScanActivity;
import re.touchwa.moreschi.customclass.TWRSegmentedTab;
import re.touchwa.moreschi.fragment.AccessFragment;
import re.touchwa.moreschi.util.Utils;

public class UserAlreadyExistsDialogFragment extends DialogFragment {

    /**
     * Context used for Utils and string lookups. It is only set through setmContext and is not
     * kept across a restore.
     */
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;

    Utils utils;
    private LinearLayout segmentedTabContainer;
    private TWRSegmentedTab segmentedTab;

    Dialog dialog;
    /**
     * Date of birth in yyyy-MM-dd form, written by the picker's positive action and sent as
     * DateOfBirth. It stays null until a date is confirmed, and changing tabs does not reset it.
     */
    String dateFormatted;

    /**
     * Static so that the static hideKeyboard and setBarCodeFromScan can reach it. It is only
     * assigned in onCreateDialog, so it refers to the field of the most recently created dialog.
     */
    static EditText labelCustom;

    public void setmContext(Context context) {
        this.mContext = context;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(AccessFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * When the framework rebuilds it (after a rotation or a process restore), the setters have not
     * been called, so it is removed instead of shown again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs setmContext to have been called. Every setup flag and colour below is read through
        // this Utils instance.
        utils = Utils.getInstance(mContext);
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_already_exists);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        int backgroundColor = utils.getParsedColorByCode("background");
        int redAlertColor = utils.getParsedColorByCode("redAlert");
        int redDarkAlertColor = utils.getParsedColorByCode("redSegmentedcontrol");

        //DIMENSIONI
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is the screen width minus a fixed 140 px. For example, a 1080 px wide screen
        // gives a 940 px dialog, and the height follows the content.
        int dialogWidth = displayMetrics.widthPixels - 140;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copying the current attributes first keeps the window's other settings, so only width,
        // height and margins change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);

        TextView verifyButton = dialog.findViewById(R.id.verifyButton);
        TextView closeButton = dialog.findViewById(R.id.closeButton);

        TextView labelChooseType = dialog.findViewById(R.id.labelChooseType);
        labelCustom = dialog.findViewById(R.id.labelCustom);
        segmentedTab = dialog.findViewById(R.id.segmentedTab);
        segmentedTabContainer = dialog.findViewById(R.id.segmentedTabContainer);
        // Declared final so the tab listener below can show or hide it for the card tab.
        final ImageButton scanButton = dialog.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the card scan screen from parentActivity, so setParentActivity must have
                // been called.
                Intent intent = new Intent(parentActivity, FidelityCardScanActivity.class);
                parentActivity.startActivity(intent);
            }
        });

        // The empty state set matches any state, so it must come after the selected entry. Both
        // entries are white, so tab titles stay white whether or not they are selected.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {}, // default
        };
        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE
        };
        ColorStateList titleColor = new ColorStateList(states, colors);

        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        verifyButton.setTextColor(utils.getParsedColorByCode("background"));
        labelChooseType.setTextColor(redAlertColor);
        segmentedTab.setTitleColor(titleColor);
        segmentedTab.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        segmentedTab.setTabSelectedColor(redDarkAlertColor);
        segmentedTab.setTabUnselectedColor(redAlertColor);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));


        // Each setup flag equal to "1" (case-insensitive) adds one tab label in a fixed order:
        // email, phone, card, date of birth. For example, if only the mail and card flags are "1",
        // the list is [email, card] and email is the first tab.
        final List<String> menuItemList = new ArrayList<>();
        String checkByEmail = utils.getStringFromKeyInSetup("CheckExistingByMail");
        if (checkByEmail.equalsIgnoreCase("1")) {
            menuItemList.add(getResources().getString(R.string.RECOVERY_email));
        }
        String checkByPhone = utils.getStringFromKeyInSetup("CheckExistingByPhone");
        if (checkByPhone.equalsIgnoreCase("1")) {
            menuItemList.add(getResources().getString(R.string.RECOVERY_phone));
        }
        String checkByCardCode = utils.getStringFromKeyInSetup("CheckExistingByCardCode");
        if (checkByCardCode.equalsIgnoreCase("1")) {
            menuItemList.add(getResources().getString(R.string.RECOVERY_card));
        }
        String checkByDateOfBirth = utils.getStringFromKeyInSetup("CheckExistingByDateOfBirth");
        if(checkByDateOfBirth.equalsIgnoreCase("1")) {
            menuItemList.add(getResources().getString(R.string.RECOVERY_dob));
        }
        // With a single option there is nothing to choose, so the selector is hidden. The one tab
        // still configures the field through the listener call below.
        if (menuItemList.size() == 1) {
            segmentedTabContainer.setVisibility(View.GONE);
        }
        // The tag holds the label string; the tab listener compares it with the same resource
        // strings to tell the kinds apart.
        for (String item : menuItemList) {
            TabLayout.Tab tab = this.segmentedTab.newTab();
            tab.setTag(item);
            segmentedTab.addTab(tab);
        }
        segmentedTab.setup(menuItemList);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling back into the parent fragment.
                dialog.dismiss();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name and surname fields are looked up again on each click, and no message is
                // shown when one is empty. If any of the three fields is empty, the click does
                // nothing.
                EditText labelName = dialog.findViewById(R.id.labelName);
                EditText labelSurname = dialog.findViewById(R.id.labelSurname);
                if(TextUtils.isEmpty(labelName.getText()) || TextUtils.isEmpty(labelSurname.getText()) || TextUtils.isEmpty(labelCustom.getText())) {
                    return;
                }

                // The body goes to the parent fragment, and the dialog is left open; it is not
                // dismissed here.
                JSONObject jsonObject = createBodyRequest();
                parentFragment.checkExistingCustomer(jsonObject);
            }
        });

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing the text and any previous click listener keeps a value or date picker
                // from one kind from carrying over into another.
                labelCustom.setText("");
                labelCustom.setOnClickListener(null);
                hideKeyboard();
                // Tabs added above always carry a tag, so this only stops on tabs created
                // elsewhere.
                if(tab.getTag() == null) {
                    return;
                }
                // The tag was built from the same string resources, so equals matches the label of
                // the tab that was picked.
                if(tab.getTag().equals(getResources().getString(R.string.RECOVERY_card))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_card_number));
                    labelCustom.setInputType(InputType.TYPE_CLASS_NUMBER);
                    scanButton.setVisibility(View.VISIBLE);
                }
                else if(tab.getTag().equals(getResources().getString(R.string.RECOVERY_phone))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_number));
                    labelCustom.setInputType(InputType.TYPE_CLASS_PHONE);
                    scanButton.setVisibility(View.GONE);
                }
                else if(tab.getTag().equals(getResources().getString(R.string.RECOVERY_email))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_email));
                    labelCustom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    scanButton.setVisibility(View.GONE);
                }
                else if(tab.getTag().equals(getResources().getString(R.string.RECOVERY_dob))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_dob));
                    // TYPE_NULL keeps the keyboard from editing the field; for this kind the value
                    // can only come from the date picker set just below.
                    labelCustom.setInputType(InputType.TYPE_NULL);
                    scanButton.setVisibility(View.GONE);

                    // the date of birth is chosen through a picker instead of the keyboard
                    labelCustom.setOnClickListener(new OpenDatePicker(parentActivity));
                }
                else {
                    labelCustom.setText("");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // The listener is attached only after all tabs exist, so adding tabs does not trigger it.
        segmentedTab.addOnTabSelectedListener(tabListener);
        // The first tab was selected while the tabs were added, before the listener was attached,
        // so the listener is run for it here.
        tabListener.onTabSelected(segmentedTab.getTabAt(0));

        return dialog;
    }

    /**
     * Toggles the soft keyboard when the input method manager reports it is active. It uses the
     * static field's context because the method is static.
     */
    private static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) labelCustom.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The kind of value is recovered from the field's hint, compared case-insensitively with the
     * same strings the tab listener set. For example, the phone tab sets the RECOVERY_number hint,
     * which gives {Name, Surname, key: MobileNumber, MobileNumber: field text}. A hint matching
     * none of them falls back to CardCode. For date of birth, the value sent is dateFormatted
     * (yyyy-MM-dd), not the dd/MM/yyyy text shown. A put failure is logged, and the object filled
     * so far is returned.
     */
    private JSONObject createBodyRequest() {
        JSONObject jsonObject = new JSONObject();
        EditText labelName = dialog.findViewById(R.id.labelName);
        EditText labelSurname = dialog.findViewById(R.id.labelSurname);

        try {
            jsonObject.put("Name", labelName.getText().toString());
            jsonObject.put("Surname", labelSurname.getText().toString());
            if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_dob))) {
                jsonObject.put("key", "DateOfBirth");
                jsonObject.put("DateOfBirth", dateFormatted);
            }
            else {
                String key = "CardCode";
                if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_card_number))) {
                    key = "CardCode";
                }
                else if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_number))) {
                    key = "MobileNumber";
                }
                else if(labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_email))) {
                    key = "eMailAddress";
                }
                jsonObject.put("key", key);
                jsonObject.put(key, labelCustom.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Writes straight into the field of the most recently created dialog. It does not switch tabs
     * or change the hint.
     */
    public static void setBarCodeFromScan(String scanResult) {
        labelCustom.setText(scanResult);
    }

    /**
     * Click listener for the date-of-birth field. It opens a material date picker that starts on
     * the date already shown in the field, or on today.
     */
    private class OpenDatePicker implements View.OnClickListener {
        Activity mActivity;

        public OpenDatePicker(Activity context) {
            mActivity = context;
        }

        @Override
        public void onClick(View v) {
            long initialDate;
            int mYear, mMonth, mDay;
            // Today's year, month and day are read before the calendar may be moved, so they stay
            // the upper end of the allowed range.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            initialDate = c.getTimeInMillis();

            String dob = labelCustom.getText().toString();

            // The shown text is parsed back as dd/MM/yyyy. If parsing fails, the picker starts on
            // today because the calendar is left unchanged.
            if (!dob.equalsIgnoreCase("")) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date dateDOB;
                try {
                    dateDOB = formatter.parse(dob);
                    c.setTime(dateDOB);
                    initialDate = c.getTimeInMillis();
                } catch (Exception ignored) {
                }
            }

            // The range runs from 1900 up to today's day, month and year taken above. The positive
            // action writes two forms of the chosen date: dd/MM/yyyy for the field and yyyy-MM-dd
            // for dateFormatted. Each form first tries getFormattedDate, then formats getDate, and
            // falls back to the current date if both throw.
            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(R.style.CalendarLight) {
                @Override
                public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                    String dateResult;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        dateResult = dialog.getFormattedDate(sdf);
                    } catch (Exception  e) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        try {
                            dateResult = sdf.format(dialog.getDate());
                        } catch (Exception ex) {
                            dateResult = sdf.format(new Date());
                        }
                    }

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        dateFormatted = dialog.getFormattedDate(sdf);
                    } catch (Exception e) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            dateFormatted = sdf.format(dialog.getDate());
                        } catch (Exception ex) {
                            dateFormatted = sdf.format(new Date());
                        }
                    }

                    // The text set here is what the next opening of the picker parses back as its
                    // start date.
                    labelCustom.setText(dateResult);
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            }.dateRange(1, 1, 1900, mDay, mMonth, mYear).date(initialDate);

            builder.positiveAction(mContext.getString(R.string.ok_button_text))
                    .negativeAction(mContext.getString(R.string.abort));

            com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
            // The picker is shown through the support fragment manager, so mActivity must be an
            // AccessActivity; any other activity makes the cast throw ClassCastException.
            fragment.show(((AccessActivity) mActivity).getSupportFragmentManager(), null);
        }
    }
}
