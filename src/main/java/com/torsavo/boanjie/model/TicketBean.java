/*
 * Holds one page of the user's rate-increase tickets: projects, then data, then DataBean. Each
 * ticket holds a status, an extra rate, an expiry and a required term in days, all read-only.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 我的加息券
 */
public class TicketBean extends BaseBean {

    /**
     * 分页数据
     */
    private ProjectsBean projects;

    public ProjectsBean getProjects() {
        return projects;
    }

    public static class ProjectsBean {

        /**
         * 加息券列表
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * 状态 1未使用 2使用中 3已使用 4已过期
             */
            private int rateStatus;
            /**
             * 加息利率
             */
            private double lendRate;
            /**
             * 有效期
             */
            private long dueTime;
            /**
             * 使用条件：标的期限(天)
             */
            private int useRuleInvestPeriod;

            /**
             * Uses the same 1 to 4 status codes as red packets: 1 unused, 2 in use, 3 used, 4
             * expired.
             */
            public int getRateStatus() {
                return rateStatus;
            }

            /**
             * The extra rate only, separate from any product's own rate; no sum is formed here.
             */
            public double getLendRate() {
                return lendRate;
            }

            public long getDueTime() {
                return dueTime;
            }

            public int getUseRuleInvestPeriod() {
                return useRuleInvestPeriod;
            }
        }
    }
}
