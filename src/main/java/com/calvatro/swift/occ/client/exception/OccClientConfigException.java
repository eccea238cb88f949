/*
 * Subtype of OccClientException for configuration failures, with the same constructors: no
 * arguments, a message, or a message with cause.
 */
package com.calvatro.swift.occ.client.exception;

/**
 * occ配置异常：一般用于 UnknownHost 当occ无法连接，或者找不到OCC的主机或IP时，抛出该异常
 *
 */
public class OccClientConfigException extends OccClientException {

    public OccClientConfigException() {
        super();
    }

    public OccClientConfigException(String s) {
        super(s);
    }

    public OccClientConfigException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
