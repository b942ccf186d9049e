/*
 * Checked exception used by the backup code to wrap mail, I/O and settings failures. It provides
 * the four standard Exception constructors.
 */
package com.mivetro.brametia.desktop;

public class BrameTiaException extends Exception {
    private static final long serialVersionUID = 1L;

    public BrameTiaException() {
        super();
    }

    public BrameTiaException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public BrameTiaException(String s) {
        super(s);
    }

    public BrameTiaException(Throwable throwable) {
        super(throwable);
    }

}
