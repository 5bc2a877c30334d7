package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

/**
 * Barcode scanner. The scanner view (zxing-android-embedded) shows the camera and reads one code at
 * a time; the code can also be typed in the field and sent with the button. Both lead to
 * onCodeScanned: a host implementing Callbacks receives the code, otherwise the code is sent to
 * LoyaltyApp_Scanbarcode and the page returned is shown below the field.
 */
public class BarcodeScanFragment extends TWRMainFragment implements BarcodeCallback, Closure {

    /**
     * For hosts that use the code themselves instead of sending it to the server.
     */
    public interface Callbacks {
        void onCodeScanned(String code);
    }

    Context mContext;
    TWRAsyncTask asyncTask;
    BarcodeView scanner;
    EditText codeText;
    TWRWebView scanResult;
    private Callbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_scan, container, false);

        scanner = view.findViewById(R.id.scanPreview);
        scanner.decodeSingle(this);
        codeText = view.findViewById(R.id.scanCodeText);
        scanResult = view.findViewById(R.id.scanResult);
        Button sendButton = view.findViewById(R.id.scanSendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed code goes the same way as a scanned one; an empty field is marked.
                String code = codeText.getText().toString().trim();
                if (code.isEmpty()) {
                    codeText.setError(getString(R.string.MANDATORY));
                } else {
                    codeText.setError(null);
                    onCodeScanned(code);
                }
            }
        });

        return view;
    }

    /**
     * The camera runs while the screen is in front. Without the camera permission or a camera the
     * scanner view stays dark and the field alone is used.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.pause();
    }

    /**
     * A code read by the scanner: it is shown in the field and handled; reading stops until then.
     */
    @Override
    public void barcodeResult(BarcodeResult result) {
        codeText.setText(result.getText());
        onCodeScanned(result.getText());
    }

    /**
     * Called with each code read or typed.
     */
    protected void onCodeScanned(String code) {
        if (mCallbacks != null) {
            mCallbacks.onCodeScanned(code);
            return;
        }

        // The parameters are positional: the session token, then the code.
        ArrayList<Request> list = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(code);
        list.add(new Request("LoyaltyApp_Scanbarcode", params));
        asyncTask = new TWRAsyncTask(getActivity(), list, this);
    }

    /**
     * On success the page of the reply is shown; a code the server does not know gives the scan
     * error. Scanning then goes on.
     */
    @Override
    public void exec(Object result) {
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.barcodescan_error));
        } else {
            String page = ((JSONObject) asyncTask.finalValue).optString("page");
            scanResult.loadDataWithBaseURL(null, page, "text/html; charset=UTF-8", "ISO-8859-1", null);
            scanResult.setVisibility(View.VISIBLE);
        }

        scanner.decodeSingle(this);
    }
}
