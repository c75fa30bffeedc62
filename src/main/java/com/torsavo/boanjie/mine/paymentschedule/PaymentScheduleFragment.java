/*
 * Lists payment-schedule entries requested with queryType 3, paged eight at a time in a
 * pull-to-refresh list. initRecyclerView sends pull-down to refreshData and scroll-to-end to
 * loadMore. Both post to the payment-schedule endpoint and pass the parsed page to the adapter.
 * pageIndex is the shared start offset: refresh sets it to 0 and replaces the rows, while
 * load-more adds 8, appends the rows, and rolls the step back when no rows come back. The recycler
 * is built in onCreateView, before onActivityCreated triggers the first refresh.
 */
package com.torsavo.boanjie.mine.paymentschedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.torsavo.boanjie.model.PaymentScheduleBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.DateUtils;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentScheduleFragment extends LoadingFragment implements View.OnClickListener {
    private View rootView;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<PaymentScheduleBean.PageBean.DataBean> adapter;
    private List<PaymentScheduleBean.PageBean.DataBean> dataList = new ArrayList<>();
    /**
     * An item offset sent as "start", moving in steps of the page size of 8.
     */
    private int pageIndex = 0;


    public static LoadingFragment newInstance() {
        return new PaymentScheduleFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The first load goes through the list's refresh, which reaches refreshData through the
        // loading listener.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new BaseRecyclerAdapter<PaymentScheduleBean.PageBean.DataBean>(context, dataList, R.layout.item_payment_schedule) {
            @Override
            public void convert(BaseViewHolder holder, PaymentScheduleBean.PageBean.DataBean item) {
                // The name line is skipped when the subject name is empty; otherwise it ends with
                // the entry id.
                if (!TextUtils.isEmpty(item.getSubjectName())) {
                    holder.setText(R.id.tv_project_name, item.getSubjectName() + "   NO." + item.getId());
                }
                // The total is everydayIncome plus investMoney, formatted to two decimals. For
                // example, 12.5 and 1000 sum to 1012.5 before formatting.
                holder.setText(R.id.tv_back_total, NumberUtils.formatDecimal(item.getEverydayIncome() + item.getInvestMoney(), 2));
                // Shows only the first ten characters of the formatted end time, so the formatted
                // text must be at least ten characters long.
                holder.setText(R.id.tv_date, DateUtils.formatDate(item.getEndTime()).substring(0, 10));
                // The installment column is the fixed text 1/1.
                holder.setText(R.id.tv_current_total, "1/1");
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
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void refreshData() {
        pageIndex = 0;
        JSONObject params = new JSONObject();
        try {
            // queryType 3 is the only request field that differs from CurrentMonthFragment, which
            // sends 1 to the same endpoint.
            params.put("queryType", 3);
            params.put("limit", 8);
            params.put("start", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.PAYMENT_SCHEDULE, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                // Stopping the spinner first ends it on every path, including an empty body, where
                // nothing else happens.
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    PaymentScheduleBean bean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (bean != null) {
                        // Success needs the success flag and code "00". Any other response shows
                        // the server message as a toast and keeps the current rows.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            if (bean.getPage() != null && bean.getPage().getData() != null) {
                                // Clearing before adding lets the first page replace all earlier
                                // rows. Null page data keeps them instead.
                                adapter.clear();
                                adapter.addAll(bean.getPage().getData());
                            }
                        } else {
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                        // Runs after every parsed response, success or not.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadMore() {
        // After a refresh, the first load-more sends start 8 and the next one sends 16.
        pageIndex += 8;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 3);
            params.put("limit", 8);
            params.put("start", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.PAYMENT_SCHEDULE, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failed request for 16 returns pageIndex to 8, so the next scroll asks for 16
                // again.
                recyclerView.loadMoreComplete();
                pageIndex -= 8; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    PaymentScheduleBean bean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (bean != null) {
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            // Only a non-empty page is appended and returns early. An empty body,
                            // a null parse, an error code or an empty list all fall through to the
                            // rollback below.
                            if (bean.getPage() != null && bean.getPage().getData() != null && !bean.getPage().getData().isEmpty()) {
                                adapter.addAll(bean.getPage().getData());
                                return;
                            }
                        } else {
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
                pageIndex -= 8; // 没有取到数据, 下次重取这一页
            }
        });
    }

    /**
     * Set once the empty view is wired to the recycler, and cleared in onPause.
     */
    private boolean emptyShown = false;

    private void showEmptyView() {
        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            // A tap on the empty view goes to onClick, which refreshes from offset 0.
            emptyView.setOnClickListener(this);
            TextView tip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View view) {
        // The empty view is the only view this class registers, so a click here is a retry from
        // the first page.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Allows the empty view to be bound again the next time showEmptyView runs after the
        // fragment resumes.
        emptyShown = false;
    }
}
