// Stand-in for iText 5's com.itextpdf.text.Rectangle (page sizes, and the base of Image and PdfPCell);
// wraps an OpenPDF com.lowagie.text.Rectangle.
package com.itextpdf.text;

public class Rectangle implements Element {

    protected final com.lowagie.text.Rectangle rectangle;

    protected Rectangle(com.lowagie.text.Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public float getWidth() {
        return rectangle.getWidth();
    }

    public float getHeight() {
        return rectangle.getHeight();
    }

    @Override
    public com.lowagie.text.Rectangle openPdf() {
        return rectangle;
    }

    @Override
    public String toString() {
        return rectangle.toString();
    }
}
