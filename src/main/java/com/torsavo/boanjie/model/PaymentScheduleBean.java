/*
 * Holds one page of the payment schedule: page, then data, then one DataBean per payment with its
 * id, project name, income, amount invested and payment date. It has the same shape as
 * InvestRecordBean's items, minus the order number and the rate. Every value is read through a
 * getter only.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 回款表
 */
public class PaymentScheduleBean extends BaseBean {

    /**
     * 分页数据
     */
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {

        /**
         * 回款记录
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * id
             */
            private long id;
            /**
             * 项目名称
             */
            private String subjectName;
            /**
             * 收益
             */
            private double everydayIncome;
            /**
             * 投资金额
             */
            private double investMoney;
            /**
             * 回款日期
             */
            private long endTime;

            public long getId() {
                return id;
            }

            public String getSubjectName() {
                return subjectName;
            }

            /**
             * Returns the stored income; it is not derived from investMoney here.
             */
            public double getEverydayIncome() {
                return everydayIncome;
            }

            public double getInvestMoney() {
                return investMoney;
            }

            /**
             * A raw long for the payment date; the caller formats it.
             */
            public long getEndTime() {
                return endTime;
            }
        }
    }
}
