/*
 * Holds one page of investor entries for a single product: page, then data, then DataBean. Each
 * entry holds the investor's phone number, the amount invested and the time of the investment. All
 * fields are read-only, and the phone number is returned exactly as stored.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 标的的投资记录
 */
public class InvestRecordListBean extends BaseBean {

    /**
     * 分页数据
     */
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {

        /**
         * 投资记录
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * 投资人手机号
             */
            private String phoneNumber;
            /**
             * 投资金额
             */
            private double investMoney;
            /**
             * 投资时间
             */
            private long createTime;

            /**
             * Returns the string unchanged; this class applies no masking or reformatting to the
             * number.
             */
            public String getPhoneNumber() {
                return phoneNumber;
            }

            public double getInvestMoney() {
                return investMoney;
            }

            public long getCreateTime() {
                return createTime;
            }
        }
    }
}
