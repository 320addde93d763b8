/*
 * Unchecked exception whose message is the numeric install state to record.
 */
package com.ralrolin.gzsh.service.dynamic;

public class DynamicResourceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DynamicResourceException() {
    }

    public DynamicResourceException(String state) {
        super(state);
    }

}
