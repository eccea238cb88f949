package com.calvatro.swift.occ.client.spring;

import com.alibaba.fastjson.TypeReference;

/**
 * JSON 需要使用该方式读取
 *
 */
public class OccTypeReference<T> extends TypeReference<T> {

}
