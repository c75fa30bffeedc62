/*
 * Shows the signed-in user's envelope records as a list with pull-to-refresh and load-more,
 * fetched eight at a time from the envelope list endpoint. Creating the view builds the adapter
 * and XRecyclerView, and activity creation starts a refresh whose listener calls loadFirstPage.
 * Scrolling to the end calls loadNextPage, which appends items. The shared start offset moves
 * forward before each next-page request and is moved back when that page brings no items. After a
 * first-page response, showEmptyView registers a no-data view once per resume cycle, and tapping
 * that view starts a new refresh.
 */
package com.torsavo.boanjie.mine.envelope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.model.RedEnvelopeBean;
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
 * Implements OnClickListener only so the no-data view can use this fragment to reload the list.
 */
public class RedEnvelopeFragment extends LoadingFragment implements View.OnClickListener {
    /**
     * Backing list passed to the adapter, so adapter.clear and addAll change what the list shows.
     */
    private List<RedEnvelopeBean.ProjectsBean.DataBean> records = new ArrayList<>();
    private BaseRecyclerAdapter<RedEnvelopeBean.ProjectsBean.DataBean> adapter;
    private View rootView;
    /**
     * Offset of the most recently requested page, moved in steps of 8 to match the request limit:
     * 0, 8, 16 and so on.
     */
    private int start = 0;
    private XRecyclerView recyclerView;
    /**
     * Stops showEmptyView from wiring the no-data view more than once; onPause clears it.
     */
    private boolean emptyViewShown = false;

