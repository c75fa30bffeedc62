/*
 * The "all" tab of the financial detail list. It reuses FinancialTabTwoFragment's behaviour with
 * fund type 0 and labels each row by that row's own fund type.
 */
package com.torsavo.boanjie.mine.withdraw;

import android.support.v4.app.Fragment;

import com.torsavo.boanjie.model.InvestDetailBean;

/**
 * 理财明细: 全部
 */
public class FinancialTabOneFragment extends FinancialTabTwoFragment {

    // fundType: 1 充值, 2 提现, 3 投资, 4 回款
    private static final String[] FUND_TYPES = {"", "充值", "提现", "投资", "回款"};

    public static Fragment newInstance() {
        return new FinancialTabOneFragment();
    }

    /** 0 全部 */
    @Override
    protected int fundType() {
        return 0;
    }

    @Override
    protected String typeName(InvestDetailBean.ProjectsBean.DataBean bean) {
        // fundType indexes the names directly, for example 3 gives the entry at index 3; 0 gives
        // an empty label, and values outside 0 to 4 throw.
        return FUND_TYPES[bean.getFundType()];
    }
}
