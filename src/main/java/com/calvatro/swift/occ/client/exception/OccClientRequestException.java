/*
 * Subtype of OccClientException for failed requests, offering the same no-argument, message and
 * message-plus-cause constructors as its parent.
 */
package com.calvatro.swift.occ.client.exception;

/**
 * occ请求异常：一般用于从occ获取配置文件时，IP错误，或端口错误，或者其他http协议不成功时抛出
 *
 */
public class OccClientRequestException extends OccClientException {

    public OccClientRequestException() {
        super();
    }

    public OccClientRequestException(String s) {
        super(s);
    }

    public OccClientRequestException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
