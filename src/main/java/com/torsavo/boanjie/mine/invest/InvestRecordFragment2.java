/*
 * Lists the user's investment records of query type "3" (the class doc marks them as repaid),
 * eight per page, with pull-to-refresh and load-more. Creating the view builds the adapter and
 * XRecyclerView, and activity creation starts a refresh that runs loadFirstPage. Load-more runs
 * loadNextPage, which appends items. Both share the start offset, which goes back 8 whenever a
 * next page adds nothing. Each row has a contract button that opens a web page for the record's
 * order id. A no-data view is wired once per resume cycle and reloads the list when tapped.
 */
package com.torsavo.boanjie.mine.invest;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.model.InvestRecordBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.Base64Utils;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.DateUtils;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回款
 */
public class InvestRecordFragment2 extends LoadingFragment implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; clear and addAll on the adapter change this list.
     */
    private List<InvestRecordBean.PageBean.DataBean> records = new ArrayList<>();
    private BaseRecyclerAdapter<InvestRecordBean.PageBean.DataBean> adapter;
    private View rootView;
    /**
     * Page offset that moves by 8, the same as the request limit.
     */
    private int start = 0;
    private XRecyclerView recyclerView;
    /**
     * Keeps showEmptyView to one registration until onPause clears it.
     */
    private boolean emptyViewShown = false;

    public static Fragment newInstance() {
        return new InvestRecordFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initViews();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Depends on onCreateView having created recyclerView; the refresh reaches loadFirstPage
        // through the loading listener.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {

    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Binds every row in the same grey style, with fixed header colour, interest label and
        // gray contract button.
        adapter = new BaseRecyclerAdapter<InvestRecordBean.PageBean.DataBean>(context, records, R.layout.item_my_invest) {

            @Override
            public void convert(BaseViewHolder holder, final InvestRecordBean.PageBean.DataBean bean) {

                LinearLayout llTop = (LinearLayout) holder.findView(R.id.ll_top);
                llTop.setBackgroundColor(Color.parseColor("#cccccc"));

                holder.setText(R.id.tv_title_interest, "已回利息");

                if (!TextUtils.isEmpty(bean.getSubjectName()))
                    holder.setText(R.id.tv_project_name, bean.getSubjectName());
                // The id line is set only when the order id is non-empty, and it then shows the
                // record's id with a "NO." prefix.
                if (!TextUtils.isEmpty(bean.getInvestOrderId()))
                    holder.setText(R.id.tv_project_id, "NO." + bean.getId());

                TextView tvEarningsRate = (TextView) holder.findView(R.id.tv_earnings_rate); // 收益率
                // The rate is multiplied by 100 and shown with two decimals in black, followed by
                // a gray percent sign; for example 0.085 becomes 8.50%.
                tvEarningsRate.setText(SpanUtils.newBuilder(
                        NumberUtils.formatDecimal(BigDecimalUtils.multiply(bean.getLendRate(), 100.00).doubleValue(), 2))
                        .setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("%")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray))
                        .build());

                TextView tvInvestAmount = (TextView) holder.findView(R.id.tv_invest_amount); // 出借金额
                tvInvestAmount.setText(SpanUtils.newBuilder(NumberUtils.formatDecimal(bean.getInvestMoney(), 2))
                        .setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray))
                        .build());

                TextView tvInterest = (TextView) holder.findView(R.id.tv_interest);
                // The interest column shows the everyday income value with two decimals, followed
                // by the unit.
                tvInterest.setText(SpanUtils.newBuilder(NumberUtils.formatDecimal(bean.getEverydayIncome(), 2))
                        .setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray))
                        .build());

                // 还款日
                holder.setText(R.id.tv_deadline, "回款日期: " + DateUtils.formatDate(bean.getEndTime()).substring(0, 10));
                // Shows only the first ten characters of the formatted end time.
                Button btnContract = (Button) holder.findView(R.id.bt_contract);
                btnContract.setBackgroundResource(R.drawable.shape_gray_stroke_corner14);
                btnContract.setTextColor(ContextCompat.getColor(context, R.color.gray));
                // The listener captures the bean (hence final) so each button opens the contract
                // for its own row.
                btnContract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without an order id there is nothing to put in the URL, so the tap does
                        // nothing.
                        if (TextUtils.isEmpty(bean.getInvestOrderId()))
                            return;
                        // The order id bytes are Base64-encoded and placed into the CONTRACT_URL
                        // format, then opened with the contract title string.
                        String url = String.format(ApiUrls.CONTRACT_URL, Base64Utils.encodeBase64(bean.getInvestOrderId().getBytes()));
                        Html5Activity.start(getActivity(), url, getString(R.string.project_contract));
                    }
                });
            }
        };

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // A pull calls loadFirstPage to replace the rows; reaching the end calls loadNextPage to
        // append.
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
     * Resets to offset 0 and replaces the rows on a good response. Unlike the next-page path, it
     * registers the no-data view after failures and after every parsed response.
     */
    private void loadFirstPage() {
        start = 0;
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("limit", 8);
            paramObj.put("start", start);
            // The query type is sent as the string "3", and the same value is used in loadNextPage
            // so the pages match.
            paramObj.put("queryInvenstType", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(context, paramObj.toString(), ApiUrls.INVEST_RECORD_LIST, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Stops the refresh header even on failure, then registers the no-data view so it
                // can show when the list is empty.
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    InvestRecordBean data = new Gson().fromJson(response, InvestRecordBean.class);
                    if (data != null) {
                        // Needs both isSuccess and the code "00"; otherwise the server message is
                        // toasted and the old rows remain.
                        if (!data.isSuccess() || !data.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.show(data.getResponseStatus().getMessage());
                        } else {
                            // A null page or data list leaves the existing rows in place.
                            if (data.getPage() != null && data.getPage().getData() != null) {
                                adapter.clear();
                                adapter.addAll(data.getPage().getData());
                            }
                        }
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Advances first, so the request after the first page asks for start 8, then 16.
     */
    private void loadNextPage() {
        start += 8;
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("limit", 8);
            paramObj.put("start", start);
            paramObj.put("queryInvenstType", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(context, paramObj.toString(), ApiUrls.INVEST_RECORD_LIST, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.loadMoreComplete();
                // Undoes the advance so the next scroll asks for the same offset again.
                start -= 8; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    InvestRecordBean data = new Gson().fromJson(response, InvestRecordBean.class);
                    if (data != null) {
                        if (!data.isSuccess() || !data.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.show(data.getResponseStatus().getMessage());
                        } else {
                            // An empty page is treated like a failure, so the offset is rolled
                            // back instead of moving past the end.
                            if (data.getPage() != null && data.getPage().getData() != null && !data.getPage().getData().isEmpty()) {
                                adapter.addAll(data.getPage().getData());
                                return;
                            }
                        }
                    }
                }
                // Every path except the append reaches here, for example start 24 returns to 16
                // after an empty page.
                start -= 8; // 没有取到数据, 下次重取这一页
            }
        });
    }

    /**
     * Wires the ll_nodata view as the list's empty view with the tip text and this fragment as its
     * click handler.
     */
    private void showEmptyView() {
        if (!emptyViewShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView tvNodataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvNodataTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view uses this handler; tapping it refreshes, which reloads from offset
        // 0.
        recyclerView.refresh(); // 重新加载数据
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the next first-page response after a resume register the no-data view again.
        emptyViewShown = false;
    }
}
