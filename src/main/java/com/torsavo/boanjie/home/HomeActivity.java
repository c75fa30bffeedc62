/*
 * Main screen that switches three fragments in one container through a radio-button tab bar. Tab
 * changes go through selectTab, which checks a radio button, and onCheckedChanged, which calls
 * showFragment. showFragment adds a fragment on first use and hides the others instead of
 * replacing them, so each tab keeps its state. Opening the third tab without a user starts login;
 * when a login flow flagged in App ends without a user, onResume returns to the first tab.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.BaseActivity;

/**
 * 主页: 首页、理财、我的三个标签.<br/>
 * int参数 "tab" 选择标签(0 首页, 1 理财, 2 我的). 未登录时选"我的"打开登录.
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The index matches the radio button's position in the group and the tag "tab" plus the index
     * used when adding.
     */
    private Fragment[] fragments = new Fragment[3];
    private RadioGroup tabGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initViews() {
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // After recreation the fragment manager restores fragments that were added; looking
            // them up by tag reuses them instead of adding duplicates.
            fragments[i] = manager.findFragmentByTag("tab" + i);
        }
        if (fragments[0] == null) fragments[0] = new HomeFragment();
        if (fragments[1] == null) fragments[1] = new ArrangeFinanceFragment();
        if (fragments[2] == null) fragments[2] = new MineFragment();

        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(this);
        // The tab extra defaults to 0 and must be 0, 1 or 2; other values give a null button in
        // selectTab.
        selectTab(getIntent().getIntExtra("tab", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so later reads see the newest tab request.
        setIntent(intent);
        selectTab(intent.getIntExtra("tab", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从登录返回: 没有登录时回到首页
        if (App.inLoginFlow) {
            App.inLoginFlow = false;
            if (App.userInfo == null) {
                selectTab(0);
            }
        }
    }

    private void selectTab(int tab) {
        RadioButton button = (RadioButton) tabGroup.getChildAt(tab);
        // Checking an already checked button would not fire onCheckedChanged, so the fragment is
        // shown directly; otherwise setChecked triggers the listener, which shows it.
        if (button.isChecked()) {
            showFragment(tab);
        } else {
            button.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is a view id; its child index is the fragment index, so the third button gives
        // 2.
        showFragment(group.indexOfChild(group.findViewById(checkedId)));
    }

    /**
     * 显示选中的标签页，隐藏其它
     */
    private void showFragment(int index) {
        // Login opens on top while the third tab is still shown underneath; if login ends without
        // a user, onResume switches back to the first tab.
        if (index == 2 && App.userInfo == null) {
            startActivity(new Intent(this, LoginStepOneActivity.class));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // The isAdded check prevents adding the same fragment twice, and the tag lets
                // initViews find it again after recreation.
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.fl_content, fragments[i], "tab" + i);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        // Allows the switch after state is saved, for example from onNewIntent, at the cost of
        // losing this change if the activity is then destroyed.
        transaction.commitAllowingStateLoss();
    }
}
