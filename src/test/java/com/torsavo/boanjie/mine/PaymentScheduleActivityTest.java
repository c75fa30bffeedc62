/*
 * Repayment schedule (回款表): this month / next month / all, the signed-in user's repayments still to come, with
 * date and principal plus interest, from the platform stand-in, paged by 8.
 */
package com.torsavo.boanjie.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaymentScheduleActivityTest extends MineListTestBase {

    @Test
    public void thisMonthNextMonthAndAll() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        // thisMonth is now. c moves to the 15th and one month on, e.g. 31 March becomes 15 April,
        // and later two more months on, 15 July.
        Calendar c = Calendar.getInstance();
        long thisMonth = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, 1);
        long nextMonth = c.getTimeInMillis();
        c.add(Calendar.MONTH, 2);
        invest(phone, "本月到期", 7, false, thisMonth);
        long id = invest(phone, "下月到期", 7, false, nextMonth).id;
        invest(phone, "三月后到期", 7, false, c.getTimeInMillis());
        // A repaid investment is not a repayment to come, so it appears in no tab.
        invest(phone, "已回款", 9, true, thisMonth + 1);
        signIn(phone);
        PaymentScheduleActivity activity = Robolectric.buildActivity(PaymentScheduleActivity.class).setup().get();

        XRecyclerView current = tab(activity, 0);
        waitRows(current, 1);
        // The check uses startsWith because the name also carries "   NO." and the id.
        assertTrue(text(current, 1, R.id.tv_project_name).startsWith("本月到期"));

        XRecyclerView next = tab(activity, 1);
        waitRows(next, 1);
        assertEquals("下月到期   NO." + id, text(next, 1, R.id.tv_project_name));
        assertEquals(DateUtils.formatDate(nextMonth, 1), text(next, 1, R.id.tv_date));
        // 1000 principal + 8.5 interest = 1008.50.
        assertEquals("1008.50", text(next, 1, R.id.tv_back_total));

        XRecyclerView all = tab(activity, 2);
        // The all tab shows the three unpaid investments, ordered so the latest due date is row 3.
        waitRows(all, 3);
        assertTrue(text(all, 3, R.id.tv_project_name).startsWith("三月后到期"));
    }

    /** 本月、下月各 9 笔待回款 */
    private static void nineThisMonthAndNext(String phone) {
        Calendar c = Calendar.getInstance();
        long thisMonth = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, 1);
        for (int k = 1; k <= 9; k++) {
            // Adding k keeps each endTime, and so each id, distinct.
            invest(phone, "本月" + k, 7, false, thisMonth + k);
            invest(phone, "下月" + k, 7, false, c.getTimeInMillis() + k);
        }
    }

    @Test
    public void eachTabPagesByEightWithoutRepeatingARowAndStopsAtTheEnd() throws Exception {
        String phone = newPhone();
        nineThisMonthAndNext(phone);
        signIn(phone);
        PaymentScheduleActivity activity = Robolectric.buildActivity(PaymentScheduleActivity.class).setup().get();
        // These are the row counts to wait for on each tab. The month tabs show 8, then 9 after
        // load-more; the all tab holds 18 and shows 8, 16, then 18.
        int[][] pages = {{8, 9}, {8, 9}, {8, 16, 18}};
        for (int t = 0; t < pages.length; t++) {
            XRecyclerView list = tab(activity, t);
            for (int rows : pages[t]) {
                waitRows(list, rows);
                // Each scroll asks for the next page, and the one after the last count finds
                // nothing more.
                scrollToEnd(list);
            }
            // 已到底: 这次加载结束后没有多出一行
            waitFor(() -> {
                View footer = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
                // A footer that is not laid out counts as done; otherwise its first child's text
                // must have left the loading state.
                return footer == null || !((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString().startsWith("正在加载");
            });
            int last = pages[t][pages[t].length - 1];
            // last + 2 adds the header and footer, e.g. 18 rows is 20 items.
            assertEquals(last + 2, list.getAdapter().getItemCount());
            Set<String> names = new HashSet<>();
            for (int row = 1; row <= last; row++) {
                // Set.add returns false on a repeated name, so this fails if any row appears twice
                // across pages.
                assertTrue(names.add(text(list, row, R.id.tv_project_name)));
            }
        }
    }

    @Test
    public void noRepaymentsShowsTheEmptyView() throws Exception {
        // There is no newUser and no investment for this phone, so the first tab stays empty.
        signIn(newPhone());
        PaymentScheduleActivity activity = Robolectric.buildActivity(PaymentScheduleActivity.class).setup().get();
        XRecyclerView current = tab(activity, 0);
        waitRows(current, 0);
        TextView tip = (TextView) ((View) current.getParent()).findViewById(R.id.tv_nodata_tip);
        assertEquals("暂无数据", tip.getText().toString());
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgainOnEachTab() throws Exception {
        String phone = newPhone();
        newUser(phone, true, true, true, 0);
        nineThisMonthAndNext(phone);
        signIn(phone);
        PaymentScheduleActivity activity = Robolectric.buildActivity(PaymentScheduleActivity.class).setup().get();
        // These are the rows after the retried load-more: 9 on each month tab, and 16 (two pages
        // of 8) of the 18 on the all tab.
        int[] rows = {9, 9, 16};
        for (int t = 0; t < rows.length; t++) {
            failLoadMoreThenRetry(tabWithNextLoaded(activity, t, rows.length, 8), ApiUrls.PAYMENT_SCHEDULE, 8, rows[t]);
        }
    }
}
