/*
 * Shows a paged list of payment schedule entries fetched from the server with queryType 2 and
 * eight items per page. Pull-to-refresh resets the offset to 0 and replaces the list contents.
 * Load-more advances the offset by 8 and appends, and it rolls the offset back when a page comes
 * back empty or fails. Both paths post through ApiClient and parse the body into
 * PaymentScheduleBean with Gson. The empty view is wired at most once between pauses, and tapping
 * it starts a new refresh. onCreateView must run before onActivityCreated, because the first
 * refresh uses the recycler view built there.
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

public class PaymentTabTwoFragment extends LoadingFragment implements View.OnClickListener {

    private BaseRecyclerAdapter<PaymentScheduleBean.PageBean.DataBean> adapter;
    private List<PaymentScheduleBean.PageBean.DataBean> dataList = new ArrayList<>();
    private View rootView;
    private XRecyclerView recyclerView;
    /**
     * Start index of the last page requested. Refresh sets it to 0, and each load-more adds 8, so
     * after two load-mores it is 16.
     */
    private int offset = 0;

    /**
     * Becomes true once the empty view has been looked up and attached, so showEmptyView does that
     * work only once; onPause clears it.
     */
    private boolean emptyViewShown = false;

    /**
     * 获取一个新的PaymentTabTwoFragment实例
     */
    public static LoadingFragment newInstance() {
        return new PaymentTabTwoFragment();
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
        // 触发刷新
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 列表初始化
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new BaseRecyclerAdapter<PaymentScheduleBean.PageBean.DataBean>(context, dataList, R.layout.item_payment_schedule) {
            @Override
            public void convert(BaseViewHolder holder, PaymentScheduleBean.PageBean.DataBean dataBean) {
                // When the subject name is empty, the name label is left untouched.
                if (!TextUtils.isEmpty(dataBean.getSubjectName())) {
                    holder.setText(R.id.tv_project_name, dataBean.getSubjectName() + "   NO." + dataBean.getId());
                }
                // The amount shown is daily income plus invested money, passed to formatDecimal
                // with 2, e.g. 12.5 + 1000 gives 1012.5.
                holder.setText(R.id.tv_back_total, NumberUtils.formatDecimal(dataBean.getEverydayIncome() + dataBean.getInvestMoney(),2));
                // Keeps the first ten characters of the formatted end time; substring throws if
                // formatDate returns fewer than ten.
                holder.setText(R.id.tv_date, DateUtils.formatDate(dataBean.getEndTime()).substring(0, 10));
                // The period label is the fixed text "1/1" for every row.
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
            // 下拉刷新
            @Override
            public void onRefresh() {
                refreshData();
            }

            // 上拉加载更多
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Offset is reset before the params are built, so a refresh always asks for items from
        // index 0.
        offset = 0;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 2);
            params.put("limit", 8);
            params.put("start", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.PAYMENT_SCHEDULE, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // 结束刷新状态
                recyclerView.refreshComplete();
                // The body is null when ApiClient sees code "11"; in that case nothing changes and
                // the empty view is not wired.
                if (!TextUtils.isEmpty(responseBody)) {
                    PaymentScheduleBean bean = new Gson().fromJson(responseBody, PaymentScheduleBean.class);
                    if (bean != null){
                        // Counts as success only when the flag is set and the code is "00"; any
                        // other code shows the server message as a toast.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            if (bean.getPage() != null && bean.getPage().getData() != null) {
                                // Clearing before adding makes a refresh replace the list; if page
                                // or data is null, the old items stay.
                                adapter.clear();
                                adapter.addAll(bean.getPage().getData());
                            }
                        } else {
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                        // Runs after any parsed response, success or not; it only attaches the
                        // empty view, which XRecyclerView shows when the list has no items.
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                recyclerView.refreshComplete();
                showEmptyView();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Offset advances before the request is built, e.g. from 0 to 8, so this call asks for
        // items 8 to 15.
        offset = offset + 8;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 2);
            params.put("limit", 8);
            params.put("start", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.PAYMENT_SCHEDULE, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // 结束加载更多状态
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(responseBody)) {
                    PaymentScheduleBean bean = new Gson().fromJson(responseBody, PaymentScheduleBean.class);
                    if (bean != null){
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            // A page with no items counts as a miss and falls through to the
                            // rollback below; a non-empty page returns early and keeps the new
                            // offset.
                            if (bean.getPage() != null && bean.getPage().getData() != null && !bean.getPage().getData().isEmpty()) {
                                adapter.addAll(bean.getPage().getData());
                                return;
                            }
                        } else {
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
                // 没有取到数据, 下次重取这一页
                offset = offset - 8;
            }

            @Override
            public void onFailure(Exception e) {
                recyclerView.loadMoreComplete();
                // 加载失败, 下次重取这一页
                offset = offset - 8;
            }
        });
    }

    /**
     * 展示无数据时的空图
     */
    private void showEmptyView() {
        View noData;
        if (!emptyViewShown) {
            noData = rootView.findViewById(R.id.ll_nodata);
            noData.setOnClickListener(this);
            TextView tvTip = (TextView) noData.findViewById(R.id.tv_nodata_tip);
            tvTip.setText(R.string.no_data_tip);
            // XRecyclerView switches to this view whenever the adapter has no items.
            recyclerView.setEmptyView(noData);
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view registers this listener, so tapping it reruns the refresh.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next showEmptyView after a resume look up and attach the
        // empty view again.
        emptyViewShown = false;
    }
}
