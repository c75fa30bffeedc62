/*
 * Bank picker. loadData fills a map from bank codes to local icon resources, then requests up to
 * 100 banks from the bank-list endpoint, and the result replaces the adapter contents. Each row
 * shows the bank name, the single-transaction and daily limits scaled down by ten thousand, and an
 * icon looked up by bank code. Tapping a row returns its bankName and bankCode to the caller as an
 * OK result and closes the screen. The response callback refills bankAdapter, so the adapter built
 * in initViews must exist by the time that callback runs.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.adapter.BaseRecyclerAdapter;
import com.torsavo.boanjie.base.adapter.BaseViewHolder;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BankListBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择开户银行
 */

public class ChooseBankActivity extends BaseActivity {

    /**
     * Built over bankList, but later updates go through the adapter's clear and addAll rather than
     * through that field.
     */
    private BaseRecyclerAdapter<BankListBean.ProjectsBean.DataBean> bankAdapter;
    private List<BankListBean.ProjectsBean.DataBean> bankList = new ArrayList<>();
    /**
     * Keys are bank codes as they appear in each item's bankCode. A code with no entry falls back
     * to the placeholder icon.
     */
    private Map<String, Integer> bankIconMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_bank;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The icon map is filled before the request is sent, so it is complete by the time rows are
     * bound from the response.
     */
    @Override
    protected void loadData() {
        // 农行
        bankIconMap.put("ABC", R.mipmap.bank_nyyh_icon);
        // 工行
        bankIconMap.put("ICBC", R.mipmap.bank_zggsyh_icon);
        // 建行
        bankIconMap.put("CCB", R.mipmap.bank_zgjsyh_icon);
        // 邮储
        bankIconMap.put("PSBC", R.mipmap.bank_yzcxyh_icon);
        // 中信
        bankIconMap.put("CITIC", R.mipmap.bank_zxyh_icon);
        // 光大
        bankIconMap.put("CEB", R.mipmap.bank_gdyh_icon);
        // 平安
        bankIconMap.put("PAB", R.mipmap.bank_payh_icon);
        // 兴业
        bankIconMap.put("CIB", R.mipmap.bank_xyyh_icon);
        // 浦发
        bankIconMap.put("SPDB", R.mipmap.bank_shpfyh_icon);
        // 上海
        bankIconMap.put("SHB", R.mipmap.bank_shyh_icon);
        // 民生
        bankIconMap.put("CMBC", R.mipmap.bank_zgmsyh_icon);
        // 招行
        bankIconMap.put("CMB", R.mipmap.bank_zsyh_icon);
        //银行卡数据获取
        requestBankList();
    }

    @Override
    protected void initViews() {
        setTitleText(R.string.choose_bank_card);
        RecyclerView bankRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankRecyclerView.addItemDecoration(new DividerDecoration(this, 0, 2, Color.parseColor("#EEEEEE")));
        bankAdapter = new BaseRecyclerAdapter<BankListBean.ProjectsBean.DataBean>(this, bankList, R.layout.item_choose_bank) {
            @Override
            public void convert(BaseViewHolder holder, BankListBean.ProjectsBean.DataBean item) {
                if (!TextUtils.isEmpty(item.getBankName())) {
                    holder.setText(R.id.tv_bank, item.getBankName());
                }
                // 单笔限额
                holder.setText(R.id.tv_single_limit, String.format("%s万", NumberUtils.formatDecimal(NumberUtils.divide(Double.valueOf(item.getSingleQuota()), Double.valueOf(10000)), 2)));
                // Uses the same conversion as the single limit above: the raw amount is divided by
                // 10000 and formatted to two decimals, so 50000 shows as 5 with the ten-thousand
                // unit. NumberUtils.formatDecimal decides the exact digits.
                holder.setText(R.id.tv_single_day_limit, String.format("%s万", NumberUtils.formatDecimal(NumberUtils.divide(Double.valueOf(item.getSingleDayLimit()), Double.valueOf(10000)), 2)));
                // 不同银行，显示不同的图标
                ImageView bankLogo = (ImageView) holder.findView(R.id.img_bank);
                // When the bank code is empty, no image load is started for the row.
                if (!TextUtils.isEmpty(item.getBankCode())) {
                    if (bankIconMap.containsKey(item.getBankCode())) {
                        Glide.with(ChooseBankActivity.this).load(bankIconMap.get(item.getBankCode()))
                                .placeholder(R.mipmap.bank_holder_icon).into(bankLogo);
                    } else {
                        // An unknown code loads the placeholder itself, so every row that has a
                        // code gets an icon.
                        Glide.with(ChooseBankActivity.this).load(R.mipmap.bank_holder_icon)
                                .placeholder(R.mipmap.bank_holder_icon).into(bankLogo);
                    }
                }
            }
        };
        bankRecyclerView.setAdapter(bankAdapter);
        // item点击回调
        bankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                // Reads the tapped item straight from the adapter's items at that position.
                // RESULT_OK with the bankName and bankCode extras is what the calling screen
                // receives.
                intent.putExtra("bankName", bankAdapter.items.get(position).getBankName());
                intent.putExtra("bankCode", bankAdapter.items.get(position).getBankCode());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
    }

    /**
     * 获取绑定银行列表
     */
    private void requestBankList() {
        JSONObject params = new JSONObject();
        try {
            // Requests up to 100 entries in one call; this screen does no paging.
            params.put("limit", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(R.string.progress_in_loading);
        ApiClient.post(this, params.toString(), ApiUrls.BANK_LIST_URL, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String content) {
                hideProgress();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    BankListBean bankListBean = gson.fromJson(content, BankListBean.class);
                    if (bankListBean != null) {
                        // Both the success flag and code "00" are required. Any other response
                        // shows the server's message as a toast and keeps the current list.
                        if (bankListBean.isSuccess() && bankListBean.getResponseStatus().getCode().equals("00")) {
                            // A "00" reply with null projects or null data also leaves the current
                            // rows untouched.
                            if (bankListBean.getProjects() != null && bankListBean.getProjects().getData() != null) {
                                // The field is repointed to the response list, and the adapter is
                                // emptied and refilled with those entries.
                                bankList = bankListBean.getProjects().getData();
                                bankAdapter.clear();
                                bankAdapter.addAll(bankList);
                            }
                        } else {
                            ToastUtils.show(bankListBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }
}
