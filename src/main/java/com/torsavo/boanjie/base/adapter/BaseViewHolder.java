/*
 * ViewHolder that caches child views by id, so findViewById runs once per id for each row. Its
 * setters look a view up through that cache and return the holder, so calls can be chained.
 */
package com.torsavo.boanjie.base.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
  private SparseArray<View> views = new SparseArray();

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public <T extends View> T findView(int viewId) {
    View view = this.views.get(viewId);
    if(view == null) {
      // An id that is not in the layout caches null, so the lookup repeats on the next call and
      // the setters fail on the null view.
      view = this.itemView.findViewById(viewId);
      this.views.put(viewId, view);
    }

    // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
    // result is used.
    return (T) view;
  }

  public BaseViewHolder setText(int viewId, String text) {
    TextView view = this.<TextView>findView(viewId);
    view.setText(text);
    return this;
  }

  public BaseViewHolder setTextColor(int viewId, String color) {
    TextView view = this.<TextView>findView(viewId);
    // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name, and throws
    // IllegalArgumentException for anything else.
    view.setTextColor(Color.parseColor(color));
    return this;
  }

  public BaseViewHolder setBackgroundRes(int viewId, int resId) {
    View view = this.<View>findView(viewId);
    view.setBackgroundResource(resId);
    return this;
  }

  public BaseViewHolder setVisible(int viewId, boolean visible) {
    if(!visible) {
      // GONE, so a hidden view also gives up its space in the layout.
      this.<View>findView(viewId).setVisibility(View.GONE);
    } else {
      this.<View>findView(viewId).setVisibility(View.VISIBLE);
    }

    return this;
  }
}
