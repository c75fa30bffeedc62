/*
 * Pairs a product's financial record with its borrowing project info. The project name is
 * reachable only through the second object, because FinancingOrderBean has no name field.
 */
package com.torsavo.boanjie.model;

/**
 * 项目详情
 */
public class ProjectDetailBean extends BaseBean {

    /**
     * 标的详情
     */
    private FinancingOrderBean financingOrder;
    /**
     * 借款项目信息
     */
    private SecondHandCarInfoBean secondHandCarInfo;

    public FinancingOrderBean getFinancingOrder() {
        return financingOrder;
    }

    /**
     * Returns null when the response omits the project info, so reading getSubjectName needs a
     * check first.
     */
    public SecondHandCarInfoBean getSecondHandCarInfo() {
        return secondHandCarInfo;
    }

    public static class SecondHandCarInfoBean {

        /**
         * 项目名称
         */
        private String subjectName;

        public String getSubjectName() {
            return subjectName;
        }
    }
}
