// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer, not served here). Drawing
// PDF pages is out of its reach: the view shows nothing, but it reads the document, counts its
// pages and tells the load listener, as the library does once a document is open.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View of a PDF document.
 */
public class PDFView extends View {

    /**
     * A page object of a PDF file: "/Type /Page" not followed by the "s" of the page tree nodes.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Counts the page objects of the document at uri; throws IOException when it cannot be read.
     */
    private int countPages(Uri uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (matcher.find()) pages++;
        return pages;
    }

    /**
     * Settings of the document to load; load() opens it.
     */
    public class Configurator {

        private final Uri mUri;
        private OnLoadCompleteListener mOnLoadCompleteListener;

        private Configurator(Uri uri) {
            mUri = uri;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        /**
         * The library's ScrollHandle type is not stood in for; the app passes null.
         */
        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            mOnLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Opens the document; the load listener is told on the main thread. A document that cannot
         * be read is not loaded and the listener is not told.
         */
        public void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int pages;
                    try {
                        pages = countPages(mUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (mOnLoadCompleteListener != null) mOnLoadCompleteListener.loadComplete(pages);
                }
            });
        }
    }
}
