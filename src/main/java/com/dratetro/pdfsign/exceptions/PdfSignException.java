/*
 * Checked exception that carries only a message, with no chained cause.
 */
package com.dratetro.pdfsign.exceptions;

/**
 * 签章异常
 */
public class PdfSignException extends Exception {

    private static final long serialVersionUID = 1L;

    public PdfSignException(String message) {
        super(message);
    }
}
