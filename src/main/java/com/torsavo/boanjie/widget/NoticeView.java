/*
 * Turns a list of notice strings into one single-line TextView child each inside a ViewFlipper.
 * Once flipping is started, the current line slides up and out while the next slides in from
 * below. setNotices rebuilds all children from scratch. Each child's tap goes to whatever
 * NoticeClickListener is stored at click time, so the listener may be set before or after the
 * notices.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 滚动公告：每条公告一个TextView，自下而上轮播
 */
public class NoticeView extends ViewFlipper {

    private NoticeClickListener listener;

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The interval is in milliseconds. It only takes effect while the flipper is flipping,
        // started by startFlipping or the autoStart attribute.
        setFlipInterval(3000);
        // RELATIVE_TO_SELF makes the Y values fractions of the child's own height: the incoming
        // line moves from one height below to its place, and the outgoing one from its place to
        // one height above.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /**
     * 设置公告
     */
    public void setNotices(List<String> notices) {
        removeAllViews();
        for (int i = 0; i < notices.size(); i++) {
            // Captured per child so a tap reports the index in the list that was passed, e.g. the
            // third notice reports 2.
            final int position = i;
            final String notice = notices.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(notice);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNoticeClick(position, notice);
                    }
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnNoticeClickListener(NoticeClickListener listener) {
        this.listener = listener;
    }

    public interface NoticeClickListener {
        void onNoticeClick(int position, String notice);
    }
}
