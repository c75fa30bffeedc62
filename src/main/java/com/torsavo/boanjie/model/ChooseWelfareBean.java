/*
 * Response model listing the benefits a user may apply to an investment. Each entry's type decides
 * how packetsAmount is read: a red-packet amount for type 1, an interest-rate increase for type 2.
 * useRule and useRuleInvestPeriod give the minimum investment and the minimum term in days.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 投资时可选的福利
 */
public class ChooseWelfareBean extends BaseBean {

    /**
     * 可用的福利
     */
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {

        /**
         * 福利id
         */
        private long id;
        /**
         * 类型 1红包 2加息券
         */
        private int type;
        /**
         * 红包类型 1注册红包 2邀请红包 3活动红包
         */
        private int packetsType;
        /**
         * 红包金额或加息利率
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
         * The id identifies the chosen benefit when an investment is submitted with it.
         */
        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /**
         * Meaningful for red packets: 1 registration, 2 invitation, 3 activity.
         */
        public int getPacketsType() {
            return packetsType;
        }

        /**
         * Read according to getType: a money amount for 1, a rate for 2.
         */
        public double getPacketsAmount() {
            return packetsAmount;
        }

        public int getUseRule() {
            return useRule;
        }

        /**
         * A long value whose unit this class does not fix.
         */
        public long getDueTime() {
            return dueTime;
        }

        public int getUseRuleInvestPeriod() {
            return useRuleInvestPeriod;
        }
    }
}
