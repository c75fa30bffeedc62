/*
 * Robolectric tests of the project details screen and of the investor records screen it links to.
 * details() starts the screen with orderId and projectName extras and blocks until the rate text
 * is filled, so later assertions read loaded data rather than the empty layout. The first test
 * compares the shown fields with the product kept in server() and checks the Intent that each
 * entry row or button starts. The second shows that a signed-out user only gets a login prompt.
 * The third seeds extra investments and pages through them.
 */
package com.torsavo.boanjie.manager_finance;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.ScreenTestBase;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.stub.PlatformServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProjectDetailsActivityTest extends ScreenTestBase {

    private ProjectDetailsActivity details(String orderId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class)
                .putExtra("orderId", orderId).putExtra("projectName", name);
        ProjectDetailsActivity a = open(ProjectDetailsActivity.class, intent);
        // An empty tv_earnings_rate means the detail request has not answered yet, and every
        // caller's assertions depend on this wait.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_earnings_rate).length() > 0);
        return a;
    }

    @Test
    public void detailsShowTheProductAndLeadToItsPagesRecordsAndInvest() throws Exception {
        // Signing in first matters: when signed out, the same taps raise a login prompt instead of
        // starting anything.
        signIn(newPhone());
        ProjectDetailsActivity a = details("BJ20240602", "车贷宝-奥迪A4L抵押借款");
        View v = a.getWindow().getDecorView();
        PlatformServer.Product p = server().product("BJ20240602");
        // The title joins the projectName extra, " NO." and the orderId.
        assertEquals("车贷宝-奥迪A4L抵押借款 NO.BJ20240602", text(v, R.id.tv_title));
        assertEquals("9.5%+1.0%", text(v, R.id.tv_earnings_rate));
        assertEquals("30天", text(v, R.id.tv_project_deadline));
        // The remaining amount is totalMoney minus currentMoney, with two decimals and thousands
        // grouping; e.g. 200000 − 35000 gives "165,000.00元". Both values are read from server(),
        // so the expected text follows whatever the server state holds.
        assertEquals(new DecimalFormat("###,###,##0.00").format(p.totalMoney - p.currentMoney) + "元", text(v, R.id.tv_remaining_can_be_cast));
        assertEquals(p.totalInvester + "人已投", text(v, R.id.tv_num_of_investment));
        assertEquals("200,000.00元", text(v, R.id.tv_value_total_amount_of_borrowing));
        assertEquals(a.getString(R.string.quick_invest), text(v, R.id.bt_right_invest));

        click(v, R.id.rl_project_introduce);
        // The introduce and data pages format their URL with the orderId and then the project
        // name; the safety page uses its URL unchanged.
        assertEquals(String.format(ApiUrls.PROJECT_INTRODUCE_URL, "BJ20240602", "车贷宝-奥迪A4L抵押借款"), url(started(a, Html5Activity.class)));
        click(v, R.id.rl_data_and_img);
        assertEquals(String.format(ApiUrls.DATA_AND_IMG_URL, "BJ20240602", "车贷宝-奥迪A4L抵押借款"), url(started(a, Html5Activity.class)));
        click(v, R.id.rl_safety_guarantee);
        assertEquals(ApiUrls.SAFETY_GUARANTEE_URL, url(started(a, Html5Activity.class)));
        click(v, R.id.rl_invest_record);
        Intent records = started(a, InvestRecordActivity.class);
        assertEquals("BJ20240602", records.getStringExtra("orderId"));
        // orderStatue is read with a default of 0, so a missing extra fails the check instead of
        // matching 5.
        assertEquals(5, records.getIntExtra("orderStatue", 0));
        click(v, R.id.bt_right_invest);
        Intent invest = started(a, InvestActivity.class);
        // The invest screen gets the order as a Serializable FinancingOrderBean under PRO_DETAILS
        // and the name under SUBJECT_NAME, both inside the "bundle" extra.
        FinancingOrderBean order = (FinancingOrderBean) invest.getBundleExtra("bundle").getSerializable("PRO_DETAILS");
        assertEquals("BJ20240602", order.getOrderId());
        assertEquals("车贷宝-奥迪A4L抵押借款", invest.getBundleExtra("bundle").getString("SUBJECT_NAME"));
    }

    /**
     * Html5Activity Intents carry their page address in the "bundle" extra under "url".
     */
    private static String url(Intent html5) {
        return html5.getBundleExtra("bundle").getString("url");
    }

    @Test
    public void loggedOutEveryEntryAsksToLogInFirst() throws Exception {
        // There is no signIn here and projectName is null, so the title falls back to the
        // project_detail string.
        ProjectDetailsActivity a = details("BJ20240603", null);
        View v = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.project_detail), text(v, R.id.tv_title));
        click(v, R.id.bt_right_invest);
        Dialog d = dialog(null);
        assertEquals("请先登录", text(d.getWindow().getDecorView(), R.id.dialog_content));
        // Nothing may start while the prompt is up.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(d.getWindow().getDecorView(), R.id.dialog_left);
        // The left button closes the prompt without going anywhere.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(v, R.id.rl_invest_record);
        d = dialog(d);
        click(d.getWindow().getDecorView(), R.id.dialog_right);
        // The right button of the second prompt, raised by the records row, leads to the first
        // login step.
        started(a, LoginStepOneActivity.class);
    }

    @Test
    public void investorsRefreshAndPageAndTheLoadMoreEnds() throws Exception {
        PlatformServer.Product p = server().product("BJ20240501");
        synchronized (server()) {
            // Adds 25 investments in BJ20240501 with phones 13800002000 to 13800002024 and amounts
            // 100 to 124, changed under the server() lock as the other helpers do.
            for (int i = 0; i < 25; i++) {
                PlatformServer.Invest inv = new PlatformServer.Invest();
                inv.mobilePhone = "1380000" + (2000 + i);
                inv.product = p;
                inv.investMoney = 100 + i;
                inv.createTime = p.createTime;
                server().invests.add(inv);
            }
        }
        InvestRecordActivity.launch(RuntimeEnvironment.getApplication(), "BJ20240501", p.orderStatus);
        // launch starts from the application context, so the Intent is taken from the
        // application's shadow and then opened.
        InvestRecordActivity a = open(InvestRecordActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.xrecyclerview);
        // The first page holds 20 rows, and the header and footer make it 22 items.
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 2);
        list.scrollToPosition(1);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is the last seeded entry, i = 24: 1380000 + 2024 is masked to 138****2024, and 100
        // + 24 gives 124.00.
        assertEquals("138****2024", text(row, R.id.tv_phoneNum));
        assertEquals("124.00", text(row, R.id.tv_invest_amount));
        // 加载更多失败后再拉到底: 取回的还是这一页
        failLoadMoreThenRetry(list, ApiUrls.INVEST_RECORD, 20, 27);
        // All 27 records are now shown, the 25 seeded here plus 2 the product already has. One
        // more scroll must end the load-more, leaving the footer text empty and the count at 27 +
        // 2.
        list.scrollBy(0, 100000);
        waitFor(() -> "".equals(footer(list)));
        assertEquals(27 + 2, list.getAdapter().getItemCount());
    }
}
