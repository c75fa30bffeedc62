/*
 * Bills (理财明细): four tabs all / invest / withdraw / recharge, each the signed-in user's fund records from the
 * platform stand-in, 16 a page, refreshed by pulling down or tapping the empty view.
 */
package com.torsavo.boanjie.mine;

import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.network.ApiUrls;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class FinancialDetailsActivityTest extends MineListTestBase {

    @Test
    public void tabsListTheUsersRecordsPageAndRefresh() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        // Twenty recharges of 1 to 20 yuan, recorded in that order.
        for (int i = 1; i <= 20; i++) {
            server().recharge(phone, i);
        }
        // fundType 3 shows as 投资 in the invest tab, and because it is made after the recharges it
        // heads the all tab.
        fund(phone, 3, 500);
        fund(newPhone(), 3, 700); // 别人的记录不显示
        signIn(phone);
        FinancialDetailsActivity activity = Robolectric.buildActivity(FinancialDetailsActivity.class).setup().get();

        XRecyclerView all = tab(activity, 0);
        // The all tab holds 20 recharges + 1 investment = 21 records: 16 on the first page and the
        // other 5 after load-more.
        waitRows(all, 16);
        assertEquals("投资", text(all, 1, R.id.tv_type));
        assertEquals("500.00", text(all, 1, R.id.tv_amount));
        assertEquals("充值", text(all, 2, R.id.tv_type));
        scrollToEnd(all);
        waitRows(all, 21);

        XRecyclerView invest = tab(activity, 1);
        waitRows(invest, 1);
        assertEquals("投资", text(invest, 1, R.id.tv_type));

        XRecyclerView recharge = tab(activity, 3);
        waitRows(recharge, 16);
        // The list is newest first: the last recharge, 20.00, is row 1, and the first recharge,
        // 1.00, is row 20.
        assertEquals("20.00", text(recharge, 1, R.id.tv_amount));
        scrollToEnd(recharge);
        waitRows(recharge, 20);
        assertEquals("1.00", text(recharge, 20, R.id.tv_amount));
        server().recharge(phone, 88);
        pullDown(recharge);
        // Refresh reloads only the first page, so the 21 recharges show as 16 rows with the new
        // 88.00 on top.
        waitRows(recharge, 16);
        assertEquals("88.00", text(recharge, 1, R.id.tv_amount));
    }

    @Test
    public void tabWithoutRecordsShowsEmptyViewThenRefreshesOnTap() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        signIn(phone);
        FinancialDetailsActivity activity = Robolectric.buildActivity(FinancialDetailsActivity.class).setup().get();

        XRecyclerView withdraw = tab(activity, 2);
        // No withdrawal has been recorded for this user, so the tab shows the empty view.
        waitRows(withdraw, 0);
        View empty = ((View) withdraw.getParent()).findViewById(R.id.ll_nodata);
        fund(phone, 2, 80);
        // fundType 2 is a withdrawal. Tapping the empty view reloads the tab and hides the empty
        // view.
        empty.performClick();
        waitRows(withdraw, 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("提现", text(withdraw, 1, R.id.tv_type));
        assertEquals("80.00", text(withdraw, 1, R.id.tv_amount));
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgainOnEachTab() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        for (int i = 0; i < 17; i++) {
            fund(phone, 1, 1);
            fund(phone, 2, 1);
            fund(phone, 3, 1);
        }
        signIn(phone);
        FinancialDetailsActivity activity = Robolectric.buildActivity(FinancialDetailsActivity.class).setup().get();
        // These are the rows after the retried load-more. The all tab holds 51 records and shows
        // two pages of 16 = 32; each single-type tab holds 17 = 16 + 1.
        int[] rows = {32, 17, 17, 17};
        for (int t = 0; t < rows.length; t++) {
            failLoadMoreThenRetry(tabWithNextLoaded(activity, t, rows.length, 16), ApiUrls.FUND_DETAILS, 16, rows[t]);
        }
    }
}
