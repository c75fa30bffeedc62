/*
 * Lists the user's investments that are still being raised. It uses the same paging, refresh and
 * empty-view flow as InvestRecordFragment, but sends query type 1 to the same invest-record
 * endpoint. Pulling down resets the offset and replaces the rows. Each load-more moves the offset
 * forward by eight, and moves it back if the request fails or returns no rows. In place of the end
 * date, each row shows a fixed 募集中 label, and its contract button is hidden. The no-data view is
 * set up once per resume, and tapping it runs a new refresh.
 */
package com.torsavo.boanjie.mine.invest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.model.InvestRecordBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在招标（我的投资）
 */

public class RecruitingInvestFragment extends LoadingFragment implements View.OnClickListener {
    /**
     * Rows shown by the adapter; refreshed through adapter.clear and addAll, appended through
     * addAll alone.
     */
    private List<InvestRecordBean.PageBean.DataBean> items = new ArrayList<>();
    private BaseRecyclerAdapter<InvestRecordBean.PageBean.DataBean> adapter;
    /**
     * Offset sent as start. It is zero after loadFirstPage, rises by eight per load-more, and goes
     * back by eight when no rows arrive.
     */
    private int pageStart = 0;
    private XRecyclerView recyclerView;
    /**
     * Guards showEmptyView so the empty-view setup runs once until onPause clears it.
     */
    private boolean emptyShown = false;
    private View rootView;

    public static Fragment newInstance() {
        return new RecruitingInvestFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initHeader();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Triggers the list's refresh, which the loading listener from initRecyclerView sends to
        // loadFirstPage; this is the first fetch the fragment makes.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initHeader() {
    }

    /**
     * Creates the adapter over items and wires pull-down to loadFirstPage and load-more to
     * loadNextPage.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter =
                new BaseRecyclerAdapter<InvestRecordBean.PageBean.DataBean>(context, items, R.layout.item_my_invest) {
                    @Override
                    public void convert(BaseViewHolder holder, final InvestRecordBean.PageBean.DataBean data) {
                        if (!TextUtils.isEmpty(data.getSubjectName())) {
                            holder.setText(R.id.tv_project_name, data.getSubjectName());
                        }
                        // The NO. label shows the record id, but it is only written when the order
                        // id is non-empty.
                        if (!TextUtils.isEmpty(data.getInvestOrderId())) {
                            holder.setText(R.id.tv_project_id, "NO." + data.getId());
                        }
                        TextView tvEarningRate = (TextView) holder.findView(R.id.tv_earnings_rate);
                        // The rate is multiplied by 100 before it is formatted with two as the
                        // digit count, so 0.11 is shown as 11.00 in black followed by a gray
                        // percent sign.
                        tvEarningRate.setText(SpanUtils.newBuilder(NumberUtils.formatFixed(BigDecimalUtils.multiply(data.getLendRate(), 100.00).doubleValue(), 2))
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.black)).append("%")
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.gray)).build());

                        TextView tvInvestAmount = (TextView) holder.findView(R.id.tv_invest_amount);
                        tvInvestAmount.setText(SpanUtils.newBuilder(NumberUtils.formatDecimal(data.getInvestMoney(), 2))
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.black)).append("元")
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.gray)).build());

                        TextView tvInterest = (TextView) holder.findView(R.id.tv_interest);
                        // Daily income goes through formatFixed here, while the amount above goes
                        // through formatDecimal. Each is shown in black with a gray 元 suffix.
                        tvInterest.setText(SpanUtils.newBuilder(NumberUtils.formatFixed(data.getEverydayIncome(), 2))
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.black)).append("元")
                                .setForegroundColor(ContextCompat.getColor(RecruitingInvestFragment.this.context, R.color.gray)).build());

                        // These records are still being raised, so the row shows a fixed status
                        // label instead of a repayment date.
                        holder.setText(R.id.tv_deadline, "募集中");

                        // The contract button from the shared row layout is hidden, so these rows
                        // offer no contract link.
                        holder.setVisible(R.id.bt_contract, false);
                    }
                };
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Each gesture leads to exactly one request in the load methods below.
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

    /**
     * Fetches the first eight records with query type 1. It runs on pull-down, on the initial
     * refresh and on taps on the no-data view.
     */
    private void loadFirstPage() {
        // Set to zero first, so the next load-more asks for offset 8 whatever offset earlier
        // paging reached.
        pageStart = 0;
        JSONObject body = new JSONObject();
        try {
            body.put("limit", 8);
            body.put("start", pageStart);
            body.put("queryInvenstType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(
                context,
                body.toString(),
                ApiUrls.INVEST_RECORD_LIST,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        // A failed first page keeps any rows already shown and sets up the no-data
                        // view.
                        recyclerView.refreshComplete();
                        showEmptyView();
                    }

                    @Override
                    public void onSuccess(String response) {
                        recyclerView.refreshComplete();
                        if (!TextUtils.isEmpty(response)) {
                            InvestRecordBean bean = new Gson().fromJson(response, InvestRecordBean.class);
                            if (bean != null) {
                                // Rows are used only when the success flag is set and the status
                                // code is "00"; any other reply shows the server message as a
                                // toast.
                                if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                    if (bean.getPage() != null && bean.getPage().getData() != null) {
                                        // Clearing before adding turns a refresh into a
                                        // replacement. A reply with a null page or null data
                                        // leaves the current rows in place.
                                        adapter.clear();
                                        adapter.addAll(bean.getPage().getData());
                                    }
                                } else {
                                    ToastUtils.show(bean.getResponseStatus().getMessage());
                                }
                                // Reached for both accepted and rejected replies, but not for an
                                // empty body or a null parse result.
                                showEmptyView();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Appends the next eight records. The offset is moved forward before the request, and each
     * callback path that adds no rows moves it back.
     */
    private void loadNextPage() {
        // Example: with offset 8 after one good load-more, this asks for start 16. If no rows come
        // back, it returns to 8, and the next attempt asks for 16 again.
        pageStart += 8;
        JSONObject body = new JSONObject();
        try {
            body.put("limit", 8);
            body.put("start", pageStart);
            body.put("queryInvenstType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(
                context,
                body.toString(),
                ApiUrls.INVEST_RECORD_LIST,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        recyclerView.loadMoreComplete();
                        pageStart -= 8; // 加载失败, 下次重取这一页
                    }

                    @Override
                    public void onSuccess(String response) {
                        recyclerView.loadMoreComplete();
                        if (!TextUtils.isEmpty(response)) {
                            InvestRecordBean bean = new Gson().fromJson(response, InvestRecordBean.class);
                            if (bean != null) {
                                if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                    // A reply with an empty list is handled like a failure, so the
                                    // offset is rolled back below.
                                    if (bean.getPage() != null && bean.getPage().getData() != null && !bean.getPage().getData().isEmpty()) {
                                        adapter.addAll(bean.getPage().getData());
                                        // Leaving here keeps the advanced offset; every other path
                                        // reaches the rollback.
                                        return;
                                    }
                                } else {
                                    ToastUtils.show(bean.getResponseStatus().getMessage());
                                }
                            }
                        }
                        pageStart -= 8; // 没有取到数据, 下次重取这一页
                    }
                }
        );
    }

    /**
     * Registers the no-data layout as the list's empty view, with its tip text set and this
     * fragment listening for taps. It does this only when emptyShown is false.
     */
    private void showEmptyView() {
        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(RecruitingInvestFragment.this);
            TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps come only from the no-data view and restart loading from the first page.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so that the empty-view setup runs again after the fragment resumes.
        emptyShown = false;
    }
}
