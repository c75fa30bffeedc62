/*
 * Data holder for a bank card list response; the success flag and status are inherited from
 * BaseBean, and the fields have getters only.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 查询银行卡信息
 */
public class BankInfo extends BaseBean {

    /**
     * 银行卡列表
     */
    private List<BankCardEOsBean> bankCardEOs;

    public List<BankCardEOsBean> getBankCardEOs() {
        return bankCardEOs;
    }

    /**
     * Static, so instances can be created without an enclosing BankInfo.
     */
    public static class BankCardEOsBean {

        /**
         * 银行名称
         */
        private String bankName;
        /**
         * 银行卡号
         */
        private String cardCode;

        public String getBankName() {
            return bankName;
        }

        public String getCardCode() {
            return cardCode;
        }
    }
}
