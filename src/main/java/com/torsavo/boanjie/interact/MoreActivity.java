/*
 * Shows a screen with the activity_more layout under the "more" title; it loads no data and sets
 * no listeners of its own, leaving the rest to BaseActivity.
 */
package com.torsavo.boanjie.interact;

import android.os.Bundle;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;

public class MoreActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.more);
    }
}
