// Stand-in for iText 5's com.itextpdf.text.PageSize; the sizes come from OpenPDF.
package com.itextpdf.text;

public class PageSize {

    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);

    private PageSize() {
    }
}
