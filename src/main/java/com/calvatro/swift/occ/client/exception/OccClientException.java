/*
 * Unchecked base exception for the client, so callers need not declare it; it is built from
 * nothing, a message, or a message and cause.
 */
package com.calvatro.swift.occ.client.exception;

/**
 * ClientException : 所有occSdk相关的都集成于这个异常
 * 
 *
 */
public class OccClientException extends RuntimeException {

    public OccClientException(){
        super();
    }

    public OccClientException(String s) {
        super(s);
    }

    public OccClientException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
