/*
 * Shows payment schedules as three swipeable pages under a tab strip titled with
 * R.string.date_of_payment. A named inner adapter maps each position to the fragments array and to
 * R.array.payment_schedule_title, so both must list the same pages in the same order.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.paymentschedule.CurrentMonthFragment;
import com.torsavo.boanjie.mine.paymentschedule.PaymentScheduleFragment;
import com.torsavo.boanjie.mine.paymentschedule.PaymentTabTwoFragment;

/**
 * 回款表
 *
 */
public class PaymentScheduleActivity extends BaseActivity {

    /**
     * Created once per activity instance; index order is current month, second tab, then the full
     * schedule, matching the title array.
     */
    private Fragment[] fragments = {
            CurrentMonthFragment.newInstance(),
            PaymentTabTwoFragment.newInstance(),
            PaymentScheduleFragment.newInstance()
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_schedule;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.date_of_payment);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PaymentPagerAdapter(getSupportFragmentManager()));
        // The true flag makes TabLayout rebuild its tabs if the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    /**
     * Non-static inner class so it can read the activity's fragments array and resources.
     */
    private class PaymentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Loaded at construction; getPageTitle throws if it is shorter than fragments.
         */
        private String[] titles = getResources().getStringArray(R.array.payment_schedule_title);

        public PaymentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
