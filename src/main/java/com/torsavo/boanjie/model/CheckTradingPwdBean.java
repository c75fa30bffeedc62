/*
 * Response model reporting whether the entered trading password was correct.
 */
package com.torsavo.boanjie.model;

/**
 * 校验交易密码
 */
public class CheckTradingPwdBean extends BaseBean {

    /**
     * 交易密码是否正确
     */
    private boolean isTrueTradersPw;

    public boolean isIsTrueTradersPw() {
        return isTrueTradersPw;
    }
}
