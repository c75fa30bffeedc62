/*
 * My welfare (我的福利): the red packets and rate tickets a new user is given by the platform stand-in, with amount or
 * rate, minimum investment and term, expiry date and state.
 */
package com.torsavo.boanjie.mine;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.stub.PlatformServer;
import com.torsavo.boanjie.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MyWelfareActivityTest extends MineListTestBase {

    @Test
    public void redPacketsAndRateTicketsWithTheirRules() throws Exception {
        String phone = newPhone();
        // A user made this way holds a 10 and a 50 red packet and one rate ticket in
        // server().welfares, and the loop edits those records directly.
        newUser(phone, false, false, false, 0);
        long due = 0;
        synchronized (server()) {
            for (PlatformServer.Welfare w : server().welfares) {
                // Setting dueTime a second in the past expires the 50 packet. The 10 packet's
                // dueTime is kept to build its expected expiry text.
                if (w.mobilePhone.equals(phone) && w.amount == 50) {
                    w.dueTime = System.currentTimeMillis() - 1000; // 已过期
                } else if (w.mobilePhone.equals(phone) && w.amount == 10) {
                    due = w.dueTime;
                }
            }
        }
        signIn(phone);
        MyWelfareActivity activity = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();

        // Tab 0 lists red packets and tab 1 lists rate tickets.
        XRecyclerView packets = tab(activity, 0);
        waitRows(packets, 2);
        assertEquals("注册红包", text(packets, 1, R.id.tv_envelopes));
        assertEquals("\u00A510", text(packets, 1, R.id.tv_envelopes_amount));
        assertEquals("未使用", text(packets, 1, R.id.tv_envelopes_state));
        assertEquals("投资额≥1000元", text(packets, 1, R.id.tv_envelopes_use_condition));
        assertEquals("有效期至" + DateUtils.formatDate(due, 1), text(packets, 1, R.id.tv_available_time));
        assertEquals("适用于7天以上的标", text(packets, 1, R.id.tv_time_limit));
        assertEquals("\u00A550", text(packets, 2, R.id.tv_envelopes_amount));
        assertEquals("已过期", text(packets, 2, R.id.tv_envelopes_state));

        XRecyclerView tickets = tab(activity, 1);
        waitRows(tickets, 1);
        assertEquals("加息券", text(tickets, 1, R.id.tv_envelopes));
        // A ticket's amount shows as a rate with one decimal.
        assertEquals("+1.0%", text(tickets, 1, R.id.tv_envelopes_amount));
        assertEquals("未使用", text(tickets, 1, R.id.tv_envelopes_state));
        assertEquals("适用于30天以上的标", text(tickets, 1, R.id.tv_time_limit));
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgainOnBothTabs() throws Exception {
        String phone = newPhone();
        newUser(phone, false, false, false, 0);
        synchronized (server()) {
            for (int i = 0; i < 15; i++) { // 连同新用户的 2 个红包和 1 张加息券, 各 9 个
                PlatformServer.Welfare w = new PlatformServer.Welfare();
                w.mobilePhone = phone;
                // i < 7 gives 7 packets (type 1) and 8 tickets (type 2), so each tab ends with 7 +
                // 2 = 9 and 8 + 1 = 9.
                w.type = i < 7 ? 1 : 2;
                w.amount = 0.01;
                // Each is due a day ahead, so none of these is expired.
                w.dueTime = System.currentTimeMillis() + 24L * 3600 * 1000;
                server().welfares.add(w);
            }
        }
        signIn(phone);
        MyWelfareActivity activity = Robolectric.buildActivity(MyWelfareActivity.class).setup().get();
        // Both lists page by 8, so the retry ends at 9 rows on each tab.
        failLoadMoreThenRetry(tab(activity, 0), ApiUrls.RED_ENVELOPE_LIST, 8, 9);
        failLoadMoreThenRetry(tab(activity, 1), ApiUrls.RATE_TICKETS, 8, 9);
    }
}
