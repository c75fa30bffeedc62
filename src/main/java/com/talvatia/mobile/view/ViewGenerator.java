/*
 * Builds the keypad views in code. The popup root holds a top bar, with an edit field and a
 * confirm button, above a four-column grid. Key cells are sized from the screen width. Callers
 * find views by the tags "confirm", "showEdit" and "grid" set here, so those strings are a
 * contract. Every button pairs a normal and a pressed color through newSelector.
 */
package com.talvatia.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class ViewGenerator
{

  /**
   * Converts dp to pixels and rounds to the nearest integer. For example, 45dp at density 1.5
   * gives 67.5 + 0.5 = 68.
   */
  public static int dip2px(Context mContext, float dipValue)
  {
    final float scale = mContext.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }

  /**
   * 设置按钮的点击效果
   * 
   * @param normalDrawable
   * @param pressedDrawable
   */
  public static StateListDrawable newSelector(Drawable normalDrawable,
      Drawable pressedDrawable)
  {
    // A StateListDrawable uses the first state set that matches. The empty set matches every
    // state, so the pressed entry must be added first.
    StateListDrawable bg = new StateListDrawable();
    // 按下状态
    bg.addState(
        new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
        pressedDrawable);
    // 默认状态
    bg.addState(new int[] {}, normalDrawable);
    return bg;
  }

  /**
   * 动态生成顶部键盘布局popView
   * 
   * @param context
   */
  public static View getKeyBoardPopLayout(Context context)
  {
    RelativeLayout view = new RelativeLayout(context);
    view.setBackgroundColor(Color.parseColor("#000000"));
    ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(rootParams);

    RelativeLayout layout = new RelativeLayout(context);
    // The ids 1 and 2 exist so the LEFT_OF and BELOW rules below can refer to these views.
    layout.setId(1);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        dip2px(context, 45));

    // 设置相对布局定位
    params.setMargins(dip2px(context, 2), dip2px(context, 5), dip2px(
        context, 2), 0);
    layout.setBackgroundColor(Color.parseColor("#000000"));
    layout.setLayoutParams(params);

    Button ok = new Button(context);
    ok.setId(2);
    ok.setTag("confirm");
    params = new LayoutParams(dip2px(context, 80),
        LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
        RelativeLayout.TRUE);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    ok.setGravity(Gravity.CENTER);
    ok.setText("确定");
    ok.setTextColor(Color.parseColor("#ffffff"));

    GradientDrawable pp = new GradientDrawable();
    pp.setColor(Color.parseColor("#8F8F8F"));
    GradientDrawable np = new GradientDrawable();
    np.setColor(Color.parseColor("#444444"));
    StateListDrawable sld = newSelector(np, pp);
    ok.setBackground(sld);

    layout.addView(ok, params);

    params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    EditText editText = new EditText(context);
    editText.setTag("showEdit");
    editText.setSingleLine(true);
    editText.setPadding(dip2px(context, 3), 0, 0, 0);
    editText.setBackgroundColor(Color.parseColor("#ffffff"));
    // The edit field spans from the left edge to the button, leaving a 5dp gap.
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
        RelativeLayout.TRUE);
    // 在ok左侧
    params.addRule(RelativeLayout.LEFT_OF, ok.getId());
    // 设置控件之间的间隔布局
    params.rightMargin = dip2px(context,5);
    layout.addView(editText, params);

    GridView grid = new GridView(context);
    grid.setTag("grid");
    grid.setNumColumns(4);
    // A transparent selector hides the grid's default selection highlight.
    grid.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
    grid.setHorizontalSpacing(dip2px(context, 2));
    grid.setVerticalSpacing(dip2px(context, 2));

    params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, layout.getId());
    params.setMargins(0, dip2px(context, 5), 0, 0);
    // 增量布局
    view.addView(layout);
    view.addView(grid, params);
    return view;
  }

  /**
   * 动态生成键盘按键布局
   * 
   * @param context
   */
  public static View getKeyBoardItem(Context context, String backgroundColor,
      String text, int sp)
  {
    // 获取手机屏幕的宽度
    int width = context.getResources().getDisplayMetrics().widthPixels;
    // 把2dp转成像素值
    int space = dip2px(context, 2);
    // Assumes four columns with three 2dp gaps across the full screen width, and a key height of
    // three fifths of the key width. For example, 1080px at density 3 gives space 6, keyWidth
    // (1080 - 18) / 4 = 265 and keyHeight 159.
    int keyWidth = (width - space * 3) / 4;
    int keyHeight = keyWidth * 3 / 5;
    RelativeLayout view = new RelativeLayout(context);
    // 阻止按钮获取焦点，避免影响GridView的点击
    view.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
    AbsListView.LayoutParams p = new AbsListView.LayoutParams(
        AbsListView.LayoutParams.WRAP_CONTENT, keyHeight);
    view.setLayoutParams(p);
    Button btn = new Button(context);
    btn.setText(text);
    btn.setTextColor(Color.parseColor("#ffffff"));
    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    btn.setGravity(Gravity.CENTER);
    // The button is neither clickable nor focusable, so touches reach the GridView item listeners.
    btn.setClickable(false);
    btn.setFocusable(false);
    btn.setTag("keyboardItemBtn");
    // A null background uses the default normal color. Otherwise the string is parsed, and
    // Color.parseColor throws on an invalid color.
    if (backgroundColor == null)
    {
      GradientDrawable pp = new GradientDrawable();
      pp.setColor(Color.parseColor("#8F8F8F"));
      GradientDrawable np = new GradientDrawable();
      np.setColor(Color.parseColor("#444444"));
      StateListDrawable sld = newSelector(np, pp);
      btn.setBackground(sld);
    }
    else
    {
      GradientDrawable pp = new GradientDrawable();
      pp.setColor(Color.parseColor("#8F8F8F"));
      GradientDrawable np = new GradientDrawable();
      np.setColor(Color.parseColor(backgroundColor));
      StateListDrawable sld = newSelector(np, pp);
      btn.setBackground(sld);
    }
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT,
        RelativeLayout.TRUE);
    view.addView(btn, params);
    return view;
  }

  /**
   * The overloads supply a null background, an 18sp text size, or both.
   */
  public static View getKeyBoardItem(Context context, String text, int sp)
  {
    return getKeyBoardItem(context, null, text, sp);
  }

  public static View getKeyBoardItem(Context context, String backColor,
      String text)
  {
    return getKeyBoardItem(context, backColor, text, 18);
  }

  public static View getKeyBoardItem(Context context, String text)
  {
    return getKeyBoardItem(context, null, text, 18);
  }

}
