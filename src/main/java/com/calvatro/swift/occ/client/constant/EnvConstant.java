/*
 * Defines the environment identifiers dev, branch, trunk, stress, stg and prod as string
 * constants, plus a uat value marked deprecated.
 */
package com.calvatro.swift.occ.client.constant;

import java.io.Serializable;

public class EnvConstant implements Serializable {

    public final static String DEV = "dev";//开发环境

    public final static String BRANCH = "branch";//开发环境

    public final static String TRUNK = "trunk";//开发环境

    public final static String STRESS = "stress";//压测环境

    public final static String STG = "stg";//测试环境

    public final static String PROD = "prod";//生产环境

    /**
     * 集成环境对应的配置激活名
     */
    @Deprecated
    public final static String UAT = "uat";
}
