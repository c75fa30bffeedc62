/*
 * Response model for real-name verification, carrying the number of failed attempts today.
 */
package com.torsavo.boanjie.model;

/**
 * 实名认证
 */
public class CertificationBean extends BaseBean {

    /**
     * 今天实名认证失败的次数
     */
    private int authenticationFailCount;

    public int getAuthenticationFailCount() {
        return authenticationFailCount;
    }
}
