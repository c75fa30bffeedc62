/*
 * Holds one page of fund records: projects, then data, then one DataBean per movement with its
 * time, amount and fund type; every field is read-only through a getter.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 资金明细
 */
public class InvestDetailBean extends BaseBean {

    /**
     * 分页数据
     */
    private ProjectsBean projects;

    public ProjectsBean getProjects() {
        return projects;
    }

    public static class ProjectsBean {

        /**
         * 资金记录
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * 时间
             */
            private long createTime;
            /**
             * 金额
             */
            private double totalMoney;
            /**
             * 类型 1充值 2提现 3投资 4回款
             */
            private int fundType;

            public long getCreateTime() {
                return createTime;
            }

            public double getTotalMoney() {
                return totalMoney;
            }

            /**
             * The type is what separates a 1 (recharge) from a 2 (withdrawal); totalMoney itself
             * carries no sign for direction.
             */
            public int getFundType() {
                return fundType;
            }
        }
    }
}
