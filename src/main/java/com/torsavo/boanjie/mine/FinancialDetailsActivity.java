/*
 * Shows the user's financial records as four swipeable pages under a tab strip titled with
 * R.string.bills, each tab labelled from R.array.financial_detail_title. The pager asks the
 * fragments array for each page and the string array for its title by the same position.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.withdraw.FinancialTabOneFragment;
import com.torsavo.boanjie.mine.withdraw.FinancialTabThreeFragment;
import com.torsavo.boanjie.mine.withdraw.FinancialTabTwoFragment;
import com.torsavo.boanjie.mine.withdraw.WithdrawRecordFragment;

/**
 * 理财明细
 *
 */
public class FinancialDetailsActivity extends BaseActivity {

    /**
     * Built once per activity instance when the field is initialized; the order must match
     * R.array.financial_detail_title, because getPageTitle indexes the titles by the same position
     * and a shorter title array would throw ArrayIndexOutOfBoundsException.
     */
    private Fragment[] fragments = {
            FinancialTabOneFragment.newInstance(),
            FinancialTabTwoFragment.newInstance(),
            WithdrawRecordFragment.newInstance(),
            FinancialTabThreeFragment.newInstance()
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_financial_details;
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
        setTitleText(R.string.bills);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Read when the adapter is created in initViews, using the activity's resources.
            String[] titles = FinancialDetailsActivity.this.getResources().getStringArray(R.array.financial_detail_title);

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
        });
        // Creates one tab per page, using getPageTitle for its label and keeping tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
