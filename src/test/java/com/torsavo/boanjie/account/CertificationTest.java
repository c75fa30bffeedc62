/*
 * Tests the real-name check screen. It checks an ID refused before any request, a server refusal
 * that reports how many attempts remain, and success. On success the refreshed user is verified,
 * and the next step depends on App.entryType: 1 goes on to card binding and 5 finishes with a
 * toast. fill only types and taps submit; each test then waits for its own outcome.
 */
package com.torsavo.boanjie.account;

import android.app.Dialog;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CertificationTest extends AccountTestBase {

    private CertificationActivity fill(String name, String id) {
        CertificationActivity a = open(CertificationActivity.class, null);
        type(a, R.id.et_name, name);
        type(a, R.id.et_id_num, id);
        click(a, R.id.bt_register);
        return a;
    }

    @Test
    public void badIdIsRefusedBeforeAskingTheServer() throws Exception {
        String phone = newPhone();
        signIn(phone);
        CertificationActivity a = fill(REAL_NAME, "110105194912310021");
        toast(a.getString(R.string.id_error_please_input_again));
        assertNull(server().user(phone).idCard);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedCheckSaysHowManyTriesAreLeft() throws Exception {
        signIn(newPhone());
        fill("Tom", ID_CARD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) failed.findViewById(R.id.dialog_content)).getText().toString().startsWith("您还有2次实名认证机会"));
        failed.findViewById(R.id.dialog_single).performClick();
        assertFalse(failed.isShowing());
        // App.userInfo is not changed by the refusal.
        assertFalse(App.userInfo.isIsIdentityVerified());
    }

    @Test
    public void verifiedUserIsRefreshedAndGoesOnToBindACardInTheRegisterFlow() throws Exception {
        String phone = newPhone();
        signIn(phone);
        App.entryType = 1;
        CertificationActivity a = fill(REAL_NAME, ID_CARD);
        started(a, BindBankCardActivity.class);
        assertTrue(App.userInfo.isIsIdentityVerified());
        assertEquals(REAL_NAME, App.userInfo.getRealName());
        assertEquals(ID_CARD, server().user(phone).idCard);
    }

    @Test
    public void fromSecuritySettingsItJustSaysSo() throws Exception {
        signIn(newPhone());
        App.entryType = 5;
        CertificationActivity a = fill(REAL_NAME, ID_CARD);
        toast(a.getString(R.string.certification_successfully));
        assertTrue(a.isFinishing());
        assertTrue(App.userInfo.isIsIdentityVerified());
        assertFalse(App.userInfo.isIsBandCard());
    }
}
