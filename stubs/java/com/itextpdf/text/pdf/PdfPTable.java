// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable; wraps an OpenPDF PdfPTable.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;

import java.util.List;

public class PdfPTable implements Element {

    private final com.lowagie.text.pdf.PdfPTable table;

    public PdfPTable(int numColumns) {
        table = new com.lowagie.text.pdf.PdfPTable(numColumns);
    }

    public void addCell(PdfPCell cell) {
        table.addCell(cell.openPdf());
    }

    /** Adds a cell holding the image, laid out like the default cell. */
    public void addCell(Image image) {
        table.addCell(image.openPdf());
    }

    /** The cell whose settings new image cells take (changes apply to the table). */
    public PdfPCell getDefaultCell() {
        return new PdfPCell(table.getDefaultCell());
    }

    public void setWidthPercentage(float widthPercentage) {
        table.setWidthPercentage(widthPercentage);
    }

    public void setWidths(float[] relativeWidths) throws DocumentException {
        try {
            table.setWidths(relativeWidths);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Number of rows. */
    public int size() {
        return table.size();
    }

    /** The rows of the table. */
    public List<com.lowagie.text.pdf.PdfPRow> getBody() {
        return table.getRows();
    }

    @Override
    public com.lowagie.text.pdf.PdfPTable openPdf() {
        return table;
    }
}
