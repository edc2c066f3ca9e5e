/*
 * Stand-in for AndroidPdfViewer's ScrollHandle (see PDFView): the page scroll handle, which the
 * stand-in never draws.
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
