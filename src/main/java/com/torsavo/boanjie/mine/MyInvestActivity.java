/*
 * Shows the user's investments as three swipeable pages under a tab strip titled with
 * R.string.my_invest, with tab labels from R.array.my_invest_title. The pager maps each position
 * to both the fragments array and the title array, so their orders must match.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.invest.InvestRecordFragment;
import com.torsavo.boanjie.mine.invest.InvestRecordFragment2;
import com.torsavo.boanjie.mine.invest.RecruitingInvestFragment;

/**
 * 我的投资
 *
 */

public class MyInvestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once per activity instance; position 0 is the recruiting list and the next two are
     * record lists, matching the title array by index.
     */
    private Fragment[] fragments = {
            RecruitingInvestFragment.newInstance(),
            InvestRecordFragment.newInstance(),
            InvestRecordFragment2.newInstance()
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_invest;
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
        setTitleText(R.string.my_invest);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Loaded when the adapter is built; must hold at least as many entries as fragments,
            // or getPageTitle throws.
            String[] titles = MyInvestActivity.this.getResources().getStringArray(R.array.my_invest_title);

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
        // Builds one tab per page from getPageTitle and keeps tabs and pages in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Any view using this activity as its click listener triggers back navigation, whatever its
     * id.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
