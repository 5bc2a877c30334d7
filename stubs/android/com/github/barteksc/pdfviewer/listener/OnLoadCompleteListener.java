// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer,
// not served here).
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a document has been loaded.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
