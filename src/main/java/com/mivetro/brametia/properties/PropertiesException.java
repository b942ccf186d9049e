/*
 * Checked exception of the properties layer. The desktop classes wrap IOException and
 * ClassNotFoundException in it, passing on only the message, and each constructor just forwards to
 * Exception.
 */
package com.mivetro.brametia.properties;

public class PropertiesException extends Exception {

    private static final long serialVersionUID = 1L;

    public PropertiesException() {
        super();
    }

    public PropertiesException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PropertiesException(final String detailMessage) {
        super(detailMessage);
    }

    public PropertiesException(final Throwable throwable) {
        super(throwable);
    }
}
