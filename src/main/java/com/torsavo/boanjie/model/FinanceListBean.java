/*
 * Holds one page of the product list: the outer bean holds a ProjectsBean, whose data list carries
 * one DataBean per product. Each DataBean holds the product's number, name, status, three separate
 * rates, type, amounts and term. Every field is private, has only a getter, and is never assigned
 * in these classes. Callers walk getProjects, then getData, then each item; an unset level comes
 * back as null rather than empty.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 标的列表
 */
public class FinanceListBean extends BaseBean {

    /**
     * 分页数据
     */
    private ProjectsBean projects;

    /**
     * Returns null if the response carried no paging object, because no constructor or setter here
     * assigns the field.
     */
    public ProjectsBean getProjects() {
        return projects;
    }

    public static class ProjectsBean {

        /**
         * 标的列表
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One product row; ids are longs and money values are doubles, each returned exactly as
         * stored.
         */
        public static class DataBean {

            /**
             * id
             */
            private long id;
            /**
             * 标的编号
             */
            private String orderId;
            /**
             * 项目名称
             */
            private String subjectName;
            /**
             * 状态 5募集中 6满标审核 7、8还款中 9及以上已完成
             */
            private int orderStatus;
            /**
             * 基础收益率
             */
            private double baseRate;
            /**
             * 活动收益率
             */
            private double activityRate;
            /**
             * 新手收益率
             */
            private double noviceRate;
            /**
             * 类型 1普通 2活动 3新手
             */
            private int subjectType;
            /**
             * 借款总额
             */
            private double totalMoney;
            /**
             * 已投金额
             */
            private double currentMoney;
            /**
             * 期限(天)
             */
            private int investPeriod;

            public long getId() {
                return id;
            }

            public String getOrderId() {
                return orderId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            /**
             * Codes map by range rather than one by one: 7 and 8 both read as repaying, and 12
             * reads as completed because every code from 9 upward counts as finished.
             */
            public int getOrderStatus() {
                return orderStatus;
            }

            /**
             * Returns the base rate alone; nothing in this class adds the activity or novice rate
             * to it, so any combined figure is built by the caller.
             */
            public double getBaseRate() {
                return baseRate;
            }

            public double getActivityRate() {
                return activityRate;
            }

            public double getNoviceRate() {
                return noviceRate;
            }

            public int getSubjectType() {
                return subjectType;
            }

            /**
             * Both amounts are raw doubles with no rounding here; the uninvested remainder is not
             * stored and has to be derived from the two.
             */
            public double getTotalMoney() {
                return totalMoney;
            }

            public double getCurrentMoney() {
                return currentMoney;
            }

            public int getInvestPeriod() {
                return investPeriod;
            }
        }
    }
}
