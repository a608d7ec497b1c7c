// Stand-in for iText 5's com.itextpdf.text.Document; wraps an OpenPDF Document.
package com.itextpdf.text;

/**
 * getPageSize wraps OpenPDF's page rectangle in a new Rectangle on each call, where iText 5
 * returns the one it stores.
 */
public class Document {

    private final com.lowagie.text.Document document;

    public Document() {
        document = new com.lowagie.text.Document();
    }

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize.openPdf());
    }

    public void open() {
        document.open();
    }

    public void close() {
        document.close();
    }

    public boolean isOpen() {
        return document.isOpen();
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return document.add(element.openPdf());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public Rectangle getPageSize() {
        return new Rectangle(document.getPageSize());
    }

    public float leftMargin() {
        return document.leftMargin();
    }

    public float rightMargin() {
        return document.rightMargin();
    }

    public float topMargin() {
        return document.topMargin();
    }

    public float bottomMargin() {
        return document.bottomMargin();
    }

    /** The OpenPDF document this one stands for. */
    public com.lowagie.text.Document openPdf() {
        return document;
    }
}
