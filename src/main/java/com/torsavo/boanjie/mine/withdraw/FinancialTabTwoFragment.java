/*
 * Lists fund records page by page in a pull-to-refresh view. The fund type sent to the server
 * comes from fundType (3 here) and each row's label from typeName, and both are protected so a
 * subclass can change them. On activity creation a refresh runs loadFirstPage through the listener
 * set in initView, and reaching the end runs loadNextPage; each posts a JSON query with limit 16
 * and parses the reply with Gson. pageStart holds the offset shared by the two loaders, and
 * noDataShown keeps showEmptyView from rebinding the empty view until onPause.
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
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.DateUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.model.InvestDetailBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only so a tap on the empty view can restart the refresh.
 */
public class FinancialTabTwoFragment extends LoadingFragment implements View.OnClickListener {

    private View rootView;

    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<InvestDetailBean.ProjectsBean.DataBean> adapter;
    /**
     * Set by showEmptyView after its first binding and cleared in onPause, so each resume binds
     * the empty view once more.
     */
    private boolean noDataShown = false;
    /**
     * Offset sent as start: it moves in steps of the page size 16 and is reset to 0 by each
     * refresh.
     */
    private int pageStart = 0;
    private List<InvestDetailBean.ProjectsBean.DataBean> dataList = new ArrayList<>();


    public static Fragment newInstance() {
        return new FinancialTabTwoFragment();
    }

    /** 查询的资金类型: 3 投资 */
    protected int fundType() {
        return 3;
    }

    /**
     * Label for a row's type column; the bean is passed in, but this version ignores it and always
     * returns the invest string.
     */
    protected String typeName(InvestDetailBean.ProjectsBean.DataBean bean) {
        return getString(R.string.invest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView is called here because it needs the inflated rootView and must assign
        // recyclerView before onActivityCreated uses it.
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initView();
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Kicks off the first page once the view exists, and the listener registered in initView
        // turns this refresh into loadFirstPage.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BaseRecyclerAdapter<InvestDetailBean.ProjectsBean.DataBean>(context, dataList, R.layout.item_financial_details) {
            @Override
            public void convert(BaseViewHolder holder, InvestDetailBean.ProjectsBean.DataBean bean) {
                // typeName is called on every bind, so an override can label each row from its own
                // bean.
                holder.setText(R.id.tv_type, typeName(bean));
                holder.setText(R.id.tv_time, DateUtils.formatDate(bean.getCreateTime()));
                // For example, 1234567.891 formats as 1,234,567.89 and 0 as 0.00.
                DecimalFormat df = new DecimalFormat("###,###,##0.00");
                holder.setText(R.id.tv_amount, df.format(bean.getTotalMoney()));
                // The divider is hidden only where the layout position equals the number of items,
                // for example position 5 when 5 items are loaded.
                holder.setVisible(R.id.line, adapter.items.size() != holder.getLayoutPosition());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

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
     * Refresh path: it always requests offset 0 and, when the reply is accepted with data, clears
     * and then refills the adapter so earlier rows are replaced.
     */
    private void loadFirstPage() {
        pageStart = 0;

        JSONObject params = new JSONObject();
        try {
            // Sending fundType() rather than a constant lets an override query another type
            // through the same request code.
            params.put("fundType", fundType());
            params.put("limit", 16);
            params.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.FUND_DETAILS, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    InvestDetailBean result = gson.fromJson(response, InvestDetailBean.class);

                    if (result != null) {
                        // Accepted means isSuccess plus code "00"; otherwise the server message is
                        // toasted, and in both cases showEmptyView runs afterwards.
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("00")) {
                            if (result.getProjects() != null && result.getProjects().getData() != null) {
                                adapter.clear();
                                adapter.addAll(result.getProjects().getData());

                            }
                        } else {
                            ToastUtils.show(result.getResponseStatus().getMessage());
                        }
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Load-more path: the offset grows before sending, for example from 16 to 32 for the third
     * page, and is walked back whenever the reply brings no rows so the next scroll retries it.
     */
    private void loadNextPage() {
        pageStart += 16;

        JSONObject params = new JSONObject();
        try {
            params.put("fundType", fundType());
            params.put("limit", 16);
            params.put("start", pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.FUND_DETAILS, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.loadMoreComplete();
                pageStart -= 16; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    InvestDetailBean result = gson.fromJson(response, InvestDetailBean.class);

                    if (result != null) {
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("00")) {
                            // An accepted but empty page counts as no data: nothing is added and
                            // the offset rollback below runs.
                            if (result.getProjects() != null && result.getProjects().getData() != null && !result.getProjects().getData().isEmpty()) {
                                adapter.addAll(result.getProjects().getData());
                                return;
                            }
                        } else {
                            ToastUtils.show(result.getResponseStatus().getMessage());
                        }
                    }
                }
                pageStart -= 16; // 没有取到数据, 下次重取这一页
            }
        });
    }

    /**
     * One-time setup of the no-data view: it becomes the list's empty view, shows the tip text and
     * reloads on tap until onPause resets the flag.
     */
    private void showEmptyView() {
        if(!noDataShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            noDataShown = !noDataShown;
        }
    }

    @Override
    public void onClick(View v) {
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        noDataShown = false;
    }
}
