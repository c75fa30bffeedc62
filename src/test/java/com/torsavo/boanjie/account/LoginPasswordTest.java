/*
 * Tests the login password screens. A forgotten password is reset with an SMS code read from the
 * server, after which the new password logs in through login step two. A change made with the old
 * password takes effect only when the old one matches. Each test checks both what the screen shows
 * and what the server holds.
 */
package com.torsavo.boanjie.account;

import android.widget.TextView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginPasswordTest extends AccountTestBase {

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        newUser(phone, false, false, false, 0);
        // The phone arrives as the phoneNum extra. The header masks it as its first three digits,
        // four stars and its last four, so 13900000124 becomes 139****0124.
        ForgetLoginPwdActivity a = open(ForgetLoginPwdActivity.class, phone);
        assertTrue(((TextView) a.findViewById(R.id.tv_account_info)).getText().toString().contains(phone.substring(0, 3) + "****" + phone.substring(7)));
        click(a, R.id.tv_get_comfirm_code);
        toast(a.getString(R.string.send_confirm_code_tip));
        type(a, R.id.et_confirm_code, server().smsCode(phone));
        // A three-letter password is rejected with the rule toast before the valid one is tried on
        // the same screen.
        type(a, R.id.et_new_pwd, "abc");
        click(a, R.id.bt_login);
        toast("密码由6位以上数字、字母组合");
        type(a, R.id.et_new_pwd, "newpass99");
        click(a, R.id.bt_login);
        toast("密码修改成功");
        assertTrue(a.isFinishing());

        // No signIn: the login goes through the screen itself, which reaches HomeActivity only
        // with the new password.
        LoginStepTwoActivity login = open(LoginStepTwoActivity.class, phone);
        type(login, R.id.et_login_pwd, "newpass99");
        click(login, R.id.bt_login);
        started(login, HomeActivity.class);
    }

    @Test
    public void loginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
        String phone = newPhone();
        signIn(phone);
        ModifyLoginPwdActivity a = open(ModifyLoginPwdActivity.class, null);
        // With a wrong old password the server keeps PASSWORD. The second attempt changes only the
        // old-password field.
        type(a, R.id.et_old_pwd, "not-my-pwd");
        type(a, R.id.et_new_pwd, "changed77");
        click(a, R.id.bt_login);
        toast("原密码错误");
        assertEquals(PASSWORD, server().user(phone).password);
        type(a, R.id.et_old_pwd, PASSWORD);
        click(a, R.id.bt_login);
        toast(a.getString(R.string.modify_login_pwd_success));
        assertTrue(a.isFinishing());
        assertEquals("changed77", server().user(phone).password);
    }
}
