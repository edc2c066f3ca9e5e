/*
 * Stand-in for AndroidPdfViewer's OnPageChangeListener (see PDFView).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /**
     * page is zero-based.
     */
    void onPageChanged(int page, int pageCount);
}
