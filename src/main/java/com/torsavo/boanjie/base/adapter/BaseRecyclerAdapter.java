/*
 * Generic RecyclerView adapter that inflates one layout for every row and wraps it in a
 * BaseViewHolder. Each item is handed to the subclass's convert method for binding. An optional
 * listener receives clicks and long clicks with the row position. The list passed to the
 * constructor is kept, not copied. clear and addAll change that list and then refresh the whole
 * view.
 */
package com.torsavo.boanjie.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
  private OnItemClickListener listener;
  /**
   * Held by reference, so outside changes to this list show only after a notify call.
   */
  public List<T> items;
  private LayoutInflater inflater;
  private int layoutId;

  public BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
    this.items = items;
    this.layoutId = layoutId;
    this.inflater = LayoutInflater.from(context);
  }

  public int getItemCount() {
    return this.items.size();
  }

  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    this.bindItem((BaseViewHolder)holder, position);
  }

  /**
   * viewType is ignored; every row uses layoutId.
   */
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.inflateViewHolder(parent, viewType);
  }

  public void bindItem(BaseViewHolder holder, int position) {
    this.convert(holder, this.items.get(position));
    // Listeners are attached during binding, so setting a listener later only affects rows bound
    // after that.
    if(this.listener != null) {
      // The position is read once at bind time and passed to the listener as it is.
      final int adapterPosition = holder.getAdapterPosition();
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          BaseRecyclerAdapter.this.listener.onItemClick(holder.itemView, adapterPosition);
        }
      });
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          BaseRecyclerAdapter.this.listener.onItemLongClick(holder.itemView, adapterPosition);
          // Returning false reports the long press as not consumed.
          return false;
        }
      });
    }

  }

  public void clear() {
    this.items.clear();
    this.notifyDataSetChanged();
  }

  public void addAll(List<T> list) {
    this.items.addAll(list);
    this.notifyDataSetChanged();
  }

  public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = this.inflater.inflate(this.layoutId, parent, false);
    return new BaseViewHolder(view);
  }

  public abstract void convert(BaseViewHolder holder, T item);

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Defers to the base class, which reports no stable ids.
   */
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
  }
}
