/*
 * Tests registration. The test asks for an SMS code, which shows a toast and a "(N秒)" countdown,
 * then reads the code from the server and registers. The result is a two-button dialog: the right
 * button goes to the real-name check with entry type 1, and the left goes home. The tests also
 * cover an inviter's phone being saved, a wrong code and a short password being refused, and the
 * protocol link opening a web page.
 */
package com.torsavo.boanjie.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.network.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AccountTestBase {

    /** 取验证码、填验证码和密码、注册, 返回成功对话框 */
    private Dialog register(RegisterActivity a, String phone) throws Exception {
        click(a, R.id.tv_get_comfirm_code);
        toast(a.getString(R.string.send_confirm_code_tip));
        assertTrue(((TextView) a.findViewById(R.id.tv_get_comfirm_code)).getText().toString().matches("\\(\\d+秒\\)"));
        type(a, R.id.et_comfirm_code, server().smsCode(phone));
        type(a, R.id.et_set_pwd, PASSWORD);
        click(a, R.id.bt_register);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right) != null);
        assertEquals(phone, App.userInfo.getMobilePhone());
        assertEquals(PASSWORD, server().user(phone).password);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void registersAndGoesOnToTheRealNameCheck() throws Exception {
        String phone = newPhone();
        RegisterActivity a = open(RegisterActivity.class, phone);
        Dialog done = register(a, phone);
        done.findViewById(R.id.dialog_right).performClick();
        started(a, CertificationActivity.class);
        // Registration sets entry type 1, the flow that certification, card binding and the
        // trading password follow.
        assertEquals(1, App.entryType);
        assertTrue(a.isFinishing());
    }

    @Test
    public void registersWithAnInviterAndCancelGoesHome() throws Exception {
        String inviter = newPhone();
        // The inviter must exist already. Its phone, typed as the invite code, is stored as the
        // new user's inviter.
        newUser(inviter, false, false, false, 0);
        String phone = newPhone();
        RegisterActivity a = open(RegisterActivity.class, phone);
        type(a, R.id.et_invite_code, inviter);
        register(a, phone).findViewById(R.id.dialog_left).performClick();
        started(a, HomeActivity.class);
        assertEquals(inviter, server().user(phone).inviter);
    }

    @Test
    public void wrongCodeShowsTheMessage() throws Exception {
        String phone = newPhone();
        RegisterActivity a = open(RegisterActivity.class, phone);
        // No code was requested, so "000000" is refused and the server creates no user.
        type(a, R.id.et_comfirm_code, "000000");
        type(a, R.id.et_set_pwd, PASSWORD);
        click(a, R.id.bt_register);
        toast("验证码错误");
        assertNull(server().user(phone));
        // With the wrong code still entered, a three-letter password brings the password rule
        // message instead of the code error.
        type(a, R.id.et_set_pwd, "abc");
        click(a, R.id.bt_register);
        toast("登录密码由6位以上数字、字母组合");
    }

    @Test
    public void protocolOpensItsPage() throws Exception {
        RegisterActivity a = open(RegisterActivity.class, newPhone());
        click(a, R.id.tv_register_rule);
        Intent page = started(a, Html5Activity.class);
        // The page URL is passed inside a Bundle stored under the "bundle" extra, not as a direct
        // extra.
        assertNotNull(page.getBundleExtra("bundle"));
        assertEquals(ApiUrls.REGISTER_PROTOCOL, page.getBundleExtra("bundle").getString("url"));
    }
}
