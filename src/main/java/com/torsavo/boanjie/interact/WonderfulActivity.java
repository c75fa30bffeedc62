/*
 * Lists activity banners fetched from the server and opens a tapped banner's jump URL in an in-app
 * web page. initViews builds the pull-to-refresh list and its adapter, then triggers a refresh
 * whose listener calls loadBanners. loadBanners posts a fixed status and platform filter and
 * replaces the adapter's items on a successful reply. It ends the refresh in every callback.
 * showEmptyView attaches a tappable no-data view once, and tapping that view reloads through
 * onClick.
 */
package com.torsavo.boanjie.interact;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BannerBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精彩活动页面
 */

public class WonderfulActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Initial backing list handed to the adapter; later loads change the items through
     * adapter.clear and addAll.
     */
    private List<BannerBean.BannerListBean> bannerList = new ArrayList<>();
    private BaseRecyclerAdapter<BannerBean.BannerListBean> adapter;
    private XRecyclerView recyclerView;
    /**
     * Guards showEmptyView so the no-data view is looked up, wired and attached only on its first
     * call.
     */
    private boolean emptyViewShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wonderful;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        setTitleText("精彩活动");
        recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // progress indicator style ids of the refresh header and footer
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Each banner's image is loaded by Glide with a placeholder and centre crop. The title is
        // set only when the banner name is non-empty; otherwise the holder's text is left as it
        // was.
        adapter = new BaseRecyclerAdapter<BannerBean.BannerListBean>(this, bannerList, R.layout.item_wonderful) {
            @Override
            public void convert(BaseViewHolder holder, BannerBean.BannerListBean info) {
                ImageView img = (ImageView) holder.findView(R.id.img);
                Glide.with(WonderfulActivity.this).load(info.getPic_url()).placeholder(R.mipmap.placeholder_icon).centerCrop().into(img);
                if (!TextUtils.isEmpty(info.getBanner_name())) {
                    holder.setText(R.id.tv_title, info.getBanner_name());
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            // Example: the first banner sits at list position 1, so items.get(0) is used; its
            // relative jump URL is appended to BASE_URL, and its name becomes the page title.
            @Override
            public void onItemClick(View view, int position) {
                // position is shifted by one because of the refresh header
                Html5Activity.start(WonderfulActivity.this, ApiUrls.BASE_URL + adapter.items.get(position - 1).getJump_url(),
                        adapter.items.get(position - 1).getBanner_name());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        recyclerView.setPullRefreshEnabled(true);
        // With loading more switched off, banners load only through refresh and the no-data tap,
        // and onLoadMore stays empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadBanners();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // start the first refresh
        recyclerView.refresh();
    }

    private void loadBanners() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", 1);
            jsonObject.put("platform", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(this, jsonObject.toString(), ApiUrls.BANNER_LIST, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Ending the refresh first stops the header even when the body is empty or parses
                // to null.
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    BannerBean bannerBean = new Gson().fromJson(response, BannerBean.class);
                    if (bannerBean != null) {
                        // Both the success flag and the code "00" are required; on any other
                        // result the old items stay and the server's message is toasted.
                        if (bannerBean.isSuccess() && bannerBean.getResponseStatus().getCode().equals("00")) {
                            adapter.clear();
                            adapter.addAll(bannerBean.getBannerList());
                        } else {
                            ToastUtils.show(bannerBean.getResponseStatus().getMessage());
                        }
                        // Runs after either outcome once a reply is parsed, so the no-data view is
                        // attached even when the server reports a failure.
                        showEmptyView();
                    }
                }
            }


            @Override
            public void onFailure(Exception e) {
                // A failed request keeps the banners already shown and still attaches the no-data
                // view.
                recyclerView.refreshComplete();
                showEmptyView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Reached only from the no-data view, the one view given this listener; it reloads without
        // calling refresh(), while the callbacks still call refreshComplete.
        loadBanners();
    }


    private void showEmptyView() {
        if (!emptyViewShown) {
            LinearLayout layoutNoData = (LinearLayout) findViewById(R.id.ll_nodata);
            layoutNoData.setOnClickListener(this);

            TextView tvNoDataTip = (TextView) findViewById(R.id.tv_nodata_tip);
            tvNoDataTip.setText(R.string.no_data_tip);

            recyclerView.setEmptyView(layoutNoData);
            emptyViewShown = !emptyViewShown;
        }
    }
}
