/*
 * Withdraw (提现): an amount up to the balance goes to the bound card once the trading password typed on the pad
 * passes the check; the platform stand-in takes it off the balance and records it; a wrong trading password, an
 * empty amount, one that is not a number, zero or over the balance leaves the balance.
 */
package com.torsavo.boanjie.mine;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;
import com.torsavo.boanjie.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class WithdrawActivityTest extends AppTestBase {

    private String phone;
    private WithdrawActivity activity;

    @Before
    public void openWithdraw() throws Exception {
        phone = newPhone();
        newUser(phone, true, true, true, 500);
        signIn(phone);
        SelectBankCardAndBankVoBean card = new SelectBankCardAndBankVoBean();
        card.setCardCode("6225880112345678");
        card.setBankName("招商银行");
        App.extraInfo.setSelectBankCardAndBankVoBean(card);
        activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
    }

    @Test
    public void withdrawUpToTheBalance() throws Exception {
        assertEquals("500.00", text(R.id.tv_balance));
        assertEquals("招商银行 6225*********678", text(R.id.tv_bank_card));
        withdraw("200");
        PopupWindow pad = typePassword(null, "654321");
        toast("交易密码错误");
        assertEquals(500, server().user(phone).balance, 0.001);
        withdraw("200");
        typePassword(pad, TRADING_PWD);
        waitFor(() -> "300.00".equals(text(R.id.tv_balance)));
        assertEquals(300, server().user(phone).balance, 0.001);
        PlatformServer.Fund f = server().funds.get(server().funds.size() - 1);
        assertEquals(phone + " 2 200.0", f.mobilePhone + " " + f.fundType + " " + f.totalMoney);

        withdraw("300");
        typePassword(null, TRADING_PWD);
        waitFor(() -> "0.00".equals(text(R.id.tv_balance)));
        assertEquals(0, App.userInfo.getBalanceMoney(), 0.001);
    }

    @Test
    public void emptyNotANumberZeroOrOverBalanceAmountLeavesTheBalance() throws Exception {
        withdraw("");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        withdraw(".");
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        withdraw("500.01");
        assertEquals("提现金额不能大于可用余额", ShadowToast.getTextOfLatestToast());
        withdraw("0");
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals(500, server().user(phone).balance, 0.001);
        assertEquals("500.00", text(R.id.tv_balance));
    }

    private void withdraw(String amount) {
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.bt_withdraw).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
