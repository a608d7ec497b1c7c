// Stand-in for iText 5's com.itextpdf.text.Element; the work is done by OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** Something that can be put into a PDF; carries the alignment constants the app uses. */
public interface Element {

    int ALIGN_CENTER = com.lowagie.text.Element.ALIGN_CENTER;
    int ALIGN_MIDDLE = com.lowagie.text.Element.ALIGN_MIDDLE;

    /** The OpenPDF object this element stands for. */
    com.lowagie.text.Element openPdf();
}
