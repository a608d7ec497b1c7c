// Stand-in for iText 5's com.itextpdf.text.DocumentException (checked, as the callers expect).
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
