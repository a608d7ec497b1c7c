// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell; wraps an OpenPDF PdfPCell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;

public class PdfPCell extends Rectangle {

    public PdfPCell() {
        this(new com.lowagie.text.pdf.PdfPCell());
    }

    public PdfPCell(Phrase phrase) {
        this(new com.lowagie.text.pdf.PdfPCell(phrase.openPdf()));
    }

    PdfPCell(com.lowagie.text.pdf.PdfPCell cell) {
        super(cell);
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        openPdf().setHorizontalAlignment(horizontalAlignment);
    }

    public void setVerticalAlignment(int verticalAlignment) {
        openPdf().setVerticalAlignment(verticalAlignment);
    }

    @Override
    public com.lowagie.text.pdf.PdfPCell openPdf() {
        return (com.lowagie.text.pdf.PdfPCell) rectangle;
    }
}
