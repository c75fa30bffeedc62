/*
 * Tests the trading password screens: first-time setting under entry types 7 and 1, changing it
 * with the old one, and resetting a forgotten one after a name and ID check and an SMS code.
 * investCheckAccepts then asks the server, through the app's session, whether a password passes
 * the check used when investing. That confirms what was stored, beyond what the screens showed.
 */
package com.torsavo.boanjie.account;

import android.app.Dialog;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.network.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TradingPwdTest extends AccountTestBase {

    /** 投资时的交易密码核对是否接受 pwd */
    private boolean investCheckAccepts(String pwd) throws Exception {
        // The answer is null if the request failed; contains() then throws NullPointerException
        // and fails the test.
        String answer = call(ApiUrls.CHECK_TRADING_PWD, "{\"tradersPw\":\"" + pwd + "\"}");
        // The check is a plain text search for the literal flag in the JSON, not a parse.
        return answer.contains("\"isTrueTradersPw\":true");
    }

    @Test
    public void setTwiceTheSameSixDigitsAndAMismatchIsRefused() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, false, 0);
        signIn(phone);
        // Entry type 7 comes from the account info row. Success ends with a toast and closes the
        // screen.
        App.entryType = 7;
        SetTradingPwdActivity a = open(SetTradingPwdActivity.class, null);
        type(a, R.id.et_set_pwd, "135790");
        type(a, R.id.et_set_pwd_again, "135791");
        click(a, R.id.bt_sure);
        toast("两次密码输入不一致,请重新输入");
        // After the mismatch nothing is stored. Only the second field is corrected before trying
        // again.
        assertNull(server().user(phone).tradersPw);
        type(a, R.id.et_set_pwd_again, "135790");
        click(a, R.id.bt_sure);
        toast("交易密码设置成功");
        assertTrue(a.isFinishing());
        assertTrue(App.userInfo.isIsTradersPwBinded());
        assertTrue(investCheckAccepts("135790"));
    }

    @Test
    public void inTheRegisterFlowASuccessDialogEndsIt() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, false, 0);
        signIn(phone);
        // In the registration flow, success shows a single-button dialog titled with the
        // congratulation. Tapping the button finishes the screen.
        App.entryType = 1;
        SetTradingPwdActivity a = open(SetTradingPwdActivity.class, null);
        type(a, R.id.et_set_pwd, TRADING_PWD);
        type(a, R.id.et_set_pwd_again, TRADING_PWD);
        click(a, R.id.bt_sure);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您设置成功!", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());
        done.findViewById(R.id.dialog_single).performClick();
        assertTrue(a.isFinishing());
        assertTrue(investCheckAccepts(TRADING_PWD));
    }

    @Test
    public void changeNeedsTheRightOldPassword() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        signIn(phone);
        ModifyTradingPwdActivity a = open(ModifyTradingPwdActivity.class, null);
        // On this screen the first field takes the old password and the second the new one.
        // "000000" is not the TRADING_PWD the user was created with.
        type(a, R.id.et_set_pwd, "000000");
        type(a, R.id.et_set_pwd_again, "246802");
        click(a, R.id.bt_sure);
        toast("原交易密码错误");
        type(a, R.id.et_set_pwd, TRADING_PWD);
        click(a, R.id.bt_sure);
        toast(a.getString(R.string.trading_pwd_set_success));
        assertTrue(a.isFinishing());
        assertTrue(investCheckAccepts("246802"));
        // After the change, the old password no longer passes the check.
        assertTrue(!investCheckAccepts(TRADING_PWD));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheIdentityCheck() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        signIn(phone);
        ModifyTradingPwdActivity modify = open(ModifyTradingPwdActivity.class, null);
        click(modify, R.id.tv_forget_pwd);
        // Each later screen is opened directly, only after started confirms that it was launched,
        // because Robolectric does not run the launched activity.
        started(modify, VerifySelfActivity.class);

        VerifySelfActivity verify = open(VerifySelfActivity.class, null);
        type(verify, R.id.et_name, REAL_NAME);
        // The ID differs from ID_CARD in its last character, so it does not match the stored
        // identity.
        type(verify, R.id.et_id, "110105194912310021");
        click(verify, R.id.bt_next_step);
        toast("姓名或身份证号码与实名信息不一致");
        type(verify, R.id.et_id, ID_CARD);
        click(verify, R.id.bt_next_step);
        started(verify, TradingPwdActivity.class);

        TradingPwdActivity reset = open(TradingPwdActivity.class, null);
        click(reset, R.id.tv_get_comfirm_code);
        toast(reset.getString(R.string.send_confirm_code_tip));
        type(reset, R.id.et_confirm_code, server().smsCode(phone));
        type(reset, R.id.et_new_pwd, "808080");
        click(reset, R.id.bt_sure);
        toast(reset.getString(R.string.modify_success));
        assertTrue(reset.isFinishing());
        // The server stores the new digits, and the invest check accepts them.
        assertEquals("808080", server().user(phone).tradersPw);
        assertTrue(investCheckAccepts("808080"));
    }
}
