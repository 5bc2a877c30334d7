/*
 * Shows a PDF named by the FILE_NAME extra. On each resume it looks for a stored file with that
 * name and loads it; otherwise it downloads FILE_URL through TWRPdfDownloader, which calls exec
 * with either a VolleyError or the file bytes. The bytes are saved under the same name and then
 * loaded, so a later resume uses the stored copy instead of downloading again. The progress view
 * stays visible until the viewer reports that loading is complete.
 */
package re.touchwa.moreschi.activity.extra;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.nispok.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.request.TWRPdfDownloader;
import re.touchwa.moreschi.util.Utils;

public class PdfViewerActivity extends TWRMainActivity implements Closure
{
	Context mContext;
	ProgressView progressView;
	PDFView pdfView;
	/**
	 * Serves both as the toolbar title and as the storage name of the cached file.
	 */
	private String mFileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);

		mContext = this;

		setBackgroundImage();

		mFileName = getIntent().getStringExtra("FILE_NAME");

		setAppToolbar();
		setToolbarBackButton();
		setToolbarTitle(mFileName);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The views are looked up here, so loadPdfFromUri and exec depend on onResume having run.
		pdfView = findViewById(R.id.pdfView);
		progressView = findViewById(R.id.progressView);

		String url = getIntent().getStringExtra("FILE_URL");
		Uri pdfFileLocationUri = Utils.getFileFromName(this, mFileName);

		// A null URI sends the code down the download path.
		if (pdfFileLocationUri != null) loadPdfFromUri(pdfFileLocationUri);
		else
		{
			TWRPdfDownloader request = new TWRPdfDownloader(this);
			request.run(this, url, mFileName);
		}
	}

	private void loadPdfFromUri(Uri fileLocationUri)
	{
		// A null URI, such as a null result from createFileWithName, shows an error snackbar
		// instead.
		if (fileLocationUri != null)
		{
			pdfView.fromUri(fileLocationUri)
				.enableSwipe(true) // allows changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // do not render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .onLoad(new OnLoadCompleteListener()
				{
					@Override
					public void loadComplete(int nbPages)
					{
						progressView.setVisibility(View.GONE);
					}
				})
                .load();

			// The view is shown before loading completes; the progress view hides only in
			// loadComplete.
			pdfView.setVisibility(View.VISIBLE);
		}
		else
		{
			Snackbar snackbar = utils.createSnackbar(this, getString(R.string.ERROR_pdf_error), getString(R.string.ERROR_pdf_error), false);
			snackbar.show(this);
		}
	}

	@Override
	public void exec(Object result) throws JSONException
	{
		// A VolleyError shows only a toast and leaves the progress view visible; any result that
		// is neither an error nor bytes is ignored.
		if (result instanceof VolleyError) Toast.makeText(getApplicationContext(), ((VolleyError)result).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		else if (result instanceof byte[])
		{
			Uri pdfFileUri = Utils.createFileWithName(this, (byte[]) result, mFileName);
			loadPdfFromUri(pdfFileUri);
		}
	}
}
