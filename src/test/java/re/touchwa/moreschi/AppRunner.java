package re.touchwa.moreschi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.PhoneSignInActivity;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.Router;

/**
 * Runs the app as a person would under Robolectric, against the backend replacement on this
 * machine: launches an activity, lets the main looper and the background work settle, follows
 * the activities it starts, and reads what the screen shows.
 */
public class AppRunner {

    public BackendServer server;
    public Activity activity;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppRunner() throws IOException {
        // The app's Router keeps the first activity of the process, with its endpoint: an earlier test's.
        ReflectionHelpers.setStaticField(Router.class, "mInstance", null);
        server = BackendServer.start(0);
        app.getSharedPreferences("SHARED_DEFINES", 0).edit()
                .putString("endpoint", "http://127.0.0.1:" + server.getPort()).commit();
    }

    /** Starts a new replacement server on the same port: its state is fresh, with no session. */
    public void restartServer() throws IOException {
        int port = server.getPort();
        server.stop();
        server = BackendServer.start(port);
    }

    /**
     * Stores a customer of the backend's seed as the app does after a manual login (the Realm user
     * and the credentials of the silent login), so that the next launch logs it in.
     */
    public void storeCustomer(String email, String password) throws Exception {
        JSONObject customer = new JSONObject(server.getState().findCustomerByEmail(email)
                .getAsJsonObject("customer").toString());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(User.fromJSON(customer));
        realm.commitTransaction();
        app.getSharedPreferences("GrosCidacPrefs", Context.MODE_PRIVATE).edit()
                .putString("GrosCidacEmail", email).putString("GrosCidacPass", password).commit();
    }

    public Activity launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(app, activityClass));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return activity;
    }

    /** Idles the main looper until nothing has happened for a while, following started activities. */
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !appWorkRunning();
            // The app's clock goes on with the real one, so delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The most recent start is the screen on top; those started before it stay beneath.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                while (shadowOf(app).getNextStartedActivity() != null) ;
                launch(next);
                return;
            }
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a background thread is running the app's code (a request task, for example). */
    private static boolean appWorkRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : entry.getValue())
                if (frame.getClassName().startsWith("re.touchwa.")) return true;
        }
        return false;
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown: the showing dialog's when there is one, else the activity's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = dialog();
        collect(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Taps the button, which starts the phone sign-in screen for a result, signs in there with that
     * number and hands the result back to the activity that asked.
     */
    public void signInWithPhone(View button, String number) {
        Activity caller = activity;
        click(button);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("no phone sign-in was started");
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class, new Intent(request.intent)).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(number);
        signIn.findViewById(android.R.id.button1).performClick();
        settle();
        shadowOf(caller).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        settle();
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    public void click(int id) {
        click(activity.findViewById(id));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Recreates the activity on top as a rotation does (its state saved and restored), and settles. */
    public void recreate() {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity = controller.recreate().get();
        settle();
    }
}
