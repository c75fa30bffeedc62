/*
 * Holds one page of the user's red packets: projects, then data, then one DataBean per packet.
 * Each packet carries a status, a type, an amount, an expiry and two conditions for using it.
 * Every value is read-only.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 我的红包
 */
public class RedEnvelopeBean extends BaseBean {

    /**
     * 分页数据
     */
    private ProjectsBean projects;

    public ProjectsBean getProjects() {
        return projects;
    }

    public static class ProjectsBean {

        /**
         * 红包列表
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * 状态 1未使用 2使用中 3已使用 4已过期
             */
            private int packetsStatus;
            /**
             * 红包类型 1注册红包 2邀请红包 3活动红包
             */
            private int packetsType;
            /**
             * 红包金额
             */
            private double packetsAmount;
            /**
             * 使用条件：投资额
             */
            private int useRule;
            /**
             * 有效期
             */
            private long dueTime;
            /**
             * 使用条件：标的期限(天)
             */
            private int useRuleInvestPeriod;

            /**
             * Status 2 sits between unused (1) and used (3), so a packet can be neither available
             * nor spent yet; 4 marks it expired.
             */
            public int getPacketsStatus() {
                return packetsStatus;
            }

            public int getPacketsType() {
                return packetsType;
            }

            public double getPacketsAmount() {
                return packetsAmount;
            }

            /**
             * The minimum investment is stored as an int even though the packet amount is a
             * double, so it holds whole amounts only.
             */
            public int getUseRule() {
                return useRule;
            }

            public long getDueTime() {
                return dueTime;
            }

            /**
             * The second condition of use: the product term in days that the packet requires.
             */
            public int getUseRuleInvestPeriod() {
                return useRuleInvestPeriod;
            }
        }
    }
}
