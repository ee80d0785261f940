package com.pribedex.commons.context.exception;

/**
 * Thrown when a query band name or value is refused. Unchecked, so the setters declare nothing.
 */
public class ThreadLocalContextException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ThreadLocalContextException(String message) {
        super(message);
    }
}
