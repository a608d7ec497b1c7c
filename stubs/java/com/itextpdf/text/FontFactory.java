// Stand-in for iText 5's com.itextpdf.text.FontFactory; the fonts come from OpenPDF's FontFactory.
package com.itextpdf.text;

/**
 * Only the Times names exist here; iText 5 defines many more.
 */
public class FontFactory {

    public static final String TIMES_ROMAN = com.lowagie.text.FontFactory.TIMES_ROMAN;
    public static final String TIMES_BOLD = com.lowagie.text.FontFactory.TIMES_BOLD;

    private FontFactory() {
    }

    public static Font getFont(String fontName) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontName));
    }

    public static Font getFont(String fontName, float size, int style, BaseColor color) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontName, size, style, color.color));
    }
}
