/*
 * Response model carrying the user's current bank card, the same card type RechargeActivity reads
 * from App.extraInfo.
 */
package com.torsavo.boanjie.model;

/**
 * 查询银行卡信息
 */
public class BindBankCardInfoBean extends BaseBean {

    /**
     * 用户正在使用的银行卡
     */
    private SelectBankCardAndBankVoBean selectBankCardAndBankVo;

    public SelectBankCardAndBankVoBean getSelectBankCardAndBankVo() {
        return selectBankCardAndBankVo;
    }
}
