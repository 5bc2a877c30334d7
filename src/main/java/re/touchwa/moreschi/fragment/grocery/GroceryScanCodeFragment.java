package re.touchwa.moreschi.fragment.grocery;

import android.content.Intent;

import re.touchwa.moreschi.fragment.main.BarcodeScanFragment;

/**
 * Scanner of the grocery list: the code read or typed goes back to the screen that asked for it,
 * as result 204 with the extra "code", and the scanner closes.
 */
public class GroceryScanCodeFragment extends BarcodeScanFragment {

    @Override
    protected void onCodeScanned(String code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        getActivity().setResult(204, data);
        getActivity().finish();
    }
}
