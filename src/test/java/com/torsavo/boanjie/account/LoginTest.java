/*
 * Tests the two-step login. Step one sends a known phone to the password step and an unknown one
 * to registration, passing the digits on without spaces. Step two logs in, keeps the account and
 * an encrypted password in the "account_info" preferences, and loads the bound card into
 * App.extraInfo. A wrong password leaves App.userInfo null and offers the reset screen with the
 * same phone.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.util.AesUtils;
import com.torsavo.boanjie.util.PreferenceHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTestBase {

    /**
     * Groups the digits 3-4-4, as the phone field shows them: 13900000124 becomes "139 0000 0124".
     */
    private String spaced(String phone) {
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    @Test
    public void stepOneSendsRegisteredPhonesToPasswordAndNewOnesToRegister() throws Exception {
        String known = newPhone();
        newUser(known, false, false, false, 0);
        LoginStepOneActivity one = open(LoginStepOneActivity.class, null);
        type(one, R.id.et_login_tel_num, known);
        // Typing one character at a time lets the field insert its spaces.
        assertEquals(spaced(known), ((TextView) one.findViewById(R.id.et_login_tel_num)).getText().toString());
        click(one, R.id.bt_next_step);
        // The next step receives the plain digits in the phoneNum extra, not the spaced text.
        assertEquals(known, started(one, LoginStepTwoActivity.class).getStringExtra("phoneNum"));
        assertTrue(one.isFinishing());

        // This number was never created on the server, so step one sends it to registration.
        String fresh = newPhone();
        one = open(LoginStepOneActivity.class, null);
        type(one, R.id.et_login_tel_num, fresh);
        click(one, R.id.bt_next_step);
        assertEquals(fresh, started(one, RegisterActivity.class).getStringExtra("phoneNum"));
    }

    @Test
    public void stepOneRefusesAnInvalidPhone() throws Exception {
        LoginStepOneActivity one = open(LoginStepOneActivity.class, null);
        // Only seven digits, so the screen refuses it with a toast and starts nothing.
        type(one, R.id.et_login_tel_num, "1234567");
        click(one, R.id.bt_next_step);
        toast(one.getString(R.string.phone_num_error_please_again));
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void rightPasswordLogsInSavesTheAccountAndLoadsTheCard() throws Exception {
        String phone = newPhone();
        // A user with a bound card, so that logging in also fills the selected card.
        newUser(phone, true, true, false, 0);
        LoginStepTwoActivity two = open(LoginStepTwoActivity.class, phone);
        assertEquals(phone, ((TextView) two.findViewById(R.id.tv_account)).getText().toString());
        type(two, R.id.et_login_pwd, PASSWORD);
        click(two, R.id.bt_login);
        started(two, HomeActivity.class);
        assertEquals(phone, App.userInfo.getMobilePhone());
        assertEquals("6225880112345678", App.extraInfo.getSelectBankCardAndBankVoBean().getCardCode());
        PreferenceHelper prefs = new PreferenceHelper("account_info");
        assertEquals(phone, prefs.getString("account"));
        String saved = prefs.getString("password");
        // The stored password must differ from the plain text and decrypt back to it with
        // AesUtils.localKey().
        assertTrue(!PASSWORD.equals(saved));
        assertEquals(PASSWORD, AesUtils.decrypt(AesUtils.localKey(), saved));
        // 密钥不写在代码里; 同一个密码每次加密得到的密文都不同
        try {
            // With a different key, decryption either throws BadPaddingException or yields text
            // other than the password. Both outcomes pass.
            assertNotEquals(PASSWORD, AesUtils.decrypt("CHANGEME", saved));
        } catch (javax.crypto.BadPaddingException expected) {
        }
        // Encrypting the same password twice must give different output.
        assertNotEquals(AesUtils.encrypt(AesUtils.localKey(), PASSWORD), AesUtils.encrypt(AesUtils.localKey(), PASSWORD));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndForgotOpensTheReset() throws Exception {
        String phone = newPhone();
        newUser(phone, false, false, false, 0);
        LoginStepTwoActivity two = open(LoginStepTwoActivity.class, phone);
        type(two, R.id.et_login_pwd, "wrong-pwd");
        click(two, R.id.bt_login);
        toast("密码错误");
        // A rejected login sets no user info.
        assertNull(App.userInfo);
        click(two, R.id.tv_forget_pwd);
        Intent reset = started(two, ForgetLoginPwdActivity.class);
        assertEquals(phone, reset.getStringExtra("phoneNum"));
    }
}
