/*
 * Selects an IEncrypt implementation for an encrypt type by scanning every ServiceLoader provider
 * and matching its class name against the implementation name that EncryptType gives for the type.
 */
package com.calvatro.swift.occ.client.util;

import com.calvatro.swift.occ.client.model.encrypt.EncryptType;
import com.calvatro.swift.occ.client.model.encrypt.IEncrypt;

import java.util.ServiceLoader;

public class GetEncryptBean {

    /**
     * 通过encryptType来选择相关的是实现类
     * @param encryptType 配置中心指定的加密方式
     * @return 匹配的实现类，找不到时为null
     */
    public static IEncrypt getIEncrypt(String encryptType){
        ServiceLoader<IEncrypt> load = ServiceLoader.load(IEncrypt.class);
        IEncrypt iEncryptBean = null;
        for(IEncrypt iEncrypt : load){
            String name = iEncrypt.getClass().getName();
            // This is a substring match, so if several providers match, the last one iterated
            // wins. Each call creates a new ServiceLoader, and so new provider instances.
            if(name.contains(EncryptType.getImpl(encryptType).getImplName())){
                iEncryptBean = iEncrypt;
            }
        }
        return iEncryptBean;
    }
}
