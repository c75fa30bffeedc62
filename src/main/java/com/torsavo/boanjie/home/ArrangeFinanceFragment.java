/*
 * Shows a paged list of finance projects in a pull-to-refresh XRecyclerView and opens a project's
 * details when a row is tapped. Loading the first page or the next page posts a JSON body with
 * limit 8 and a start offset to the finance list endpoint. Results are parsed with Gson into the
 * projects list, which is the list handed to the adapter, so every change to it is followed by a
 * notify call. The list first loads when the activity is created, and tapping the empty view
 * refreshes it again. Each row's rate, term, type tag, remaining amount and progress bars are
 * styled by the item's subject type and order status.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.model.FinanceListBean;
import com.torsavo.boanjie.model.FinanceListBean.ProjectsBean.DataBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：自由安排——理财版块
 */
public class ArrangeFinanceFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Inflated layout. It holds both the list and the no-data view that showEmptyView looks up
     * later, so it must be set before initRecyclerView runs.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<DataBean> adapter;
    /**
     * Offset sent as start in the list request. It moves in steps of 8, the same as the limit, so
     * it points at the first item of the page being loaded.
     */
    private int pageStart = 0;
    /**
     * Guards showEmptyView so the empty view is wired to the list only once; nothing sets it back
     * to false.
     */
    private boolean emptyViewShown = false;
    /**
     * Backing list given to the adapter. loadFirstPage replaces its contents and loadNextPage
     * appends to it.
     */
    private List<DataBean> projects = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating first matters because initRecyclerView looks the list up inside rootView.
        rootView = inflater.inflate(R.layout.fragment_arrange_finance, container, false);
        initData();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts the XRecyclerView refresh, whose loading listener calls loadFirstPage. This
        // relies on recyclerView having been created in onCreateView.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {

    }

    private void initRecyclerView() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // convert binds one row. Holders are reused, so the branches below set visibility and
        // values again for the cases they cover instead of relying on layout defaults.
        adapter = new BaseRecyclerAdapter<DataBean>(context, projects, R.layout.item_arrange_finance_new) {
            @Override
            public void convert(BaseViewHolder holder, final DataBean itemEntity) {

                final ImageView status = (ImageView) holder.findView(R.id.img_statue);
                final ImageView logo = (ImageView) holder.findView(R.id.img_logo);

                // 编号
                if (!TextUtils.isEmpty(itemEntity.getOrderId()))
                    holder.setText(R.id.tv_id, "NO." + itemEntity.getId());
                // 项目名称
                if (!TextUtils.isEmpty(itemEntity.getSubjectName()))
                    holder.setText(R.id.tv_project_name, itemEntity.getSubjectName());

                // 基础收益率
                TextView rate = (TextView) holder.findView(R.id.tv_earning_rate);
                // The base rate is scaled by 100 to a percentage before formatting, so a rate of
                // 0.085 becomes 8.5.
                Double baseRate = BigDecimalUtils.multiply(Double.valueOf(itemEntity.getBaseRate()), Double.valueOf(100));
                String baseRateText = NumberUtils.formatDecimal(baseRate.doubleValue(), 1) + "%";
                // Splits off the last three characters so the whole part can be drawn larger. If
                // the formatted text is 8.5%, the large part is 8 and the small part is .5%. This
                // needs at least three characters, otherwise substring throws.
                String baseRateWhole = baseRateText.substring(0, baseRateText.length() - 3);
                String baseRateFraction = baseRateText.substring(baseRateText.length() - 3);
                // 附加收益率、活动收益率、新手收益率
                String extraRateText = "";
                // Only subject types 2 and 3 carry an extra rate, taken from the activity rate and
                // the novice rate respectively. Type 1 and any other type leave it empty.
                if (itemEntity.getSubjectType() == 1) {

                } else if (itemEntity.getSubjectType() == 2) {
                    extraRateText = NumberUtils.formatDecimal(BigDecimalUtils.multiply(Double.valueOf(itemEntity.getActivityRate()), Double.valueOf(100)).doubleValue(), 1);
                } else if (itemEntity.getSubjectType() == 3) {
                    extraRateText = NumberUtils.formatDecimal(BigDecimalUtils.multiply(Double.valueOf(itemEntity.getNoviceRate()), Double.valueOf(100)).doubleValue(), 1);
                }
                // A formatted value of 0.0 counts as no extra rate and shows nothing. Otherwise it
                // becomes, say, +2.0% and is drawn after the base rate.
                if (!extraRateText.equals("0.0") && !TextUtils.isEmpty(extraRateText))
                    extraRateText = "+" + extraRateText + "%";
                else
                    extraRateText = "";
                // All three segments share one colour: orange when the order status is 5 and the
                // regular text colour otherwise. The whole part is drawn at 1.4 times normal size
                // and the rest at 0.8 times.
                SpannableStringBuilder spreadSS = SpanUtils.newBuilder(baseRateWhole).setRelativeSize(1.4f)
                        .setForegroundColor(itemEntity.getOrderStatus() == 5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.arrange_text))
                        .append(baseRateFraction).setRelativeSize(0.8f)
                        .setForegroundColor(itemEntity.getOrderStatus() == 5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.arrange_text))
                        .append(extraRateText).setRelativeSize(0.8f)
                        .setForegroundColor(itemEntity.getOrderStatus() == 5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.arrange_text))
                        .build();
                rate.setText(spreadSS);

                // 投资期限
                TextView duration = (TextView) holder.findView(R.id.tv_invest_period);
                // The term is shown in days, and it gets the darker colour only for order status
                // 5.
                SpannableStringBuilder investConditionSS = SpanUtils.newBuilder(itemEntity.getInvestPeriod() + "天")
                        .setForegroundColor(itemEntity.getOrderStatus() == 5 ? ContextCompat.getColor(context, R.color.arrange_black) : ContextCompat.getColor(context, R.color.arrange_text))
                        .build();
                duration.setText(investConditionSS);

                // Picks the logo by term: up to 17 days, then up to 30, 60 and 90, and anything
                // longer gets the last image.
                if (itemEntity.getInvestPeriod() <= 17) {
                    logo.setBackgroundResource(R.mipmap.apple);
                } else if (itemEntity.getInvestPeriod() > 17 && itemEntity.getInvestPeriod() <= 30) {
                    logo.setBackgroundResource(R.mipmap.pomegranate);
                } else if (itemEntity.getInvestPeriod() > 30 && itemEntity.getInvestPeriod() <= 60) {
                    logo.setBackgroundResource(R.mipmap.pineapple);
                } else if (itemEntity.getInvestPeriod() > 60 && itemEntity.getInvestPeriod() <= 90) {
                    logo.setBackgroundResource(R.mipmap.grape);
                } else {
                    logo.setBackgroundResource(R.mipmap.watermelon);
                }

                // 类型
                if (itemEntity.getSubjectType() == 1) {

                    // The type tag is hidden for type 1 and shown for types 2 and 3. It has red or
                    // green styling when the order status is 5 and grey styling otherwise.
                    holder.setVisible(R.id.tv_subject_type, false);

                } else if (itemEntity.getSubjectType() == 2 && itemEntity.getOrderStatus() == 5) {

                    holder.setVisible(R.id.tv_subject_type, true);
                    holder.setText(R.id.tv_subject_type, "活动热荐");
                    holder.setTextColor(R.id.tv_subject_type, "#" + "e14b4c");
                    holder.setBackgroundRes(R.id.tv_subject_type, R.drawable.shape_red_stroke_corner2);

                } else if (itemEntity.getSubjectType() == 2 && itemEntity.getOrderStatus() != 5) {

                    holder.setVisible(R.id.tv_subject_type, true);
                    holder.setText(R.id.tv_subject_type, "活动热荐");
                    holder.setTextColor(R.id.tv_subject_type, "#" + "999999");
                    holder.setBackgroundRes(R.id.tv_subject_type, R.drawable.shape_gray_stroke_corner2);

                } else if (itemEntity.getSubjectType() == 3 && itemEntity.getOrderStatus() == 5) {

                    holder.setVisible(R.id.tv_subject_type, true);
                    holder.setText(R.id.tv_subject_type, "新手放送");
                    holder.setTextColor(R.id.tv_subject_type, "#" + "9fc352");
                    holder.setBackgroundRes(R.id.tv_subject_type, R.drawable.shape_green_stroke_corner2);

                } else if (itemEntity.getSubjectType() == 3 && itemEntity.getOrderStatus() != 5) {

                    holder.setVisible(R.id.tv_subject_type, true);
                    holder.setText(R.id.tv_subject_type, "新手放送");
                    holder.setTextColor(R.id.tv_subject_type, "#" + "999999");
                    holder.setBackgroundRes(R.id.tv_subject_type, R.drawable.shape_gray_stroke_corner2);
                }

                // 剩余可投
                double remain = BigDecimalUtils.subtract(itemEntity.getTotalMoney(), itemEntity.getCurrentMoney());
                // The remaining amount is total minus current money, grouped by thousands with two
                // decimals, so 1234567.5 shows as 1,234,567.50.
                DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
                String remainString = formatter.format(remain);
                TextView tvRemainMoney = (TextView) holder.findView(R.id.tv_remain_money);
                // The label is always grey, and the amount is black only for order status 5.
                SpannableStringBuilder remainSP = SpanUtils.newBuilder("剩余可投")
                        .setRelativeSize(1f)
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray))
                        .append(remainString)
                        .setRelativeSize(1f)
                        .setForegroundColor(itemEntity.getOrderStatus() == 5 ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.gray))
                        .append("元")
                        .build();
                tvRemainMoney.setText(remainSP);

                // 还款中|募集中|已完成
                TextView completeRate = (TextView) holder.findView(R.id.tv_percent);
                AnimateHorizontalProgressBar progressBar = (AnimateHorizontalProgressBar) holder.findView(R.id.progress);
                // Both bars are reset to 0 before the status branch, so a reused row animates from
                // empty instead of from the previous item's value.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                AnimateHorizontalProgressBar progressBarFull = (AnimateHorizontalProgressBar) holder.findView(R.id.progress2);
                progressBarFull.setMax(100);
                progressBarFull.setProgress(0);

                // Completion is current money over total money, times 100. With 3000 raised of
                // 10000, the text is 30% and the target is 30.
                String percentText = NumberUtils.formatNumber(BigDecimalUtils.divide(Double.valueOf(itemEntity.getCurrentMoney()), Double.valueOf(itemEntity.getTotalMoney())).doubleValue() * 100) + "%";
                // The animation target parses the formatted percentage as an int, so
                // NumberUtils.formatNumber must return plain integer text here or parseInt throws
                // NumberFormatException.
                int target = Integer.parseInt(NumberUtils.formatNumber(BigDecimalUtils.multiply(BigDecimalUtils.divide(Double.valueOf(itemEntity.getCurrentMoney()), Double.valueOf(itemEntity.getTotalMoney())), Double.valueOf(100)).doubleValue()));
                // Status 5 uses the first bar and shows no stamp. Statuses 6, 7 or 8, and 9 and
                // above use the second bar and show a stamp image chosen by the status.
                if (itemEntity.getOrderStatus() == 5) {
                    completeRate.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    completeRate.setText(percentText);
                    progressBarFull.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgressWithAnim(target);
                    status.setVisibility(View.GONE);
                } else if (itemEntity.getOrderStatus() == 6) {
                    completeRate.setTextColor(ContextCompat.getColor(context, R.color.arrange_text));
                    completeRate.setText(percentText);
                    progressBarFull.setVisibility(View.VISIBLE);
                    progressBarFull.setProgressWithAnim(target);
                    progressBar.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundResource(R.mipmap.statue_check);
                } else if (itemEntity.getOrderStatus() == 7 || itemEntity.getOrderStatus() == 8) {
                    completeRate.setTextColor(ContextCompat.getColor(context, R.color.arrange_text));
                    completeRate.setText(percentText);
                    progressBarFull.setVisibility(View.VISIBLE);
                    progressBarFull.setProgressWithAnim(target);
                    progressBar.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundResource(R.mipmap.statue_repayment);
                } else if (itemEntity.getOrderStatus() >= 9) {
                    completeRate.setTextColor(ContextCompat.getColor(context, R.color.arrange_text));
                    // At status 9 or above the text is fixed at 100%, while the bar still animates
                    // to the computed target.
                    completeRate.setText("100%");
                    progressBarFull.setVisibility(View.VISIBLE);
                    progressBarFull.setProgressWithAnim(target);
                    progressBar.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    status.setBackgroundResource(R.mipmap.statue_clear);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 跳转到项目详情
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                // 编号
                intent.putExtra("orderId", adapter.items.get(position - 1).getOrderId());
                intent.putExtra("projectName", adapter.items.get(position - 1).getSubjectName());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        // Both gestures go through the listener below: pulling down reloads page one, and
        // scrolling to the end requests the next page.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }


    private void loadFirstPage() {
        // Resets the offset so a refresh always asks for the first 8 items.
        pageStart = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", 8);
            jsonObject.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, jsonObject.toString(), ApiUrls.FINANCE_LIST,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed request stops the refresh spinner and wires up the empty view,
                        // so the user can tap it to retry.
                        recyclerView.refreshComplete();
                        showEmptyView();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The spinner is stopped before parsing, so it ends even when the result
                        // is empty.
                        recyclerView.refreshComplete();
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            FinanceListBean financeListBean = gson.fromJson(result, FinanceListBean.class);
                            if (financeListBean != null) {
                                // A response counts only when isSuccess is true and the status
                                // code is 00. Otherwise its message is toasted and the list is
                                // left unchanged.
                                if (financeListBean.isSuccess() && financeListBean.getResponseStatus().getCode().equals("00")) {
                                    if (financeListBean.getProjects() != null && financeListBean.getProjects().getData() != null) {
                                        // 清除状态
                                        recyclerView.setNoMore(false);
                                        // 显示第一页内容
                                        projects.clear();
                                        // The list is cleared even when the new page has no items,
                                        // so such a refresh leaves the adapter with an empty list.
                                        if (financeListBean.getProjects().getData().size() > 0) {
                                            projects.addAll(financeListBean.getProjects().getData());
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtils.show(financeListBean.getResponseStatus().getMessage());
                                }
                                // Runs after every parsed response, accepted or not, so the first
                                // load that gets this far sets up the empty view.
                                showEmptyView();
                            }
                        }
                    }
                });
    }


    private void loadNextPage() {
        // The offset is advanced before the request, and the callbacks step it back by 8 whenever
        // no new items arrive. For example, after page one, start goes to 8. If that page is
        // empty, start returns to 0 and the next attempt sends 8 again.
        pageStart = pageStart + 8;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", 8);
            jsonObject.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, jsonObject.toString(), ApiUrls.FINANCE_LIST,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // Ends the load-more footer and dismisses the base class dialog before
                        // undoing the offset, so the same page is asked for next time.
                        recyclerView.loadMoreComplete();
                        dismissDialog();
                        pageStart = pageStart - 8; // 加载失败, 下次重取这一页
                    }

                    @Override
                    public void onSuccess(String result) {
                        recyclerView.loadMoreComplete();
                        dismissDialog();
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            FinanceListBean financeListBean = gson.fromJson(result, FinanceListBean.class);
                            if (financeListBean != null) {
                                // Same acceptance rule as the first page: isSuccess must be true
                                // and the code must be 00.
                                if (financeListBean.isSuccess() && financeListBean.getResponseStatus().getCode().equals("00")) {
                                    if (financeListBean.getProjects() != null && financeListBean.getProjects().getData() != null) {
                                        if (financeListBean.getProjects().getData().size() > 0) {
                                            // 加载下一页，添加进集合
                                            int currentSize = projects.size();
                                            int responseSize = financeListBean.getProjects().getData().size();
                                            projects.addAll(financeListBean.getProjects().getData());
                                            adapter.notifyItemRangeInserted(currentSize, responseSize);
                                            recyclerView.setNoMore(false);
                                            // Returning here is what keeps the advanced offset.
                                            // Every other path falls through to the rollback
                                            // below.
                                            return;
                                        } else {
                                            // An empty page marks the end of the list so the
                                            // footer stops requesting more, until loadFirstPage
                                            // clears the flag.
                                            recyclerView.setNoMore(true);
                                        }
                                    }
                                } else {
                                    ToastUtils.show(financeListBean.getResponseStatus().getMessage());
                                }
                            }
                        }
                        // Reached for an empty result, a rejected status or an empty page.
                        pageStart = pageStart - 8; // 没有取到数据, 下次重取这一页
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the empty view, which showEmptyView registers with this fragment as its
        // listener, and restarts the first-page load.
        recyclerView.refresh();
    }

    private void showEmptyView() {
        // On the first call, finds the no-data view, sets its tip text and hands it to
        // XRecyclerView as the view to show while the list has no items.
        if (!emptyViewShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(ArrangeFinanceFragment.this);
            TextView noDataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            noDataTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyViewShown = !emptyViewShown;
        }
    }
}
