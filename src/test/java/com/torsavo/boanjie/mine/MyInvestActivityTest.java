/*
 * My investments (我的投资): raising / being repaid / repaid, each the signed-in user's investments in that state
 * from the platform stand-in; the contract button opens that investment's contract page.
 */
package com.torsavo.boanjie.mine;

import android.content.Intent;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.stub.PlatformServer;
import com.torsavo.boanjie.util.Base64Utils;
import com.torsavo.boanjie.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyInvestActivityTest extends MineListTestBase {

    @Test
    public void tabsListEachStateAndContractOpens() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        // 40 days in ms is 3,456,000,000, which is past the int maximum of 2,147,483,647, so 40L
        // makes the arithmetic long.
        long end = System.currentTimeMillis() + 40L * 24 * 3600 * 1000;
        // Each endTime differs by 1, so ids and order ids stay distinct. Status 9 with repaid goes
        // to the repaid tab, and the other user's investment appears in no tab.
        invest(phone, "募集中的标", 5, false, end);
        String orderId = invest(phone, "还款中的标", 7, false, end + 1).investOrderId;
        invest(phone, "已回款的标", 9, true, end + 2);
        invest(newPhone(), "别人的标", 7, false, end + 3);
        signIn(phone);
        MyInvestActivity activity = Robolectric.buildActivity(MyInvestActivity.class).setup().get();

        XRecyclerView raising = tab(activity, 0);
        waitRows(raising, 1);
        assertEquals("募集中的标", text(raising, 1, R.id.tv_project_name));
        assertEquals("募集中", text(raising, 1, R.id.tv_deadline));
        assertEquals("1000.00元", text(raising, 1, R.id.tv_invest_amount));
        // Raising investments show no contract button.
        assertEquals(View.GONE, raising.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_contract).getVisibility());

        XRecyclerView repaying = tab(activity, 1);
        waitRows(repaying, 1);
        assertEquals("还款中的标", text(repaying, 1, R.id.tv_project_name));
        // The rate of 0.1 set by invest() shows as 10.00%.
        assertEquals("10.00%", text(repaying, 1, R.id.tv_earnings_rate));
        assertEquals("回款日期: " + DateUtils.formatDate(end + 1, 1), text(repaying, 1, R.id.tv_deadline));
        repaying.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_contract).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        // The contract page URL carries the order id, Base64-encoded from its bytes.
        assertEquals(String.format(ApiUrls.CONTRACT_URL, Base64Utils.encodeBase64(orderId.getBytes())),
                intent.getBundleExtra("bundle").getString("url"));

        XRecyclerView repaid = tab(activity, 2);
        waitRows(repaid, 1);
        assertEquals("已回款的标", text(repaid, 1, R.id.tv_project_name));
        // Repaid rows label the interest field 已回利息.
        assertEquals("已回利息", text(repaid, 1, R.id.tv_title_interest));
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgainAndAContractWithoutOrderIdOpensNothing() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        long end = System.currentTimeMillis() + 40L * 24 * 3600 * 1000;
        // k 0 to 8 are raising, 9 to 17 are being repaid and 18 to 26 are repaid. k = 8, 17 and 26
        // lose their order id, and with endTime end + k each of them is the newest of its state.
        for (int k = 0; k < 27; k++) { // 三种状态各 9 笔, 每种最新的一笔没有订单号
            PlatformServer.Invest i = invest(phone, "标" + k, k < 9 ? 5 : 7, k >= 18, end + k);
            i.investOrderId = k % 9 == 8 ? null : i.investOrderId;
        }
        signIn(phone);
        MyInvestActivity activity = Robolectric.buildActivity(MyInvestActivity.class).setup().get();
        for (int t = 0; t < 3; t++) {
            XRecyclerView list = tabWithNextLoaded(activity, t, 3, 8);
            // Each state holds 9 records at 8 a page, so the retried load-more ends at 9 rows.
            failLoadMoreThenRetry(list, ApiUrls.INVEST_RECORD_LIST, 8, 9);
            // Row 1 is the newest; for t = 1 that is 标17.
            assertEquals("标" + (t * 9 + 8), text(list, 1, R.id.tv_project_name));
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_contract).performClick();
            // With a null order id, the contract button starts nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
