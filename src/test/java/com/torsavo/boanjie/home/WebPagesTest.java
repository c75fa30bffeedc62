/*
 * Tests Html5Activity with its JavaScript bridge named control, plus the campaign list, the more
 * screen and advice feedback. Pages are opened through page(), and the WebView is taken out of its
 * ScrollWebView wrapper. Calls from a page's script are simulated by invoking the registered
 * interface object through reflection. Robolectric's ShadowWebView records loaded URLs and back
 * calls, and it lets the test fire the page-finished callback itself.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.interact.AdviceFeedbackActivity;
import com.torsavo.boanjie.interact.MoreActivity;
import com.torsavo.boanjie.interact.WonderfulActivity;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.widget.ScrollWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Html5Activity (网页与 control 桥), 精彩活动, 更多, 意见反馈 */
public class WebPagesTest extends ScreenTestBase {

    /**
     * Starts the page the way app code does, through Html5Activity.start on the application
     * context, then builds the activity from the intent that call recorded.
     */
    private Html5Activity page(String url) {
        Html5Activity.start(RuntimeEnvironment.getApplication(), url, "标题");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
    }

    private static WebView webView(Html5Activity a) {
        // The ScrollWebView is the first child of web_layout and wraps the WebView returned by
        // getView().
        return (WebView) ((ScrollWebView) ((ViewGroup) a.findViewById(R.id.web_layout)).getChildAt(0)).getView();
    }

    private static void bridge(WebView web, String isSuccess) throws Exception {
        // Fetches the object registered under "control", the one a page's script would call.
        // setAccessible lets the reflective call go through even when its class is not public.
        Object control = shadowOf(web).getJavascriptInterface("control");
        Method m = control.getClass().getMethod("onRechargeResult", String.class);
        m.setAccessible(true);
        m.invoke(control, isSuccess);
    }

    @Test
    public void aPageOpensWithTheSessionCookieAndItsTitleAndBackGoesBackThenCloses() throws Exception {
        signIn(newPhone());
        Html5Activity a = page(ApiUrls.ABOUT_US);
        WebView web = webView(a);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(ApiUrls.ABOUT_US, shadow.getLastLoadedUrl());
        // Mixed content must be refused, and the signed-in SESSION cookie must already be in the
        // CookieManager for the page's address.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.ABOUT_US).contains("SESSION="));
        // Until the page finishes, the toolbar shows a loading title.
        assertEquals("正在加载页面", text(a.getWindow().getDecorView(), R.id.toolbar_title));
        // 页面加载完: 标题换成网页的标题 (Robolectric 的 WebView 以地址为标题), 再让网页隐藏它自己的标题栏
        shadow.getWebViewClient().onPageFinished(web, ApiUrls.ABOUT_US);
        assertEquals(ApiUrls.ABOUT_US, text(a.getWindow().getDecorView(), R.id.toolbar_title));
        // The hidehead() call only appears after the main looper is idled, so it runs as a posted
        // step after onPageFinished.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("javascript:hidehead()", shadow.getLastLoadedUrl());

        // With history present, back calls goBack once and keeps the activity open.
        shadow.setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Real time, not looper time, passes between the two presses before back is tried with no
        // history left.
        Thread.sleep(1600);
        shadow.setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePagesPaidRechargeRefreshesTheBalanceAndClosesAFailedOneStays() throws Exception {
        String phone = newPhone();
        signIn(phone);
        Html5Activity a = page(ApiUrls.RECHARGE_URL);
        WebView web = webView(a);
        // A failed recharge result leaves the page open.
        bridge(web, "false");
        shadowOf(a.getMainLooper()).idle();
        assertFalse(a.isFinishing());

        // The server balance is raised before the success call, so the refreshed user data must
        // show 100.
        server().recharge(phone, 100);
        bridge(web, "true");
        waitFor(a::isFinishing);
        assertEquals(100, App.userInfo.getBalanceMoney(), 0.001);

        // rechargeFrom is static App state. With 1, a successful recharge opens home on tab 1 and
        // closes the page; it is reset to 0 so later tests take the default path.
        App.rechargeFrom = 1;
        a = page(ApiUrls.RECHARGE_URL);
        bridge(webView(a), "true");
        assertEquals(1, started(a, HomeActivity.class).getIntExtra("tab", 0));
        assertTrue(a.isFinishing());
        App.rechargeFrom = 0;
    }

    @Test
    public void thePageSwitchesTheHomeTab() throws Exception {
        Html5Activity a = page(ApiUrls.ABOUT_US);
        Object control = shadowOf(webView(a)).getJavascriptInterface("control");
        // switchTab takes an int. A page asking for tab 2 reopens home with that tab and closes
        // itself.
        Method m = control.getClass().getMethod("switchTab", int.class);
        m.setAccessible(true);
        m.invoke(control, 2);
        assertEquals(2, started(a, HomeActivity.class).getIntExtra("tab", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void campaignsListFromTheStandInAndOpenTheirPagesAndMoreOpens() throws Exception {
        WonderfulActivity w = open(WonderfulActivity.class, null);
        XRecyclerView list = (XRecyclerView) w.findViewById(R.id.xRecyclerview);
        // Three campaigns plus one more adapter position.
        waitFor(() -> list.getAdapter().getItemCount() == 3 + 1);
        assertEquals("精彩活动", text(w.getWindow().getDecorView(), R.id.toolbar_title));
        list.scrollToPosition(2);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("邀请好友得红包", text(row, R.id.tv_title));
        row.performClick();
        Intent next = started(w, Html5Activity.class);
        // The campaign row opens its own link, built on BASE_URL.
        assertEquals(ApiUrls.BASE_URL + "h5/invite.html", next.getBundleExtra("bundle").getString("url"));

        MoreActivity more = open(MoreActivity.class, null);
        assertEquals("更多", text(more.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredWhenWritten() throws Exception {
        String phone = newPhone();
        signIn(phone);
        AdviceFeedbackActivity a = open(AdviceFeedbackActivity.class, null);
        // Committing an empty box only shows the please-input toast.
        click(a.getWindow().getDecorView(), R.id.bt_commit);
        toast(a.getString(R.string.please_input_your_good_advice));
        // et_count need not be an EditText itself, so the input is found by searching inside it.
        EditText input = findEditText(a.findViewById(R.id.et_count));
        input.setText("希望增加更多短期标");
        click(a.getWindow().getDecorView(), R.id.bt_commit);
        toast(a.getString(R.string.commit_success));
        synchronized (server()) {
            // The last stored feedback must carry the signed-in phone and the typed text.
            assertEquals(phone, server().feedbacks.get(server().feedbacks.size() - 1).mobilePhone);
            assertEquals("希望增加更多短期标", server().feedbacks.get(server().feedbacks.size() - 1).content);
        }
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEditText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
