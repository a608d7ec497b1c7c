// Stand-in for iText 5's com.itextpdf.text.BaseColor; wraps the java.awt.Color that OpenPDF uses.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor {

    public static final BaseColor RED = new BaseColor(Color.RED);
    public static final BaseColor BLUE = new BaseColor(Color.BLUE);
    public static final BaseColor WHITE = new BaseColor(Color.WHITE);

    final Color color;

    /** argb as given by android.graphics.Color.parseColor. */
    public BaseColor(int argb) {
        this(new Color(argb, true));
    }

    private BaseColor(Color color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "BaseColor" + color;
    }
}
