/*
 * Tests the account info screen for a fresh user, a fully set-up user and no user at all. For each
 * case the tests check the row labels, which screen a tap on each row opens, and what
 * App.entryType the row sets before opening it. Each tap is followed by started, which takes the
 * launch off the queue, so the next check sees only the next launch.
 */
package com.torsavo.boanjie.account;

import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountInfoTest extends AccountTestBase {

    private static String text(AccountInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserIsOfferedEachStepInTurn() throws Exception {
        // A fresh user has no name, card or trading password, so every row offers its first step.
        signIn(newPhone());
        AccountInfoActivity a = open(AccountInfoActivity.class, null);
        assertEquals("去认证", text(a, R.id.tv_certification_statue));
        assertEquals("去绑定", text(a, R.id.tv_bank_card_num));
        assertEquals("设置", text(a, R.id.tv_trading_pwd_type));
        assertEquals("当前版本 1.0", text(a, R.id.tv_version));
        click(a, R.id.rl_certification);
        started(a, CertificationActivity.class);
        // The certification, bank and trading password rows set entryType to 5, 6 and 7. The bank
        // row goes to certification first because this user is unverified.
        assertEquals(5, App.entryType);
        click(a, R.id.rl_bank_bind);
        started(a, CertificationActivity.class);
        assertEquals(6, App.entryType);
        click(a, R.id.rl_trading_pwd);
        started(a, SetTradingPwdActivity.class);
        assertEquals(7, App.entryType);
        click(a, R.id.rl_retrieve_login_password);
        started(a, ModifyLoginPwdActivity.class);
    }

    @Test
    public void completeUserSeesTheStatesAndChangesTheTradingPassword() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        signIn(phone);
        AccountInfoActivity a = open(AccountInfoActivity.class, null);
        // The name shows its first character and a star. The card 6225880112345678 shows its first
        // four digits, nine stars and its last three, which adds up to all 16 digits.
        assertEquals("张*", text(a, R.id.tv_certification_statue));
        assertEquals("招商银行 6225*********678", text(a, R.id.tv_bank_card_num));
        assertEquals("修改", text(a, R.id.tv_trading_pwd_type));
        click(a, R.id.rl_bank_bind);
        // With a card bound, the bank row opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.rl_trading_pwd);
        started(a, ModifyTradingPwdActivity.class);
    }

    @Test
    public void withoutUserInfoTheTradingPasswordRowDoesNothing() throws Exception {
        // No signIn here, so App.userInfo is still the null set by resetApp.
        AccountInfoActivity a = open(AccountInfoActivity.class, null);
        click(a, R.id.rl_trading_pwd);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
