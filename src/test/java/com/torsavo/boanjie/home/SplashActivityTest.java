/*
 * Tests the start-up path from the launcher icon: the storage permission request, the delayed
 * hand-off to the guide on a first run or to home afterwards, and the automatic login from a saved
 * account. Each test launches SplashActivity through the launcher intent, moves the main looper
 * past the delay and checks which screen was started. The guide test then walks the pager to its
 * last page, whose start button leads home and records that the first run is over.
 */
package com.torsavo.boanjie.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.AesUtils;
import com.torsavo.boanjie.util.PreferenceHelper;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends ScreenTestBase {

    /**
     * Granting WRITE_EXTERNAL_STORAGE up front lets the permission request succeed without going
     * through the permission screens.
     */
    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 桌面图标的启动 intent 打开的界面 */
    private SplashActivity launch() {
        // The launcher intent is resolved through the package manager, so the test fails if the
        // manifest's launcher activity is not SplashActivity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        return open(SplashActivity.class, main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    @Test
    public void firstRunShowsTheGuideThenHomeAndLaterRunsGoHome() throws Exception {
        grantStorage();
        SplashActivity splash = launch();
        toast("成功获取读写权限");
        // Advancing the main looper by 1100 ms runs the splash's delayed step before the started
        // screen is checked.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent guideIntent = started(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());

        GuideActivity guide = open(GuideActivity.class, guideIntent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View start = guide.findViewById(R.id.bt_start);
        // The start button stays GONE until the last of the three pages, index 2, is current.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        started(guide, HomeActivity.class);
        assertTrue(guide.isFinishing());
        // isFirstLogin defaults to true when absent, so reading false proves that the guide saved
        // it.
        assertFalse(new PreferenceHelper("account_info").getBoolean("isFirstLogin", true));

        // A second launch, now with isFirstLogin false, skips the guide and goes home.
        splash = launch();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1100));
        started(splash, HomeActivity.class);
    }

    @Test
    public void aSavedAccountLogsInAgainWithItsCardBeforeHome() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, false, 88);
        PreferenceHelper prefs = new PreferenceHelper("account_info");
        grantStorage();
        prefs.putBoolean("isFirstLogin", false);
        prefs.putString("account", phone);
        // The saved password is stored encrypted with the local key, in the form the splash reads
        // back before logging in.
        prefs.putString("password", AesUtils.encrypt(AesUtils.localKey(), PASSWORD));
        SplashActivity splash = launch();
        started(splash, HomeActivity.class);
        assertEquals(phone, App.userInfo.getMobilePhone());
        assertEquals(88, App.userInfo.getBalanceMoney(), 0.001);
        // The user was created with a balance of 88 and a bank card, and both must be loaded into
        // App before home opens.
        assertEquals("招商银行", App.extraInfo.getSelectBankCardAndBankVoBean().getBankName());
    }

    @Test
    public void refusingTheStoragePermissionStillGoesOn() throws Exception {
        SplashActivity splash = launch();
        // AndPermission 先问是否要解释, 再向系统申请; 用户拒绝
        Intent ask = started(splash, PermissionActivity.class);
        // Setting up the first PermissionActivity runs the rationale step, which then starts a
        // second PermissionActivity for the actual system request.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        Intent request = started(splash, PermissionActivity.class);
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Denying the permission must still lead to the failure toast and, after the delay, to the
        // guide, since isFirstLogin was never cleared.
        system.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        toast("获取读写权限失败");
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1100));
        started(splash, GuideActivity.class);
    }
}
