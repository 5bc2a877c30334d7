/*
 * Base for background jobs that take a list of Request objects, run subclass work off the main
 * thread through onRun, and hand the result to onSuccess on the UI thread. A non-cancelable
 * loading dialog is shown before the work and dismissed after it, unless the task was built with
 * showProgress false. The activity is held weakly, and onSuccess runs only while it exists and is
 * not finishing. Cancellation follows the same dismiss-then-deliver path as completion.
 */
package re.touchwa.moreschi.request;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Request;

/**
 *
 * This class simply runs an operation in background showing a progress dialog
 */
public abstract class SimpleBackgroundTask<T> extends AsyncTask<ArrayList<Request>, Void, T> {

	/**
	 * Weak, so a running task does not keep a closed activity alive.
	 */
	WeakReference<Activity> weakActivity;
    protected Realm realm;

	protected MaterialDialog mProgressBar;
	/**
	 * True through the one-argument constructor; when false, no dialog is created or dismissed.
	 */
	private boolean mShowProgress=true;
	
	public SimpleBackgroundTask(Activity activity, boolean showProgress)
	{
        this.weakActivity = new WeakReference<Activity>(activity) ;
		this.mShowProgress = showProgress;
	}

	public SimpleBackgroundTask(Activity activity)
	{
		this(activity, true);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (mShowProgress) {
			try {
				// Avoids stacking a second dialog when this task's dialog is already visible.
				if (mProgressBar != null && mProgressBar.isShowing())
					return;
				showProgress();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Final, so subclasses supply work only through onRun; only the first list passed to execute
	 * reaches it.
	 */
	@Override
	protected final T doInBackground(ArrayList<Request>... params) {
		return onRun(params[0]);
	}

    private boolean canContinue() {
        Activity activity = weakActivity.get();
        return !(activity == null || activity.isFinishing());
    }

	protected void onPostExecute(final T result) {
		if (mShowProgress) {
			try {
				mProgressBar.dismiss();
			} catch (Exception e) {
			}
		}
		// Results are dropped when the activity is gone or finishing.
		if(canContinue()) {
			try {
				onSuccess(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/**
	 * A cancelled task still passes whatever onRun returned to onSuccess, so implementations must
	 * handle that result like a normal one.
	 */
	@Override
	protected void onCancelled(T result) {
		if (mShowProgress) {
			try {
				mProgressBar.dismiss();
			} catch (Exception e) {
			}
		}
		if(canContinue())
		{
			try {
				onSuccess(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onCancelled(result);
	}

	protected void showProgress() {
		try {
			// If the activity has already been collected, get() returns null and the exception is
			// swallowed, so the task runs without a dialog.
			weakActivity.get().runOnUiThread(new Runnable() {

				public void run() {
                    // Rechecked inside the posted runnable because it runs later, when a dialog
                    // may already be showing.
                    if(!mShowProgress)
                    {
                        return;
                    }
                    if (mProgressBar != null && mProgressBar.isShowing())
                    {
                        return;
                    }
					MaterialDialog.Builder dialog = new MaterialDialog.Builder(weakActivity.get())
							.title(null)
							.content(R.string.loading)
							.progress(true, 0)
							.theme(Theme.LIGHT);

					mProgressBar = dialog.build();
					// Not cancelable by the user; it closes only through onPostExecute,
					// onCancelled or dismissProgress.
					mProgressBar.setCancelable(false);
					mProgressBar.show();
				}
			});
		} catch (Exception e) {
		}
	}

	protected void dismissProgress() {
		try {
			mProgressBar.dismiss();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Method to override that is called inside from a background thead
	 */
	protected abstract T onRun(ArrayList<Request> requests);

	/**
	 * Method to override that is called at the end of the background thread
	 * @throws JSONException 
	 */
	protected abstract void onSuccess(T result) throws JSONException;
}
