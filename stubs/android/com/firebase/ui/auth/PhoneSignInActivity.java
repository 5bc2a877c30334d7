// Stand-in for the phone sign-in screens of FirebaseUI Auth (com.firebase.ui.auth), which
// AuthUI's sign-in Intent opens. The user enters a phone number and taps the button; the number is
// verified by PhoneAuthProvider and the user signed in with FirebaseAuth, then the screen finishes
// with RESULT_OK. Going back finishes it with RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Phone sign-in screen: a phone number field (id android.R.id.edit) and a button
 * (id android.R.id.button1).
 */
public class PhoneSignInActivity extends Activity {

    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";

    private EditText mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mPhoneNumber = new EditText(this);
        mPhoneNumber.setId(android.R.id.edit);
        mPhoneNumber.setHint("Phone number (+39...)");
        mPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mPhoneNumber);

        Button verify = new Button(this);
        verify.setId(android.R.id.button1);
        verify.setText("Verify phone number");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(mPhoneNumber.getText().toString());
            }
        });
        layout.addView(verify);

        setContentView(layout);
    }

    private void verify(String phoneNumber) {
        // Sign-in goes ahead only when this automatic verification fires, since no callback for a
        // sent SMS code is handled; FirebaseUI instead opens a screen for typing the code, so here
        // a number whose code is not picked up automatically is never signed in.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnCompleteListener(PhoneSignInActivity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            Intent data = new Intent();
                                            data.putExtra(IdpResponse.EXTRA_PHONE_NUMBER,
                                                    task.getResult().getUser().getPhoneNumber());
                                            setResult(RESULT_OK, data);
                                            finish();
                                        } else {
                                            mPhoneNumber.setError("Sign-in failed");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        mPhoneNumber.setError(e.getMessage());
                    }
                });
    }
}
