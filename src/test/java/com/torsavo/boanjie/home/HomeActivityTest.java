/*
 * Robolectric tests for the main screen's three tabs. They cover choosing a tab from the "tab"
 * extra and the radio buttons, the home tab's featured product, notices and banners, and the
 * finance list with paging. They also cover the mine tab's login gate, account display, entries,
 * session expiry and logout. Each test opens screens through the ScreenTestBase helpers and checks
 * the intent of each screen launched. The data behind the screens comes from server(); tests that
 * change it lock it and restore it in finally blocks, so later tests see the original products and
 * statuses.
 */
package com.torsavo.boanjie.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.AccountInfoActivity;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.interact.AdviceFeedbackActivity;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.mine.FinancialDetailsActivity;
import com.torsavo.boanjie.mine.MyInvestActivity;
import com.torsavo.boanjie.mine.MyWelfareActivity;
import com.torsavo.boanjie.mine.PaymentScheduleActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.stub.PlatformServer;
import com.torsavo.boanjie.util.PreferenceHelper;
import com.torsavo.boanjie.widget.NoticeView;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ScreenTestBase {

    /**
     * The activity under test. Each test reassigns it, and tab() always reads from it, so it must
     * be set before tab() is called.
     */
    private HomeActivity home;

    /**
     * Finds the fragment tagged "tab" plus the index (tab(0) looks up "tab0"), fails the test
     * unless it exists and is visible, and returns its root view.
     */
    private View tab(int tab) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("tab" + tab);
        assertTrue(f != null && f.isVisible());
        return f.getView();
    }

    /**
     * Html5Activity receives its address inside a Bundle extra named "bundle", not as a plain
     * extra, so the lookup goes through getBundleExtra.
     */
    private String url(Intent html5) {
        return html5.getBundleExtra("bundle").getString("url");
    }

    @Test
    public void theTabExtraSelectsTheTabOnStartAndOnANewIntent() throws Exception {
        // setup() runs create, start and resume. The controller is kept so that newIntent can
        // later be delivered to the same activity.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 1)).setup();
        home = c.get();
        // Extra value 1 must both check the finance radio button and show the fragment holding the
        // product list.
        assertTrue(((RadioButton) home.findViewById(R.id.rb_finance)).isChecked());
        assertTrue(tab(1).findViewById(R.id.recyclerView) != null);
        c.newIntent(new Intent(home, HomeActivity.class).putExtra("tab", 2));
        // Idling the main looper runs the work queued by the new intent before the visible tab is
        // checked.
        shadowOf(home.getMainLooper()).idle();
        assertTrue(tab(2).findViewById(R.id.rl_my_invest) != null);
        // A click on the home radio button, not only an extra, must bring back tab 0 with its
        // banner.
        click(home.getWindow().getDecorView(), R.id.rb_home);
        shadowOf(home.getMainLooper()).idle();
        assertTrue(tab(0).findViewById(R.id.banner) != null);
    }

    @Test
    public void homeTabShowsBannersNoticesAndTheFeaturedProduct() throws Exception {
        home = open(HomeActivity.class, null);
        View v = tab(0);
        // The button text is set only once the product request answers, so the test waits for it
        // before reading the other fields.
        waitFor(() -> "立即投标".equals(text(v, R.id.bt_right_invest)));
        PlatformServer.Product p = server().product("BJ20240601");
        assertEquals("8.0%+4.0%", text(v, R.id.tv_annual_earnings_num));
        assertEquals("7天期限", text(v, R.id.tv_biao_time));
        // The remaining amount is total minus raised money with two decimals. For example, a total
        // of 100000 with 40000 raised gives 剩余60000.00元.
        assertEquals(String.format("剩余%.2f元", p.totalMoney - p.currentMoney), text(v, R.id.tv_balance));
        click(v, R.id.bt_right_invest);
        Intent next = started(home, ProjectDetailsActivity.class);
        // The featured product's id is passed on as the orderId extra.
        assertEquals("BJ20240601", next.getStringExtra("orderId"));

        NoticeView notices = (NoticeView) v.findViewById(R.id.noticeView);
        // Three notices are expected, and the first child holds the first notice's title.
        waitFor(() -> notices.getChildCount() == 3);
        assertEquals("关于端午节假期回款安排的公告", ((TextView) notices.getChildAt(0)).getText().toString());

        Banner banner = (Banner) v.findViewById(R.id.banner);
        // The first child of the Banner is taken as its ViewPager; it has no adapter or pages
        // until the banner data arrives.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        // Clicking the first banner page opens its link in Html5Activity under the banner's title.
        pages.getChildAt(0).performClick();
        next = started(home, Html5Activity.class);
        assertEquals(ApiUrls.BASE_URL + "h5/about.html", url(next));
        assertEquals("关于我们", next.getBundleExtra("bundle").getString("title"));

        // Each of the three shortcuts opens a fixed ApiUrls address in Html5Activity.
        click(v, R.id.ll_about_us);
        assertEquals(ApiUrls.ABOUT_US, url(started(home, Html5Activity.class)));
        click(v, R.id.ll_security);
        assertEquals(ApiUrls.SECURITY, url(started(home, Html5Activity.class)));
        click(v, R.id.ll_invite_friends);
        assertEquals(ApiUrls.INVITE_FRIENDS, url(started(home, Html5Activity.class)));
    }

    @Test
    public void financeTabListsPagesAndOpensAProduct() throws Exception {
        home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 1));
        XRecyclerView list = (XRecyclerView) tab(1).findViewById(R.id.recyclerView);
        // Five product rows plus two more adapter positions make the count of 7.
        waitFor(() -> list.getAdapter().getItemCount() == 5 + 2);
        // Scrolling far past the end asks for more rows. The footer must then report that there is
        // no more data, and the count stays at 7 because nothing was added.
        list.scrollBy(0, 100000);
        waitFor(() -> footer(list).equals("没有更多了"));
        assertEquals(7, list.getAdapter().getItemCount());
        // Adapter position 2 must hold the Audi product; scrolling there first lets its view
        // holder be bound before it is read.
        list.scrollToPosition(2);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("车贷宝-奥迪A4L抵押借款", text(row, R.id.tv_project_name));
        assertEquals("9.5%+1.0%", text(row, R.id.tv_earning_rate));
        assertEquals("30天", text(row, R.id.tv_invest_period));
        PlatformServer.Product p = server().product("BJ20240602");
        // The percent is raised money over total, times 100, rounded. For example, 40000 of 100000
        // gives "40%", and 333 of 1000 gives 33.3, shown as "33%".
        assertEquals(Math.round(p.currentMoney * 100 / p.totalMoney) + "%", text(row, R.id.tv_percent));
        row.performClick();
        Intent next = started(home, ProjectDetailsActivity.class);
        assertEquals("BJ20240602", next.getStringExtra("orderId"));
        // The row passes both the id and the project name to the details screen.
        assertEquals("车贷宝-奥迪A4L抵押借款", next.getStringExtra("projectName"));
    }

    @Test
    public void homeTabShowsThePeriodAgainWhenASoldOutProductIsOpenOnRefresh() throws Exception {
        // Status 6 is the one the home tab must show as sold out. The lock guards the shared
        // product while it changes.
        PlatformServer.Product p = server().product("BJ20240601");
        synchronized (server()) {
            p.orderStatus = 6;
        }
        try {
            home = open(HomeActivity.class, null);
            View v = tab(0);
            waitFor(() -> "已售罄".equals(text(v, R.id.bt_right_invest)));
            // A sold-out product hides the period text as INVISIBLE, so its space in the layout is
            // kept.
            assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_biao_time).getVisibility());
            synchronized (server()) {
                p.orderStatus = 5;
            }
            ((HomeFragment) home.getSupportFragmentManager().findFragmentByTag("tab0")).onRefresh();
            // Calling onRefresh directly starts a new load. Two seconds of looper time let any
            // delayed steps of the refresh run before the test waits for the new button text.
            shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> "立即投标".equals(text(v, R.id.bt_right_invest)));
            // Once the product is back at status 5, the period must show again instead of staying
            // hidden from the sold-out state.
            assertEquals(View.VISIBLE, v.findViewById(R.id.tv_biao_time).getVisibility());
        } finally {
            synchronized (server()) {
                p.orderStatus = 5;
            }
        }
    }

    @Test
    public void financeTabLoadsAFailedPageAgain() throws Exception {
        // Four extra fully raised products with status 9 give the finance list more rows than the
        // five seen in the other finance test. Each has its own BJT id so that exactly these can
        // be removed again.
        List<PlatformServer.Product> added = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            PlatformServer.Product p = new PlatformServer.Product();
            p.orderId = "BJT" + i;
            p.subjectName = "加页" + i;
            p.orderStatus = 9;
            p.totalMoney = p.currentMoney = 1000;
            added.add(p);
        }
        synchronized (server()) {
            server().products.addAll(added);
        }
        try {
            home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 1));
            failLoadMoreThenRetry((XRecyclerView) tab(1).findViewById(R.id.recyclerView), ApiUrls.FINANCE_LIST, 8, 9);
        } finally {
            synchronized (server()) {
                // Removing the added products in finally restores the product list even if the
                // retry check failed.
                server().products.removeAll(added);
            }
        }
    }

    @Test
    public void mineTabOpensTheLoginFirstThenShowsTheAccountAndOpensItsEntries() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 2)).setup();
        home = c.get();
        // Opening the mine tab without a session starts the login screen first. That launch intent
        // is then used to open the real login activity.
        LoginStepOneActivity login = open(LoginStepOneActivity.class, started(home, LoginStepOneActivity.class));
        // Home is paused while login is in front, so the later resume is where home reacts to the
        // abandoned login.
        c.pause();
        // 没有登录就离开登录界面: 主页回到首页, 不再打开登录
        login.onBackPressed();
        assertTrue(login.isFinishing());
        c.resume();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(tab(0).findViewById(R.id.banner) != null);
        // The login-flow flag is cleared, and no second login screen is started on resume.
        assertFalse(App.inLoginFlow);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Choosing the mine tab again still requires login.
        click(home.getWindow().getDecorView(), R.id.rb_mine);
        started(home, LoginStepOneActivity.class);

        String phone = newPhone();
        // The new user has a balance of 1234.5, which the tab shows with two decimals as
        // "1234.50".
        newUser(phone, true, true, true, 1234.5);
        signIn(phone);
        home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 2));
        View mine = tab(2);
        waitFor(() -> "1234.50".equals(text(mine, R.id.tv_value_available_balance)));
        // The phone is masked as its first three digits, four stars and everything from index 7,
        // so 13912345678 becomes 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(mine, R.id.tv_tel_num));
        // The bank card is also fetched into App.userInfo when the tab loads.
        assertEquals("6225880112345678", App.userInfo.getBankCardCode());
        // ids and screens are parallel arrays: the entry at each index must open the screen at the
        // same index.
        int[] ids = {R.id.bt_recharge, R.id.bt_withdraw, R.id.rl_financial_details, R.id.rl_my_invest, R.id.rl_date_of_payment,
                R.id.rl_my_welfare, R.id.rl_security_settings, R.id.rl_advice_feedback, R.id.rl_about_us};
        Class<?>[] screens = {RechargeActivity.class, WithdrawActivity.class, FinancialDetailsActivity.class, MyInvestActivity.class,
                PaymentScheduleActivity.class, MyWelfareActivity.class, AccountInfoActivity.class, AdviceFeedbackActivity.class,
                Html5Activity.class};
        for (int i = 0; i < ids.length; i++) {
            click(mine, ids[i]);
            started(home, screens[i]);
        }
        // App.entryType must be 2 once these entries have been opened from the mine tab.
        assertEquals(2, App.entryType);

        click(mine, R.id.rl_contact_service);
        // The service entry first shows a dialog with the number. Only its right button starts
        // ACTION_DIAL with a tel: URI.
        Dialog call = dialog(null);
        assertEquals("400-000-0000", text(call.getWindow().getDecorView(), R.id.dialog_content));
        click(call.getWindow().getDecorView(), R.id.dialog_right);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void mineTabShowsTheFreshAccountWhenTheBankCardRequestFails() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 2)).setup();
        home = c.get();
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        signIn(phone);
        synchronized (server()) {
            // The balance changes on the server after sign-in, so showing 99.00 proves that the
            // tab reloaded the account.
            server().user(phone).balance = 99;
        }
        // failNext makes the next bank card request fail. The wait below also needs failNext back
        // at null, meaning that failure was used up.
        server().failNext = ApiUrls.BANK_CARD_INFO;
        // Pausing then resuming makes the visible tab reload the account.
        c.pause().resume();
        View mine = tab(2);
        waitFor(() -> server().failNext == null && "99.00".equals(text(mine, R.id.tv_value_available_balance)));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(mine, R.id.tv_tel_num));
    }

    @Test
    public void anExpiredSessionSaysSoAndLeadsToLogin() throws Exception {
        String phone = newPhone();
        signIn(phone);
        synchronized (server()) {
            // Clearing the server's sessions invalidates the signed-in cookie, so the mine tab's
            // next request is refused.
            server().sessions.clear();
        }
        home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 2));
        Dialog expired = dialog(null);
        assertEquals("登录已失效，请重新登录", text(expired.getWindow().getDecorView(), R.id.dialog_content));
        // The app drops its user data as soon as the expired session is seen, before the dialog is
        // confirmed.
        assertNull(App.userInfo);
        click(expired.getWindow().getDecorView(), R.id.dialog_single);
        started(home, LoginStepOneActivity.class);
    }

    @Test
    public void logoutFromSecuritySettingsClearsTheSessionAndTheSavedAccount() throws Exception {
        String phone = newPhone();
        signIn(phone);
        // The saved credentials live in the account_info preferences. Any password value works
        // here, since logout only has to clear it.
        PreferenceHelper prefs = new PreferenceHelper("account_info");
        prefs.putString("account", phone);
        prefs.putString("password", "4F2A9C");
        AccountInfoActivity info = open(AccountInfoActivity.class, null);
        click(info.getWindow().getDecorView(), R.id.tv_logout);
        started(info, LoginStepOneActivity.class);
        assertTrue(info.isFinishing());
        assertNull(App.userInfo);
        // A cleared field may be removed or stored as an empty string, so both are accepted.
        assertTrue(prefs.getString("account") == null || prefs.getString("account").isEmpty());
        assertTrue(prefs.getString("password") == null || prefs.getString("password").isEmpty());
        // After logout, the OkHttpUtils client's cookie jar must hold no cookies for BASE_URL.
        CookieJarImpl jar = (CookieJarImpl) OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
        assertTrue(jar.getCookieStore().get(HttpUrl.parse(ApiUrls.BASE_URL)).isEmpty());
    }
}
