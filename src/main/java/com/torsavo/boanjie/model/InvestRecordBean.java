/*
 * Holds one page of the user's own investments: page, then data, then one DataBean per investment.
 * Each item pairs the project name and investment order number with the annual rate, amount
 * invested, income and payment date. All values are read through getters only, and the list is
 * null when the page or data field was never filled.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 我的投资
 */
public class InvestRecordBean extends BaseBean {

    /**
     * 分页数据
     */
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {

        /**
         * 我的投资
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One investment; investOrderId identifies the investment order itself, which is a
         * separate value from the product number held in FinanceListBean.
         */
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
             * 投资订单号
             */
            private String investOrderId;
            /**
             * 年化收益率
             */
            private double lendRate;
            /**
             * 投资金额
             */
            private double investMoney;
            /**
             * 收益
             */
            private double everydayIncome;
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

            public String getInvestOrderId() {
                return investOrderId;
            }

            public double getLendRate() {
                return lendRate;
            }

            public double getInvestMoney() {
                return investMoney;
            }

            /**
             * Returns the stored income figure as is; it is not recomputed here from lendRate,
             * investMoney or any term.
             */
            public double getEverydayIncome() {
                return everydayIncome;
            }

            /**
             * A raw long for the payment date, with no conversion applied.
             */
            public long getEndTime() {
                return endTime;
            }
        }
    }
}
