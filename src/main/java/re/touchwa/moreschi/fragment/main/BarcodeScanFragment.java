package re.touchwa.moreschi.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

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
 * Barcode scanner. With the camera permission and a camera, the preview frames are decoded until
 * a code is read; the code can also be typed in the field and sent with the button. Both lead to
 * onCodeScanned: a host implementing Callbacks receives the code, otherwise the code is sent to
 * LoyaltyApp_Scanbarcode and the page returned is shown below the field.
 */
public class BarcodeScanFragment extends TWRMainFragment implements SurfaceHolder.Callback, Camera.PreviewCallback, Closure {

    /**
     * For hosts that use the code themselves instead of sending it to the server.
     */
    public interface Callbacks {
        void onCodeScanned(String code);
    }

    Context mContext;
    TWRAsyncTask asyncTask;
    Camera mCamera;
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

        SurfaceView preview = (SurfaceView) view.findViewById(R.id.scanPreview);
        preview.getHolder().addCallback(this);
        codeText = (EditText) view.findViewById(R.id.scanCodeText);
        scanResult = (TWRWebView) view.findViewById(R.id.scanResult);
        Button sendButton = (Button) view.findViewById(R.id.scanSendButton);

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
     * On success the page of the reply is shown. On failure the server's error is shown, or the
     * generic scan error when it sent none. Scanning then goes on.
     */
    @Override
    public void exec(Object result) {
        if (asyncTask.mError) {
            String message = getString(R.string.barcodescan_error);
            if (asyncTask.finalValue instanceof JSONObject
                    && !((JSONObject) asyncTask.finalValue).optString("error").isEmpty()) {
                message = ((JSONObject) asyncTask.finalValue).optString("error");
            } else if (asyncTask.finalValue instanceof String) {
                message = (String) asyncTask.finalValue;
            }
            ((TWRMainActivity) getActivity()).showError(getActivity(), message);
        } else {
            String page = ((JSONObject) asyncTask.finalValue).optString("page");
            scanResult.loadDataWithBaseURL(null, page, "text/html; charset=UTF-8", "ISO-8859-1", null);
            scanResult.setVisibility(View.VISIBLE);
        }

        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * The camera opens with the preview surface, and only with the camera permission granted and
     * a camera present. Otherwise the field alone is used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            mCamera = Camera.open();
            // The screen is portrait and the camera sensor landscape.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * One frame is decoded at a time. Without a code the next frame is asked for; with one,
     * frames stop until the code has been handled.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);
        if (code == null) {
            camera.setOneShotPreviewCallback(this);
        } else {
            codeText.setText(code);
            onCodeScanned(code);
        }
    }

    /**
     * Reads a barcode or QR code from the luminance plane of a preview frame (NV21, width x
     * height), or returns null. The plane is turned a quarter turn first, as the preview is shown,
     * so a barcode held across the portrait screen lies across the image.
     */
    static String decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
