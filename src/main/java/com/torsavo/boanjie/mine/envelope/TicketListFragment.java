/*
 * Shows the signed-in user's rate tickets in a pull-to-refresh list that loads eight items at a
 * time. initRecyclerView sends the list's refresh and load-more gestures to refreshData and
 * loadMore. Both post JSON paging parameters to the tickets endpoint and pass the parsed items to
 * the adapter. The two methods share pageIndex as the start offset: refresh resets it to 0 and
 * replaces the rows, while load-more adds 8, appends the rows, and undoes the step when nothing
 * arrives. onCreateView must build the recycler before onActivityCreated starts the first refresh,
 * and the empty view is wired once and re-armed on pause.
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
import com.torsavo.boanjie.model.TicketBean;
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

public class TicketListFragment extends LoadingFragment implements View.OnClickListener {
    private View rootView;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<TicketBean.ProjectsBean.DataBean> adapter;
    /**
     * Backing list given to the adapter when it is built; the code here changes its contents only
     * through adapter.clear and adapter.addAll.
     */
    private List<TicketBean.ProjectsBean.DataBean> tickets = new ArrayList<>();
    /**
     * An item offset, not a page number: it takes the values 0, 8, 16 and so on, in steps of the
     * page size of 8.
     */
    private int pageIndex = 0;

    public static Fragment newInstance() {
        return new TicketListFragment();
    }

    /**
     * Builds the recycler here so that recyclerView is assigned before onActivityCreated calls
     * refresh on it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts the first load through the list's own refresh, which reaches refreshData through
        // the loading listener set in initRecyclerView.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new BaseRecyclerAdapter<TicketBean.ProjectsBean.DataBean>(context, tickets, R.layout.item_my_invest_envelopes) {
            @Override
            public void convert(BaseViewHolder holder, TicketBean.ProjectsBean.DataBean bean) {
                RelativeLayout rlBg = (RelativeLayout) holder.findView(R.id.rl_bg);
                TextView tvTitle = (TextView) holder.findView(R.id.tv_envelopes);
                tvTitle.setText("加息券");
                // Status 1 is the only status drawn as available, with white text. Every other
                // value, including unknown ones, gets the unavailable background and black text.
                if (bean.getRateStatus() == 1) {//未使用
                    rlBg.setBackgroundResource(R.mipmap.ticket_available);
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    rlBg.setBackgroundResource(R.mipmap.ticket_unavailable);
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
                TextView tvRate = (TextView) holder.findView(R.id.tv_envelopes_amount);
                // The plus sign and the percentage are separate styled segments. lendRate is
                // scaled by 100 before formatting to one decimal, so 0.015 becomes 1.5, and "%" is
                // appended.
                tvRate.setText(SpanUtils.newBuilder("+")
                        .setRelativeSize(0.8f)
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .append(NumberUtils.formatDecimal(bean.getLendRate() * 100.0, 1) + "%")
                        .setRelativeSize(1.6f)
                        .bold()
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());
                TextView tvTicketState = (TextView) holder.findView(R.id.tv_envelopes_state);
                // The four statuses map to unused, in use, used and expired. Any other value
                // leaves this empty, so the state label shows nothing.
                String state = "";
                if (bean.getRateStatus() == 1) {
                    state = "未使用";
                } else if (bean.getRateStatus() == 2) {
                    state = "使用中";
                } else if (bean.getRateStatus() == 3) {
                    state = "已使用";
                } else if (bean.getRateStatus() == 4) {
                    state = "已过期";
                }
                tvTicketState.setText(SpanUtils.newBuilder(state)
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());
                TextView tvUseCondition = (TextView) holder.findView(R.id.tv_envelopes_use_condition);
                tvUseCondition.setText(SpanUtils.newBuilder("适用标:除新手标外")
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());
                TextView tvAvailableTime = (TextView) holder.findView(R.id.tv_available_time);
                tvAvailableTime.setText(SpanUtils.newBuilder("有效期至" + DateUtils.formatDate(bean.getDueTime(), 1))
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());
                TextView tvUseTime = (TextView) holder.findView(R.id.tv_time_limit);
                // The minimum invest period is printed as given, followed by the days suffix.
                tvUseTime.setText(SpanUtils.newBuilder("适用于" + bean.getUseRuleInvestPeriod() + "天以上的标")
                        .setForegroundColor(bean.getRateStatus() == 1 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.black))
                        .build());
            }
        };
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Pull-down calls onRefresh and scrolling to the end calls onLoadMore. Each one only sends
        // a request; the response callbacks close the matching spinner later.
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
    //下拉刷新
    private void refreshData() {
        // Restarts paging at offset 0, so the next load-more asks for offset 8.
        pageIndex = 0;
        JSONObject params = new JSONObject();
        try {
            // Request body: the id from App.userInfo, a page size of 8 and the current offset. It
            // is the same body that loadMore builds, apart from the offset.
            params.put("rateUserId", App.userInfo.getId());
            params.put("limit", 8);
            params.put("start", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.RATE_TICKETS, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // A network failure stops the spinner and attaches the empty view. Rows that were
                // already loaded stay in the list.
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                // Stopping the spinner first ends it on every path, including an empty body, where
                // nothing else happens.
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    TicketBean ticketBean = new Gson().fromJson(response, TicketBean.class);
                    if (ticketBean != null) {
                        // A response counts as a success only with both the success flag and code
                        // "00". Otherwise the server's message is shown as a toast and the list
                        // stays as it was.
                        if (ticketBean.isSuccess() && ticketBean.getResponseStatus().getCode().equals("00")) {
                            if (ticketBean.getProjects() != null && ticketBean.getProjects().getData() != null) {
                                // Clearing before adding makes the first page replace everything
                                // loaded before. A null projects or data object keeps the old
                                // rows.
                                adapter.clear();
                                adapter.addAll(ticketBean.getProjects().getData());
                            }
                        } else {
                            ToastUtils.show(ticketBean.getResponseStatus().getMessage());
                        }
                        // Runs after every parsed response, whether or not it succeeded, so the
                        // empty view is attached to the recycler either way.
                        showEmptyView();
                    }
                }
            }
        });

    }

    private void loadMore() {
        // The offset moves forward before the request is sent. After a refresh, the first
        // load-more sends start 8 and the second sends 16.
        pageIndex += 8;
        JSONObject params = new JSONObject();
        try {
            params.put("rateUserId", App.userInfo.getId());
            params.put("limit", 8);
            params.put("start", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(context, params.toString(), ApiUrls.RATE_TICKETS, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Moving back keeps the offset at the last page that did load. For example, a
                // failed request for 16 returns pageIndex to 8, and the next scroll asks for 16
                // again.
                recyclerView.loadMoreComplete();
                pageIndex -= 8; // 加载失败, 下次重取这一页
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    TicketBean ticketBean = new Gson().fromJson(response, TicketBean.class);
                    if (ticketBean != null) {
                        if (ticketBean.isSuccess() && ticketBean.getResponseStatus().getCode().equals("00")) {
                            // Only a non-empty page is appended and returns early. An empty body,
                            // a null parse, an error code (after its toast) and a missing or empty
                            // list all fall through to the rollback below.
                            if (ticketBean.getProjects() != null && ticketBean.getProjects().getData() != null && !ticketBean.getProjects().getData().isEmpty()) {
                                adapter.addAll(ticketBean.getProjects().getData());
                                return;
                            }
                        } else {
                            ToastUtils.show(ticketBean.getResponseStatus().getMessage());
                        }
                    }
                }
                pageIndex -= 8; // 没有取到数据, 下次重取这一页
            }
        });

    }

    /**
     * Becomes true once the empty view is set on the recycler. showEmptyView checks it so the
     * lookup and wiring run only once until onPause clears it.
     */
    private boolean emptyShown = false;

    /**
     * Finds the no-data layout inside rootView, sets its tip text and click handler, and gives it
     * to the recycler.
     */
    private void showEmptyView() {
        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            // Tapping the empty view goes to onClick, which starts a fresh refresh from offset 0.
            emptyView.setOnClickListener(this);
            TextView tip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // This line is only reached while the flag is false, so it always sets the flag to
            // true.
            emptyShown = !emptyShown;
        }
    }

    /**
     * The empty view is the only view this class registers for clicks, so a click here means a
     * retry from the first page.
     */
    @Override
    public void onClick(View view) {
        recyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next showEmptyView call after the fragment returns bind the
        // empty view again.
        emptyShown = false;
    }
}
