/*
 * First-launch guide. A ViewPager shows one full-screen image for each entry in images, and the
 * start button appears only on the last page. Tapping the button records in the account_info
 * preferences that the guide was seen, then opens HomeActivity. It finishes the guide so that back
 * does not return to it.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.util.PreferenceHelper;

/**
 * 首次启动的引导页，最后一页 "立即体验" 进入主页.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both the page count and the start-button check follow this array's length, so adding an
     * image moves the button to the new last page.
     */
    private final int[] images = {R.mipmap.apple, R.mipmap.pineapple, R.mipmap.watermelon};
    private Button startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        startButton = (Button) findViewById(R.id.bt_start);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(images[position]);
                // The view must be added to the container here; the pager only displays views
                // attached in instantiateItem.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager releases it, so pages do not pile up in
                // the container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the initial page, so the layout's own
                // visibility applies until the first swipe; with three images the button shows
                // only at position 2.
                startButton.setVisibility(position == images.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initListener() {
        // This is the only clickable view registered, so onClick does not check which view was
        // tapped.
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The preference file and key must match wherever the app decides whether to show this
        // guide.
        new PreferenceHelper("account_info").putBoolean("isFirstLogin", false);
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the guide from the back stack, so pressing back on the home screen
        // does not reopen it.
        finish();
    }
}
