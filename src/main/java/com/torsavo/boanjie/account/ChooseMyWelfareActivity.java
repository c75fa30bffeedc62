/*
 * Lets the user pick a red packet or an interest coupon to apply to an order. The caller passes
 * ORDER_ID and AMOUNT, and each pull-to-refresh posts them with status 1 to the welfare-list
 * endpoint and replaces the adapter contents. Rows of type 1 appear as red packets with a currency
 * amount and a minimum investment; any other type appears as a coupon whose rate is shown as a
 * percentage. Tapping a type 1 or 2 row returns a tip text, the welfare id, the type and the raw
 * amount as an OK result. The list refreshes when the views are built, on every pause, and when
 * the user taps the no-data view.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.model.ChooseWelfareBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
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
 * 选择优惠福利
 */
public class ChooseMyWelfareActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerAdapter<ChooseWelfareBean.DatasBean> welfareAdapter;
    private XRecyclerView recyclerView;
    private List<ChooseWelfareBean.DatasBean> welfares = new ArrayList<>();
    /**
     * Guards showEmptyView so the empty view is set up and attached to the list only once.
     */
    private boolean emptyViewShown = false;
    // 选中的福利提示
    private String selectedTip = "";
    // 选中的福利ID
    private long welfareId = 0;
    // 选中的福利类型
    private int welfareType = 0;
    // 订单ID
    private String orderId = "";
    // 投资额
    private int amount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_my_welfare;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getStringExtra gives null when ORDER_ID is absent, and AMOUNT defaults to 0. Both go
        // into every list request unchanged.
        orderId = getIntent().getStringExtra("ORDER_ID");
        amount = getIntent().getIntExtra("AMOUNT", 0);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.my_welfare);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Loading runs only through pull-to-refresh, with load-more off, so the whole list comes
        // from a single request.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        welfareAdapter = new BaseRecyclerAdapter<ChooseWelfareBean.DatasBean>(this, welfares, R.layout.item_my_invest_envelopes) {
            @Override
            public void convert(BaseViewHolder holder, ChooseWelfareBean.DatasBean item) {
                // 背景
                RelativeLayout rlBg = (RelativeLayout) holder.findView(R.id.rl_bg);
                // 福利名称
                TextView tv_envelopes = (TextView) holder.findView(R.id.tv_envelopes);
                // Type 1 gets the red-packet background; every other type, not only 2, gets the
                // coupon background.
                if (item.getType() == 1) {
                    rlBg.setBackgroundResource(R.mipmap.red_envelope_available);
                    tv_envelopes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    rlBg.setBackgroundResource(R.mipmap.ticket_available);
                    tv_envelopes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                }
                // 红包类型
                if (item.getType() == 1) {
                    // A packet type outside 1 to 3 sets no name text here.
                    if (item.getPacketsType() == 1) {
                        tv_envelopes.setText("注册红包");
                    } else if (item.getPacketsType() == 2) {
                        tv_envelopes.setText("邀请红包");
                    } else if(item.getPacketsType() == 3){
                        tv_envelopes.setText("活动红包");
                    }
                } else {
                    tv_envelopes.setText("加息券");
                }
                // 金额
                String amountStr;
                String unitStr;
                if (item.getType() == 1) {
                    // Red packets show their amount as currency through formatNumber. Coupons
                    // store a fraction, so 0.015 times 100 shows as 1.5%.
                    amountStr = NumberUtils.formatNumber(item.getPacketsAmount());
                    unitStr = "¥";
                } else {
                    amountStr = NumberUtils.formatDecimal(item.getPacketsAmount() * 100, 1) + "%";
                    unitStr = "+";
                }
                TextView tv_amount = (TextView) holder.findView(R.id.tv_envelopes_amount);
                // The unit is drawn at 0.8 of the base size and the amount at 1.6 times in bold,
                // for example a small "+" before a large "1.5%".
                tv_amount.setText(SpanUtils.newBuilder(unitStr).setRelativeSize(.8f).append(amountStr).setRelativeSize(1.6f).bold().build());

                TextView tv_state = (TextView) holder.findView(R.id.tv_envelopes_state);
                // The state label is the same fixed text on every row of this list.
                holder.setText(R.id.tv_envelopes_state, "去使用");
                // 特定使用标的
                if (item.getType() == 1) {
                    // Red packets show their minimum-investment rule; coupons show fixed
                    // applicability text instead.
                    holder.setText(R.id.tv_envelopes_use_condition, "投资额≥" + item.getUseRule() + "元");
                } else {
                    holder.setText(R.id.tv_envelopes_use_condition, "适用标:除新手标外");
                }
                // 有效时间
                holder.setText(R.id.tv_available_time, "有效期至" + DateUtils.formatDate(item.getDueTime(), 1));
                // The minimum period comes straight from useRuleInvestPeriod and is shown for both
                // kinds.
                holder.setText(R.id.tv_time_limit, "适用于" + item.getUseRuleInvestPeriod() + "天以上的标");
            }
        };
        // 设置点击监听
        welfareAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Items are read at position - 1, so the clicked position is one ahead of the
                // index into items.
                Intent intent = new Intent();
                // 加息券
                if (welfareAdapter.items.get(position - 1).getType() == 2) {
                    // The coupon tip scales the stored fraction to a percent with one decimal:
                    // 0.015 becomes 1.5 before the % sign. The packet tip below uses the amount as
                    // is.
                    selectedTip = "加息" + NumberUtils.formatFixed(welfareAdapter.items.get(position - 1).getPacketsAmount() * 100, 1) + "%";
                    //福利id
                    welfareId = welfareAdapter.items.get(position - 1).getId();
                    welfareType = 2;
                }
                // 红包
                else if (welfareAdapter.items.get(position - 1).getType() == 1) {
                    selectedTip = "投资红包" + NumberUtils.formatFixed(welfareAdapter.items.get(position - 1).getPacketsAmount(), 1) + "元";
                    //福利id
                    welfareId = welfareAdapter.items.get(position - 1).getId();
                    welfareType = 1;
                }
                // selectedTip stays empty until a type 1 or 2 row has been tapped, so tapping a
                // row of another type first does nothing.
                if (!TextUtils.isEmpty(selectedTip)) {
                    intent.putExtra("tip", selectedTip);
                    intent.putExtra("welfareId", welfareId);
                    intent.putExtra("type", welfareType);
                    // discount is the raw packet amount: a currency value for red packets, or a
                    // fraction such as 0.015 for coupons. The caller has to tell these apart using
                    // the type extra.
                    intent.putExtra("discount", welfareAdapter.items.get(position - 1).getPacketsAmount());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        // 设置recyclerView适配器
        recyclerView.setAdapter(welfareAdapter);
        // 设置刷新监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestWelfares();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // 主动刷新
        recyclerView.refresh();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The list is requested again each time this screen leaves the foreground.
        recyclerView.refresh();
    }


    // 请求福利数据
    private void requestWelfares() {
        JSONObject params = new JSONObject();
        try {
            // Sends status 1 with the order id and the total amount. These keys and values cannot
            // make put fail.
            params.put("status", 1);
            params.put("orderId", orderId);
            params.put("totalMoney", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(this, params.toString(), ApiUrls.WELFARE_LIST_URL, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // The refresh spinner is stopped on both paths. On failure the empty view is
                // attached, so an empty list shows the retry view.
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String content) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    ChooseWelfareBean chooseWelfareBean = gson.fromJson(content, ChooseWelfareBean.class);
                    if (chooseWelfareBean != null) {
                        if (chooseWelfareBean.isSuccess() && chooseWelfareBean.getResponseStatus().getCode().equals("00")) {
                            // 刷新适配数据
                            if (chooseWelfareBean.getDatas() != null) {
                                // A null datas field keeps the previous rows, while a "00" reply
                                // with an empty list clears them.
                                welfareAdapter.clear();
                                welfareAdapter.addAll(chooseWelfareBean.getDatas());
                            }
                        } else {
                            ToastUtils.show(chooseWelfareBean.getResponseStatus().getMessage());
                        }
                        // Runs after any reply that parses, successful or not, so an empty adapter
                        // shows the no-data view. A reply that parses to null skips it.
                        showEmptyView();
                    }
                }
            }
        });
    }


    /**
     * 显示无数据界面
     */
    private void showEmptyView() {
        if (!emptyViewShown) {
            View emptyView = findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // Always sets the flag to true, because this block runs only while it is false.
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // The no-data view is the only view wired to this listener, so a tap there re-runs the
        // pull-to-refresh request.
        recyclerView.refresh();
    }

}
