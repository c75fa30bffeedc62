/*
 * Response model for the banks that can be bound. The list sits under projects.data, so callers
 * read getProjects().getData(). Each entry gives a bank's name, code, and single-transaction and
 * daily limits.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/**
 * 可绑定的银行列表
 */
public class BankListBean extends BaseBean {

    /**
     * 分页数据
     */
    private ProjectsBean projects;

    public ProjectsBean getProjects() {
        return projects;
    }

    /**
     * A wrapper layer only; a missing projects object leaves getProjects null, so callers must
     * check before reading data.
     */
    public static class ProjectsBean {

        /**
         * 银行列表
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * 银行名称
             */
            private String bankName;
            /**
             * 银行编码
             */
            private String bankCode;
            /**
             * 单笔限额
             */
            private double singleQuota;
            /**
             * 单日限额
             */
            private double singleDayLimit;

            public String getBankName() {
                return bankName;
            }

            public String getBankCode() {
                return bankCode;
            }

            /**
             * A double with no unit fixed by this class; compare it with the daily limit returned
             * next to it.
             */
            public double getSingleQuota() {
                return singleQuota;
            }

            public double getSingleDayLimit() {
                return singleDayLimit;
            }
        }
    }
}
