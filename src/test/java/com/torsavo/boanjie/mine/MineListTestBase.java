/*
 * Shared steps of the "mine" list screens' tests: open a tab of the screen's ViewPager, wait for its XRecyclerView
 * (header + rows + load-more footer), read a row, and put records into the platform stand-in's state.
 */
package com.torsavo.boanjie.mine;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.stub.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Rows are counted from 1 in these helpers because adapter position 0 is the XRecyclerView header.
 */
abstract class MineListTestBase extends AppTestBase {

    /** 点第 tab 个页签, 返回该页的列表 */
    XRecyclerView tab(Activity activity, int tab) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // A page's fragment has a view only once the pager has built that page, so this polls
        // before reading R.id.recyclerView.
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
        return (XRecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /** 点第 tab 个页签 (共 tabs 页); ViewPager 同时建好的下一页用同一接口, 等它也显示第一页 first 行, 它的第一次加载才不会撞上替身要失败的那次 */
    XRecyclerView tabWithNextLoaded(Activity activity, int tab, int tabs, int first) throws Exception {
        XRecyclerView list = tab(activity, tab);
        // The last tab has no neighbour to wait for; e.g. with tabs = 3, tab 2 skips this step.
        if (tab + 1 < tabs) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            View next = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab + 1).getView();
            waitRows((XRecyclerView) next.findViewById(R.id.recyclerView), first);
        }
        return list;
    }

    /** 等列表显示 rows 行 (0 行时等空视图) */
    void waitRows(XRecyclerView list, int rows) throws Exception {
        View empty = ((View) list.getParent()).findViewById(R.id.ll_nodata);
        // rows + 2 counts the header and footer, so 16 rows is 18 items. With 0 rows only the
        // empty view's visibility is checked.
        waitFor(() -> rows == 0 ? empty.getVisibility() == View.VISIBLE : list.getAdapter().getItemCount() == rows + 2);
    }

    /** 第 row 行 (从 1 起) 中 id 的文字 */
    String text(XRecyclerView list, int row, int id) throws Exception {
        list.scrollToPosition(row);
        // The list is scrolled first because findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** 滚到底, 触发加载更多 */
    static void scrollToEnd(XRecyclerView list) {
        // 100000 px is meant to pass the end of any list here, bringing the footer into view.
        list.scrollBy(0, 100000);
    }

    /** 回到顶部下拉, 触发刷新 */
    static void pullDown(XRecyclerView list) {
        list.scrollToPosition(0);
        // Idling lets the scroll to the top finish before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // DOWN at y = 10, then MOVE to y = 400 and UP there: a 390 px downward drag from the top,
        // with one timestamp for all three events.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** 替身里记一笔资金记录 */
    static void fund(String phone, int fundType, double amount) {
        PlatformServer.Fund f = new PlatformServer.Fund();
        f.mobilePhone = phone;
        f.fundType = fundType;
        f.totalMoney = amount;
        // createTime is now, so records added later are newer.
        f.createTime = System.currentTimeMillis();
        synchronized (server()) {
            server().funds.add(f);
        }
    }

    /** 替身里记一笔投资: 标的状态 orderStatus (5 募集中, 7 还款中), repaid 已回款, 回款日 endTime */
    static PlatformServer.Invest invest(String phone, String name, int orderStatus, boolean repaid, long endTime) {
        PlatformServer.Product p = new PlatformServer.Product();
        p.subjectName = name;
        p.orderStatus = orderStatus;
        PlatformServer.Invest i = new PlatformServer.Invest();
        // id is endTime % 100000; e.g. 1234567890123 gives 90123 and the order id "TZ90123".
        // endTimes less than 100000 apart give distinct ids.
        i.id = endTime % 100000;
        i.investOrderId = "TZ" + i.id;
        i.mobilePhone = phone;
        i.product = p;
        // A principal of 1000 with interest 8.5 gives repayment totals of 1008.50, and rate 0.1
        // shows as 10.00%.
        i.investMoney = 1000;
        i.rate = 0.1;
        i.interest = 8.5;
        // createTime is set to endTime, which the tests read back as the repayment date.
        i.createTime = endTime;
        i.repaid = repaid;
        synchronized (server()) {
            server().invests.add(i);
        }
        return i;
    }
}