    public static Fragment newInstance() {
        return new RedEnvelopeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain both recyclerView and ll_nodata, because later code
        // looks up both ids.
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initViews();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Uses recyclerView, which setupRecyclerView created during onCreateView; the refresh goes
        // through the loading listener to loadFirstPage.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {

    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Binds one record per row, and packet status drives the colours: status 1 gets the
        // available background and white text, while every other status gets the unavailable
        // background and black text.
        adapter = new BaseRecyclerAdapter<RedEnvelopeBean.ProjectsBean.DataBean>(context, records, R.layout.item_my_invest_envelopes) {

            @Override
            public void convert(BaseViewHolder holder, RedEnvelopeBean.ProjectsBean.DataBean bean) {
                RelativeLayout rlBg = (RelativeLayout) holder.findView(R.id.rl_bg);
                TextView tvEnvelopesType = (TextView) holder.findView(R.id.tv_envelopes); // 红包类型
                if (bean.getPacketsStatus() == 1) {
                    rlBg.setBackgroundResource(R.mipmap.red_envelope_available);
                    tvEnvelopesType.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    rlBg.setBackgroundResource(R.mipmap.red_envelope_unavailable);
                    tvEnvelopesType.setTextColor(ContextCompat.getColor(context, R.color.black));
                }

                // 红包类型
                if (bean.getPacketsType() == 1) {
                    tvEnvelopesType.setText("注册红包");
                } else if (bean.getPacketsType() == 2) {
                    tvEnvelopesType.setText("邀请红包");
                } else if (bean.getPacketsType() == 3) {
                    tvEnvelopesType.setText("活动红包");
                }

                // 红包金额
                TextView tvEnvelopesAmount = (TextView) holder.findView(R.id.tv_envelopes_amount);
                // Builds two spans: the currency sign at 0.8 relative size, then the formatted
                // amount at 1.6 size in bold, each coloured by the same status rule.
                tvEnvelopesAmount.setText(SpanUtils.newBuilder("\u00A5")
                        .setRelativeSize(0.8f)
                        .setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .append(NumberUtils.formatNumber(bean.getPacketsAmount()))
                        .setRelativeSize(1.6f)
                        .bold()
                        .setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());

                // 红包使用状态
                TextView tvEnvelopesState = (TextView) holder.findView(R.id.tv_envelopes_state);
                // Statuses 1 to 4 map to the four labels; any other value leaves the empty string.
                String state = "";
                if (bean.getPacketsStatus() == 1) {
                    state = "未使用";
                } else if (bean.getPacketsStatus() == 2) {
                    state = "使用中";
                } else if (bean.getPacketsStatus() == 3) {
                    state = "已使用";
                } else if (bean.getPacketsStatus() == 4) {
                    state = "已过期";
                }
                tvEnvelopesState.setText(SpanUtils.newBuilder(state).setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black)).build());

                // 使用条件-投资额
                TextView tvEnvelopesUseCondition = (TextView) holder.findView(R.id.tv_envelopes_use_condition);
                // Shows the minimum investment rule as text followed by the rule value and a unit,
                // coloured by status.
                tvEnvelopesUseCondition.setText(SpanUtils.newBuilder("投资额≥").setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .append(bean.getUseRule() + "元").setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black)).build());

                // 有效期
                TextView tvAvailableTime = (TextView) holder.findView(R.id.tv_available_time);
                tvAvailableTime.setText(SpanUtils.newBuilder("有效期至" + DateUtils.formatDate(bean.getDueTime(), 1)).setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black)).build());

                // 使用条件-时间限制
                TextView tvTimeLimit = (TextView) holder.findView(R.id.tv_time_limit);
                // Shows the minimum invest period in days from the record's rule field.
                tvTimeLimit.setText(SpanUtils.newBuilder("适用于" + bean.getUseRuleInvestPeriod() + "天以上的标").setForegroundColor(bean.getPacketsStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black)).build());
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
        // A pull gesture triggers onRefresh, which replaces the list; reaching the end triggers
        // onLoadMore, which appends to it.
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
     * Always restarts at offset 0. On success it replaces the adapter contents, and after any
     * parsed response it registers the no-data view.
     */
    private void loadFirstPage() {
        start = 0;
        JSONObject paramObj = new JSONObject();
        try {
            // Reads the id from App.userInfo, so a signed-in user is needed before this runs.
            paramObj.put("packetsUserId", App.userInfo.getId());
            paramObj.put("limit", 8);
            paramObj.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(context, paramObj.toString(), ApiUrls.RED_ENVELOPE_LIST, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Ends the refresh indicator on failure too; otherwise the header would stay in
                // its loading state.
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    RedEnvelopeBean data = new Gson().fromJson(response, RedEnvelopeBean.class);
                    if (data != null) {
                        // A response counts as good only when isSuccess is true and the code is
                        // "00". Otherwise the server message is toasted and the current items
                        // stay.
                        if (!data.isSuccess() || !data.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.show(data.getResponseStatus().getMessage());
                        } else {
                            // If the page or data list is null, the old items are kept rather than
                            // cleared.
                            if (data.getProjects() != null && data.getProjects().getData() != null) {
                                adapter.clear();
                                adapter.addAll(data.getProjects().getData());
                            }
                        }
                        // Registered after every parsed response, not only empty ones; registering
                        // the view lets the list show it when it has no items.
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Moves the offset forward before the request, so from start 0 this asks for start 8, limit 8.
     */
    private void loadNextPage() {
        start += 8;
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("packetsUserId", App.userInfo.getId());
            paramObj.put("limit", 8);
            paramObj.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(context, paramObj.toString(), ApiUrls.RED_ENVELOPE_LIST, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.loadMoreComplete();
                // Moves the offset back so the next load-more asks for the same page again, for
                // example 8 back to 0.
                start -= 8; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    RedEnvelopeBean data = new Gson().fromJson(response, RedEnvelopeBean.class);
                    if (data != null) {
                        if (!data.isSuccess() || !data.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.show(data.getResponseStatus().getMessage());
                        } else {
                            // Only a non-empty page is appended; the return skips the rollback
                            // below.
                            if (data.getProjects() != null && data.getProjects().getData() != null && !data.getProjects().getData().isEmpty()) {
                                adapter.addAll(data.getProjects().getData());
                                return;
                            }
                        }
                    }
                }
                // Reached on an empty response, a parse result of null, a server error or an empty
                // page. For example, start 16 goes back to 8, so the next scroll asks for 16
                // again.
                start -= 8; // 没有取到数据, 下次重取这一页
            }
        });
    }

    /**
     * Finds ll_nodata in the fragment layout, sets its tip text and click handler, and hands it to
     * the list as its empty view.
     */
    private void showEmptyView() {
        if (!emptyViewShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView tvNodataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvNodataTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // Turns the flag on, since it is only reached while the flag is false.
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view registers this listener, so a tap reruns the first-page load
        // through refresh.
        recyclerView.refresh(); // 重新加载数据
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag so the next first-page response after a resume wires the no-data view
        // again.
        emptyViewShown = false;
    }
}
