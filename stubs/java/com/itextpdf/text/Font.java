// Stand-in for iText 5's com.itextpdf.text.Font (with the nested FontFamily enum); wraps an OpenPDF Font.
package com.itextpdf.text;

/**
 * FontFamily has only TIMES_ROMAN here; iText 5's enum also has COURIER, HELVETICA, SYMBOL,
 * ZAPFDINGBATS and UNDEFINED.
 */
public class Font {

    public static final int NORMAL = com.lowagie.text.Font.NORMAL;
    public static final int BOLD = com.lowagie.text.Font.BOLD;

    public enum FontFamily {
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    final com.lowagie.text.Font font;

    public Font(FontFamily family, float size, int style) {
        this(new com.lowagie.text.Font(family.family, size, style));
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        this(new com.lowagie.text.Font(family.family, size, style, color.color));
    }

    Font(com.lowagie.text.Font font) {
        this.font = font;
    }

    public void setSize(float size) {
        font.setSize(size);
    }

    public void setColor(BaseColor color) {
        font.setColor(color.color);
    }
}
