/*
 * Shows a paged list of investment records for one order, identified by the orderId and
 * orderStatue extras, in a pull-to-refresh XRecyclerView. Refresh reloads from offset 0 and
 * replaces the list, and load-more moves the offset on by 20 and appends. When a page fails or
 * comes back empty, the offset is moved back so the same page is requested again. Each request
 * sends the order id, a status code derived from the order status, and start and limit. An empty
 * view is registered once, and tapping it refreshes the list.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.DateUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.InvestRecordListBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; the load methods change it only through the adapter's
     * clear and addAll.
     */
    private List<InvestRecordListBean.PageBean.DataBean> records = new ArrayList<>();
    private BaseRecyclerAdapter<InvestRecordListBean.PageBean.DataBean> recordAdapter;
    private XRecyclerView recordList;
    /**
     * Makes the empty-view setup run only once.
     */
    private boolean emptyViewShown = false;

    /**
     * Offset of the last requested page, always a multiple of 20.
     */
    private int pageStart = 0;
    private String orderId = "";
    private int orderStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest_record;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        orderId = getIntent().getStringExtra("orderId");
        // A missing extra defaults to 2; the key must match the spelling "orderStatue" used in
        // launch.
        orderStatus = getIntent().getIntExtra("orderStatue", 2);
    }

    @Override
    protected void initViews() {
        setTitleText(R.string.invest_record);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recordAdapter = new BaseRecyclerAdapter<InvestRecordListBean.PageBean.DataBean>(this, records, R.layout.item_invest_record) {
            @Override
            public void convert(BaseViewHolder holder, InvestRecordListBean.PageBean.DataBean itemData) {
                // The number is masked by passing 3 and 4 to StringUtils.maskString; an empty
                // number leaves the phone view untouched.
                if (!TextUtils.isEmpty(itemData.getPhoneNumber())) {
                    holder.setText(R.id.tv_phoneNum, StringUtils.maskString(itemData.getPhoneNumber(), 3, 4));
                }
                DecimalFormat amountFormat = new DecimalFormat("###,###,##0.00");
                holder.setText(R.id.tv_invest_amount, amountFormat.format(itemData.getInvestMoney()));
                // Keeps the first ten characters of the formatted date, so a shorter formatted
                // string would throw.
                holder.setText(R.id.tv_invest_time, DateUtils.formatDate(itemData.getCreateTime()).substring(0, 10));
            }
        };

        recordList = (XRecyclerView) findViewById(R.id.xrecyclerview);
        recordList.setHasFixedSize(true);
        recordList.setLayoutManager(layoutManager);
        recordList.setPullRefreshEnabled(true);
        recordList.setLoadingMoreEnabled(true);
        recordList.setRefreshProgressStyle(22);
        recordList.setLoadingMoreProgressStyle(22);
        recordList.setArrowImageView(R.mipmap.iconfont_downgrey);
        recordList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recordList.setAdapter(recordAdapter);
        // The first load goes through the same refresh listener, so it runs loadFirstPage.
        recordList.refresh();

    }

    /**
     * Resets the offset to 0. A successful page replaces the list, an error response shows the
     * server message, and both register the empty view, as a network failure does.
     */
    private void loadFirstPage() {
        pageStart = 0;
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("orderId", orderId);
            bodyJson.put("orderStatus", getRecordStatusCode());
            bodyJson.put("start", pageStart);
            bodyJson.put("limit", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(this, bodyJson.toString(), ApiUrls.INVEST_RECORD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recordList.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String data) {
                recordList.refreshComplete();
                if (!TextUtils.isEmpty(data)) {
                    InvestRecordListBean resultBean = new Gson().fromJson(data, InvestRecordListBean.class);
                    if (null != resultBean) {
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("00")) {
                            if (null != resultBean.getPage()
                                    && resultBean.getPage().getData() != null) {
                                recordAdapter.clear();
                                recordAdapter.addAll(resultBean.getPage().getData());
                            }
                        } else {
                            ToastUtils.show(resultBean.getResponseStatus().getMessage());
                        }
                        showEmptyView();
                    }
                }
            }
        });
    }


    private void loadNextPage() {
        // The offset moves forward before the request, e.g. 0 becomes 20 and asks for records
        // 20–39; a failure or empty page sets it back to 0.
        pageStart += 20;
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("orderId", orderId);
            bodyJson.put("orderStatus", getRecordStatusCode());
            bodyJson.put("start", pageStart);
            bodyJson.put("limit", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(this, bodyJson.toString(), ApiUrls.INVEST_RECORD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recordList.loadMoreComplete();
                pageStart -= 20; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String data) {
                recordList.loadMoreComplete();
                if (!TextUtils.isEmpty(data)) {
                    InvestRecordListBean resultBean = new Gson().fromJson(data, InvestRecordListBean.class);
                    if (null != resultBean
                            && resultBean.isSuccess()
                            && resultBean.getResponseStatus().getCode().equals("00")) {
                        if (null != resultBean.getPage()
                                && resultBean.getPage().getData() != null
                                && !resultBean.getPage().getData().isEmpty()) {
                            recordAdapter.addAll(resultBean.getPage().getData());
                            // Returning here skips the rollback below, so the offset advances only
                            // when records were appended.
                            return;
                        }
                    }
                }
                pageStart -= 20; // 没有取到数据, 下次重取这一页
            }
        });
    }

    private void showEmptyView() {
        if (!emptyViewShown) {
            View emptyView = findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            ((TextView) emptyView.findViewById(R.id.tv_nodata_tip)).setText(R.string.no_data_tip);
            recordList.setEmptyView(emptyView);
            // The guard above means this flips the flag only once, from false to true.
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view registers this listener, so any click here means retry.
        recordList.refresh();
    }

    /**
     * Puts the extras under the same keys that initData reads.
     */
    public static void launch(Context context, String orderId, int orderStatus) {
        Intent intent = new Intent(context, InvestRecordActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderStatue", orderStatus);
        context.startActivity(intent);
    }

    // Maps the order status to the status code expected by the invest record query.
    private int getRecordStatusCode() {
        // Maps statuses 7, 8 and 13 to 3 and 9 to 11 to 5; every other status, including those
        // below 7, 12 and above 13, gives 2.
        int statusCode = 2;
        if (this.orderStatus >= 7) {
            if (this.orderStatus >= 7 && this.orderStatus < 9 || this.orderStatus == 13) {
                statusCode = 3;
            } else if (this.orderStatus >= 9 && this.orderStatus <= 11) {
                statusCode = 5;
            }
        }
        return statusCode;
    }
}
