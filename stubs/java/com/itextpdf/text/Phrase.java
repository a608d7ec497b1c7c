// Stand-in for iText 5's com.itextpdf.text.Phrase; wraps an OpenPDF Phrase.
package com.itextpdf.text;

public class Phrase implements Element {

    private final com.lowagie.text.Phrase phrase;

    public Phrase(String text, Font font) {
        phrase = new com.lowagie.text.Phrase(text, font.font);
    }

    @Override
    public com.lowagie.text.Phrase openPdf() {
        return phrase;
    }
}
