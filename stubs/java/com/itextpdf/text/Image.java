// Stand-in for iText 5's com.itextpdf.text.Image; wraps an OpenPDF Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends Rectangle {

    public static final int MIDDLE = com.lowagie.text.Image.MIDDLE;

    private Image(com.lowagie.text.Image image) {
        super(image);
    }

    /** An image from encoded bytes (PNG, JPEG, ...). */
    public static Image getInstance(byte[] imgb) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            // OpenPDF's exception is rethrown wrapped in a plain DocumentException, whereas iText
            // 5's getInstance throws its BadElementException subclass, so a catch for that
            // subclass never matches here.
            throw new DocumentException(e);
        }
    }

    /** An image from a file name or URL. */
    public static Image getInstance(String filename) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void setAlignment(int alignment) {
        openPdf().setAlignment(alignment);
    }

    public void scalePercent(float percent) {
        openPdf().scalePercent(percent);
    }

    public void scaleToFit(float fitWidth, float fitHeight) {
        openPdf().scaleToFit(fitWidth, fitHeight);
    }

    @Override
    public com.lowagie.text.Image openPdf() {
        return (com.lowagie.text.Image) rectangle;
    }
}
