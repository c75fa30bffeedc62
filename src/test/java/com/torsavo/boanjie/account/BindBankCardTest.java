/*
 * Tests the card binding screen. A bank is picked through the bank list screen, whose result
 * intent is handed back to the binding screen. The test then requests an SMS code, reads it
 * directly from the server and binds the card. Where the screen goes afterwards depends on
 * App.entryType: 1 continues to the trading password screen and 6 closes with a toast. A code
 * request made before a bank is chosen is refused and never reaches the server.
 */
package com.torsavo.boanjie.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.NumberUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindBankCardTest extends AccountTestBase {

    /** 在选银行界面里点招商银行 (限额: 单笔5万, 单日20万), 返回界面交回的结果 */
    private Intent chooseCmb() throws Exception {
        ChooseBankActivity a = open(ChooseBankActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The wait lasts until the bank list has loaded all 11 entries.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The list is measured and laid out large enough for every row to get a view holder.
        // Without this layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("招商银行", ((TextView) row.findViewById(R.id.tv_bank)).getText().toString());
        // The expected limits are built with the app's own NumberUtils.formatDecimal at two
        // decimals, so the test follows its number format.
        assertEquals(NumberUtils.formatDecimal(5, 2) + "万", ((TextView) row.findViewById(R.id.tv_single_limit)).getText().toString());
        assertEquals(NumberUtils.formatDecimal(20, 2) + "万", ((TextView) row.findViewById(R.id.tv_single_day_limit)).getText().toString());
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // The chooser answers RESULT_OK and finishes. Its result intent is what the binding screen
        // is then given.
        return shadowOf(a).getResultIntent();
    }

    private BindBankCardActivity openWithBank(String phone) throws Exception {
        BindBankCardActivity a = open(BindBankCardActivity.class, null);
        // Opened without a phone extra. The name field is filled from the signed-in user, who must
        // already be verified.
        assertEquals(REAL_NAME, ((TextView) a.findViewById(R.id.et_bind_name)).getText().toString());
        click(a, R.id.rl_choose_bank);
        // receiveResult matches the result to the request by the intent that started(...) just
        // consumed.
        shadowOf(a).receiveResult(started(a, ChooseBankActivity.class), Activity.RESULT_OK, chooseCmb());
        assertEquals("招商银行", ((TextView) a.findViewById(R.id.tv_bind_bank_name)).getText().toString());
        type(a, R.id.et_bank_card_num, "6214830212345678");
        type(a, R.id.et_tel_num, phone);
        return a;
    }

    @Test
    public void cardIsBoundWithTheSmsCodeAndTheRegisterFlowGoesOnToTheTradingPassword() throws Exception {
        String phone = newPhone();
        newUser(phone, true, false, false, 0);
        signIn(phone);
        // Entry type 1 is the registration flow. After binding, the flow continues to the trading
        // password screen.
        App.entryType = 1;
        BindBankCardActivity a = openWithBank(phone);
        click(a, R.id.tv_get_comfirm_code);
        toast(a.getString(R.string.send_confirm_code_tip));
        // The code is read from the server's record for this phone, so the bind request passes the
        // code check.
        type(a, R.id.et_comfirm_code, server().smsCode(phone));
        click(a, R.id.bt_bind);
        started(a, SetTradingPwdActivity.class);
        assertEquals("6214830212345678", server().user(phone).bankCardCode);
        assertEquals("CMB", server().user(phone).bankCode);
        assertTrue(App.userInfo.isIsBandCard());
        // Both the user info and App.extraInfo's selected card are updated after binding.
        assertEquals("6214830212345678", App.extraInfo.getSelectBankCardAndBankVoBean().getCardCode());
    }

    @Test
    public void fromSecuritySettingsItSaysBoundAndCloses() throws Exception {
        String phone = newPhone();
        newUser(phone, true, false, false, 0);
        signIn(phone);
        // Entry type 6 comes from the account info bank row. The screen ends with a toast instead
        // of moving on.
        App.entryType = 6;
        BindBankCardActivity a = openWithBank(phone);
        click(a, R.id.tv_get_comfirm_code);
        // The code must exist on the server before the wrong one is sent, so the refusal comes
        // from the server's code comparison.
        waitFor(() -> server().smsCode(phone) != null);
        type(a, R.id.et_comfirm_code, "000000");
        click(a, R.id.bt_bind);
        // The wait is for a dialog that has a single-button id, meaning the error dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("验证码错误", ((TextView) failed.findViewById(R.id.dialog_content)).getText().toString());
        failed.findViewById(R.id.dialog_single).performClick();
        assertFalse(failed.isShowing());
        // The retry uses the same screen with the real code. Only the code field changes.
        type(a, R.id.et_comfirm_code, server().smsCode(phone));
        click(a, R.id.bt_bind);
        toast("绑卡成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void askingForTheCodeBeforeChoosingTheBankIsRefused() throws Exception {
        String phone = newPhone();
        newUser(phone, true, false, false, 0);
        signIn(phone);
        BindBankCardActivity a = open(BindBankCardActivity.class, null);
        type(a, R.id.et_bank_card_num, "6214830212345678");
        type(a, R.id.et_tel_num, phone);
        click(a, R.id.tv_get_comfirm_code);
        toast("请选择银行");
        // No code was ever issued for this phone, which shows the request never reached the
        // server.
        assertNull(server().smsCode(phone));
    }
}
