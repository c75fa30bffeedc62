/*
 * Tests the invest screen from the project details screen through amount checks, the welfare
 * chooser, the payment summary and the trading password, up to the server's records. openInvest
 * creates and signs in a user, opens the details for order BJ20240603 and follows its invest
 * button. The fields invest and v then hold that screen and its decor view for type, submit and
 * confirmPayment. Checks follow the order the screen demands: an amount is accepted before the
 * summary appears, and the summary before payment.
 */
package com.torsavo.boanjie.manager_finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ChooseMyWelfareActivity;
import com.torsavo.boanjie.account.SetTradingPwdActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.home.ScreenTestBase;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.stub.PlatformServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvestActivityTest extends ScreenTestBase {

    private static final String ORDER = "BJ20240603";
    /**
     * Set by openInvest; every helper below reads these, so openInvest must run first.
     */
    private InvestActivity invest;
    private View v;

    /** 登录后从项目详情点投资打开的投资界面 */
    private void openInvest(String phone, boolean verified, boolean tradingPwd, double balance) throws Exception {
        // verified is passed for both of the first two flags, so the user has both or neither.
        newUser(phone, verified, verified, tradingPwd, balance);
        signIn(phone);
        ProjectDetailsActivity details = open(ProjectDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class).putExtra("orderId", ORDER));
        // The rate text fills in only after the details load, so the invest button is not clicked
        // before the product is known.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_earnings_rate).length() > 0);
        click(details.getWindow().getDecorView(), R.id.bt_right_invest);
        invest = open(InvestActivity.class, started(details, InvestActivity.class));
        v = invest.getWindow().getDecorView();
    }

    /** 像在键盘上一样输入金额: 经过输入框的按键过滤 */
    private void type(String amount) {
        EditText input = (EditText) v.findViewById(R.id.et_amount_of_investment);
        // Appending to the field's Editable lets its input filters act on the new text, after the
        // old value has been cleared.
        input.setText("");
        input.getText().append(amount);
    }

    private void submit(String amount) {
        type(amount);
        click(v, R.id.bt_sure_invest);
    }

    /** 确认支付, 在交易密码键盘上逐键输入 */
    private PopupWindow confirmPayment(PopupWindow before, String pwd) {
        // before is the pad left from an earlier attempt, or null on the first one.
        click(v, R.id.bt_confirm_payment);
        return typePassword(before, pwd);
    }

    @Test
    public void amountRulesThenAWelfareTheTradingPasswordAndASuccessfulInvest() throws Exception {
        String phone = newPhone();
        openInvest(phone, true, true, 5000);
        PlatformServer.Product p = server().product(ORDER);
        // Raised money before the investment, kept to check that it grows by exactly the amount
        // invested.
        double raisedBefore = p.currentMoney;
        assertEquals("车贷宝-本田雅阁抵押借款", text(v, R.id.tv_product_name));
        assertEquals("10.00%", text(v, R.id.tv_annualized_return));
        assertEquals("90天", text(v, R.id.tv_project_deadline));
        // The 5000 balance is shown with a thousands separator and two decimals.
        assertEquals("5,000.00元", text(v, R.id.tv_value_available_amount));

        // Each rule is checked in turn: empty, below the 1 yuan minimum, above what the product
        // can still take, then above the 5000 balance.
        submit("");
        toast(invest.getString(R.string.please_input_your_invest_amount));
        submit("0");
        toast("起投金额为1元");
        submit("99999999");
        toast(invest.getString(R.string.invest_amount_can_not_great_than_biao_amount));
        submit("6000");
        toast("余额不足,请先充值");
        click(v, R.id.bt_recharge);
        started(invest, RechargeActivity.class);
        // Recharging from this screen sets App.entryType to 3.
        assertEquals(3, App.entryType);

        // An amount beyond the int range does not stop the welfare chooser from opening.
        type("3000000000");
        click(v, R.id.rl_use_welfare);
        started(invest, ChooseMyWelfareActivity.class);
        // The field's filter drops the trailing dot, leaving 1000.
        type("1000.");
        assertEquals("1000", text(v, R.id.et_amount_of_investment));
        // 24.66 matches 1000 × 10% × 90 / 365 = 24.657, rounded to two places.
        assertEquals("24.66元", text(v, R.id.tv_value_expected_return));
        click(v, R.id.rl_use_welfare);
        Intent choose = started(invest, ChooseMyWelfareActivity.class);
        assertEquals(ORDER, choose.getStringExtra("ORDER_ID"));
        // The chooser receives the order id and the amount as an int, here 1000.
        assertEquals(1000, choose.getIntExtra("AMOUNT", 0));
        ChooseMyWelfareActivity welfare = open(ChooseMyWelfareActivity.class, choose);
        XRecyclerView list = (XRecyclerView) welfare.findViewById(R.id.recyclerView);
        // Two welfares plus one more adapter position. Row 1 is the packet that needs an
        // investment of at least 1000.
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 1);
        list.scrollToPosition(1);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("投资额≥1000元", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_envelopes_use_condition));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(welfare).getResultCode());
        // Robolectric does not pass results between the two activities, so the chooser's result is
        // handed to the invest screen by hand.
        shadowOf(invest).receiveResult(choose, Activity.RESULT_OK, shadowOf(welfare).getResultIntent());
        assertEquals("投资红包10.0元", text(v, R.id.tv_welfare_statue));

        click(v, R.id.bt_sure_invest);
        assertEquals("1000.00元", text(v, R.id.tv_value_purchase_amount));
        assertEquals("10.00元", text(v, R.id.tv_value_discount));
        // With a 10 yuan packet on 1000, the amount payable is 1000 − 10 = 990.
        assertEquals("990.00元", text(v, R.id.tv_value_balance_payable));

        // A wrong password shows an error toast and closes the pad, and the retry is given that
        // pad.
        PopupWindow pad = confirmPayment(null, "654321");
        toast("交易密码错误");
        assertFalse(pad.isShowing());
        confirmPayment(pad, TRADING_PWD);
        Dialog done = dialog(null);
        assertEquals(invest.getString(R.string.invest_success), text(done.getWindow().getDecorView(), R.id.dialog_title));
        click(done.getWindow().getDecorView(), R.id.dialog_single);
        assertEquals(1, started(invest, HomeActivity.class).getIntExtra("tab", 0));

        synchronized (server()) {
            // The server took 990 from the 5000 balance, leaving 4010. The product's raised money
            // grows by the full 1000, and the newest fund record has type 3 and the 990 actually
            // paid.
            assertEquals(4010, server().user(phone).balance, 0.001);
            assertEquals(raisedBefore + 1000, p.currentMoney, 0.001);
            PlatformServer.Invest made = server().invests.get(server().invests.size() - 1);
            assertEquals(phone, made.mobilePhone);
            assertEquals(1000, made.investMoney, 0.001);
            assertEquals(24.66, made.interest, 0.001);
            PlatformServer.Fund fund = server().funds.get(server().funds.size() - 1);
            assertEquals(3, fund.fundType);
            assertEquals(990, fund.totalMoney, 0.001);
        }
    }

    @Test
    public void withoutRealNameOrTradingPasswordItLeadsThereFirst() throws Exception {
        // Without real-name status the screen sends the user to certification and sets entryType
        // 4. With it but without a trading password, it sends the user to set one.
        openInvest(newPhone(), false, false, 0);
        submit("100");
        started(invest, CertificationActivity.class);
        assertEquals(4, App.entryType);
        openInvest(newPhone(), true, false, 0);
        submit("100");
        started(invest, SetTradingPwdActivity.class);
    }

    @Test
    public void aRefusedPaymentShowsTheFailureDialog() throws Exception {
        String phone = newPhone();
        openInvest(phone, true, true, 5000);
        PlatformServer.Welfare packet = null;
        // Picks this user's type 1 welfare worth 10; if several match, the last one wins.
        for (PlatformServer.Welfare w : server().welfares) {
            if (phone.equals(w.mobilePhone) && w.type == 1 && w.amount == 10) {
                packet = w;
            }
        }
        ((EditText) v.findViewById(R.id.et_amount_of_investment)).setText("1000");
        click(v, R.id.rl_use_welfare);
        // The chooser's result is built directly with the packet's id, type and discount, skipping
        // the chooser screen.
        shadowOf(invest).receiveResult(started(invest, ChooseMyWelfareActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra("tip", "投资红包10.0元").putExtra("welfareId", packet.id).putExtra("type", 1).putExtra("discount", 10d));
        click(v, R.id.bt_sure_invest);
        // 订单建好 (红包占用) 之后、付款之前, 余额被别处用掉
        PlatformServer.Welfare used = packet;
        // Waits under the server's lock until the packet reaches status 2, then empties the
        // balance in the same locked block.
        Thread spender = new Thread(() -> {
            while (true) {
                synchronized (server()) {
                    if (used.status == 2) {
                        server().user(phone).balance = 0;
                        return;
                    }
                }
                // Yielding between checks lets other threads take the server's lock.
                Thread.yield();
            }
        });
        spender.start();
        confirmPayment(null, TRADING_PWD);
        Dialog failed = dialog(null);
        View d = failed.getWindow().getDecorView();
        // scaledDensity turns sp into pixels, so the title must be 18sp and the content 14sp.
        float sp = invest.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(invest.getString(R.string.invest_failed), text(d, R.id.dialog_title));
        assertEquals(18 * sp, ((TextView) d.findViewById(R.id.dialog_title)).getTextSize(), 0.01);
        assertEquals(invest.getString(R.string.if_question_please_make_call), text(d, R.id.dialog_content));
        assertEquals(14 * sp, ((TextView) d.findViewById(R.id.dialog_content)).getTextSize(), 0.01);
        click(d, R.id.dialog_right);
        Intent call = shadowOf(invest).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The payment failed, yet the packet stays at status 2 and the balance stays at 0.
        assertEquals(0, server().user(phone).balance, 0.001);
        assertEquals(2, used.status);
    }
}
