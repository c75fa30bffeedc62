/*
 * Shows the user's welfare items as two swipeable pages, red envelopes and tickets, under a tab
 * strip. Each tab takes its label from R.array.my_welfare_title at the same position as its
 * fragment.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.envelope.RedEnvelopeFragment;
import com.torsavo.boanjie.mine.envelope.TicketListFragment;

/**
 * 我的福利(红包&卡券)
 *
 */
public class MyWelfareActivity extends BaseActivity {

    /**
     * Created once per activity instance; order must match R.array.my_welfare_title, since pages
     * and titles share an index.
     */
    private Fragment[] fragments = {
            RedEnvelopeFragment.newInstance(),
            TicketListFragment.newInstance()
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_welfare;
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
        // Uses a literal title string rather than a string resource, unlike the other screens
        // here.
        setTitleText("我的福利");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Resolved against the enclosing activity's resources when the adapter is created.
            private String[] titles = getResources().getStringArray(R.array.my_welfare_title);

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
        // Adds one tab per page labelled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
}
