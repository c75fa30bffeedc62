/*
 * Shows the user's withdrawal entries as a paged list. It posts fund type 2, a limit of sixteen
 * and a start offset to the fund-details endpoint. A refresh resets the offset and replaces the
 * rows. Each load-more adds sixteen to the offset, appends the returned entries, and subtracts
 * sixteen again when the request fails or returns no entries. Each row shows the withdraw label,
 * the creation time and the amount. A row's divider is hidden when its layout position equals the
 * item count. After a first-page response, the no-data view is set up once per resume, and tapping
 * it runs another refresh.
 */
package com.torsavo.boanjie.mine.withdraw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.torsavo.boanjie.model.InvestDetailBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.DateUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordFragment extends LoadingFragment implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<InvestDetailBean.ProjectsBean.DataBean> adapter;
    private boolean emptyShown = false;
    private View rootView;
    /**
     * Start offset of the latest request: zero after a refresh, then a multiple of sixteen, moved
     * back by sixteen when a load-more gets no entries.
     */
    private int pageStart = 0;
    private List<InvestDetailBean.ProjectsBean.DataBean> items = new ArrayList<>();

    public static Fragment newInstance() {
        return new WithdrawRecordFragment();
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
        // The list already exists from onCreateView; its refresh reaches loadFirstPage through the
        // loading listener and performs the first fetch.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Finds the list and sets its layout manager first, then builds the adapter and connects
     * pull-down to loadFirstPage and load-more to loadNextPage.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter =
                new BaseRecyclerAdapter<InvestDetailBean.ProjectsBean.DataBean>(context, items, R.layout.item_financial_details) {
                    @Override
                    public void convert(BaseViewHolder holder, InvestDetailBean.ProjectsBean.DataBean data) {
                        // Every row gets the same withdraw label, because the request only asks
                        // for fund type 2.
                        holder.setText(R.id.tv_type, getString(R.string.withdraw));
                        holder.setText(R.id.tv_time, DateUtils.formatDate(data.getCreateTime()));
                        // The pattern groups digits by three and always keeps two decimals. For
                        // example, 1234567.5 becomes 1,234,567.50 and 0 becomes 0.00.
                        DecimalFormat amountFormat = new DecimalFormat("###,###,##0.00");
                        holder.setText(R.id.tv_amount, amountFormat.format(data.getTotalMoney()));
                        // no divider under the last item
                        holder.setVisible(R.id.line, adapter.items.size() != holder.getLayoutPosition());
                    }
                };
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
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Fetches the first sixteen entries. It runs on pull-down, on the initial refresh and on taps
     * on the no-data view.
     */
    private void loadFirstPage() {
        // Reset first, so the next load-more asks for offset 16 whatever offset earlier paging
        // reached.
        pageStart = 0;
        JSONObject body = new JSONObject();
        try {
            body.put("fundType", 2);
            body.put("limit", 16);
            body.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(
                context,
                body.toString(),
                ApiUrls.FUND_DETAILS,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Ends the refresh indicator, keeps the current rows and sets up the
                        // no-data view.
                        recyclerView.refreshComplete();
                        showEmptyView();
                    }

                    @Override
                    public void onSuccess(String response) {
                        recyclerView.refreshComplete();
                        if (!TextUtils.isEmpty(response)) {
                            InvestDetailBean bean = new Gson().fromJson(response, InvestDetailBean.class);
                            if (bean != null) {
                                // Entries are used only when the success flag is set and the
                                // status code is "00"; other replies show the server message as a
                                // toast.
                                if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                    if (bean.getProjects() != null && bean.getProjects().getData() != null) {
                                        // Clearing first makes a refresh replace the rows. A null
                                        // projects object or null data list leaves the old rows in
                                        // place.
                                        adapter.clear();
                                        adapter.addAll(bean.getProjects().getData());
                                    }
                                } else {
                                    ToastUtils.show(bean.getResponseStatus().getMessage());
                                }
                                // Called after accepted and rejected replies alike, but skipped
                                // for an empty body or a null parse result.
                                showEmptyView();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Requests the next sixteen entries and appends them. The offset is raised before the call and
     * lowered again on every path that adds nothing.
     */
    private void loadNextPage() {
        // Example: from offset 0 this requests start 16. If that fails, the offset returns to 0,
        // so the next load-more retries 16.
        pageStart += 16;
        JSONObject body = new JSONObject();
        try {
            body.put("fundType", 2);
            body.put("limit", 16);
            body.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(
                context,
                body.toString(),
                ApiUrls.FUND_DETAILS,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        recyclerView.loadMoreComplete();
                        pageStart -= 16; // 加载失败, 下次重取这一页
                    }

                    @Override
                    public void onSuccess(String response) {
                        recyclerView.loadMoreComplete();
                        if (!TextUtils.isEmpty(response)) {
                            InvestDetailBean bean = new Gson().fromJson(response, InvestDetailBean.class);
                            if (bean != null) {
                                if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                    // An empty entry list is treated like a failure, so the method
                                    // falls through to the rollback.
                                    if (bean.getProjects() != null && bean.getProjects().getData() != null && !bean.getProjects().getData().isEmpty()) {
                                        adapter.addAll(bean.getProjects().getData());
                                        // Returning here is the only path that keeps the raised
                                        // offset.
                                        return;
                                    }
                                } else {
                                    ToastUtils.show(bean.getResponseStatus().getMessage());
                                }
                            }
                        }
                        pageStart -= 16; // 没有取到数据, 下次重取这一页
                    }
                }
        );
    }

    /**
     * Sets up the no-data layout as the list's empty view, with its tip and this fragment as click
     * listener. It runs once until onPause clears the flag.
     */
    private void showEmptyView() {
        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(WithdrawRecordFragment.this);
            TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view uses this listener, so a tap reloads the first page.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that the next showEmptyView after resuming repeats the setup.
        emptyShown = false;
    }
}
