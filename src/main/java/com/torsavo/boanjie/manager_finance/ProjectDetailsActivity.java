/*
 * Shows the details of one financing order and lets a logged-in user open its related pages or
 * start an investment. initData reads the order id and project name from the launching Intent, and
 * initViews uses both for the title, so it relies on initData having run first. loadData posts the
 * order id to the project-detail endpoint. A successful response is parsed with Gson and passed to
 * showProjectDetail, which fills the views, stores the bean and its order, and sets loaded.
 * onClick reads that shared state, so the links that need order data do nothing until loaded is
 * true.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.model.ProjectDetailBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;
import com.vector.update_app.view.NumberProgressBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "orderId" extra; sent as the request key and shown in the title after " NO.".
     * It is null if the extra is absent.
     */
    private String orderId;
    private String projectName;
    /**
     * 进度条
     */
    private com.vector.update_app.view.NumberProgressBar progressBar;
    /**
     * 收益率
     */
    private TextView earningsRateView;
    /**
     * 项目期限
     */
    private TextView deadlineView;
    /**
     * 剩余可投金额
     */
    private TextView remainingView;
    /**
     * 投资人数
     */
    private TextView investorCountView;
    /**
     * 借款总金额
     */
    private TextView borrowingView;
    /**
     * 起投金额
     */
    private TextView startAmountView;
    /**
     * 方式
     */
    private TextView modeView;
    /**
     * 计息
     */
    private TextView interestView;
    /**
     * 创建日期
     */
    private TextView createDateView;
    /**
     * 快速投资
     */
    private Button investButton;

    /**
     * Set together with financingOrder only in showProjectDetail, and only when the response
     * carries a financing order; both stay null until then.
     */
    private ProjectDetailBean projectDetail;
    private FinancingOrderBean financingOrder;

    /**
     * Becomes true once projectDetail and financingOrder are stored; onClick checks it before
     * dereferencing either of them.
     */
    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_details;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.orderId = getIntent().getStringExtra("orderId");
        this.projectName = getIntent().getStringExtra("projectName");
    }

    @Override
    protected void loadData() {
        this.requestProjectDetail();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);

        // If either extra is missing or empty the generic title is used; otherwise the name is
        // shown at full size and the id at 80%, e.g. name "A" and id "123" give "A NO.123".
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(projectName)) {
            title.setText(R.string.project_detail);
        } else {
            title.setText(SpanUtils.newBuilder(projectName)
                    .setRelativeSize(1.0f)
                    .append(String.format(" NO.%s", orderId)).setRelativeSize(0.8f)
                    .build());
        }


        progressBar = (NumberProgressBar) findViewById(R.id.progressbar);
        earningsRateView = (TextView) findViewById(R.id.tv_earnings_rate);
        deadlineView = (TextView) findViewById(R.id.tv_project_deadline);
        remainingView = (TextView) findViewById(R.id.tv_remaining_can_be_cast);
        investorCountView = (TextView) findViewById(R.id.tv_num_of_investment);
        borrowingView = (TextView) findViewById(R.id.tv_value_total_amount_of_borrowing);
        startAmountView = (TextView) findViewById(R.id.tv_value_start_investment_amount);
        modeView = (TextView) findViewById(R.id.tv_value_mode);
        interestView = (TextView) findViewById(R.id.tv_value_interest_of_time);
        createDateView = (TextView) findViewById(R.id.tv_value_on_the_time);
        investButton = (Button) findViewById(R.id.bt_right_invest);
        investButton.setOnClickListener(this);


        RelativeLayout introduce = (RelativeLayout) findViewById(R.id.rl_project_introduce);
        RelativeLayout dataAndImg = (RelativeLayout) findViewById(R.id.rl_data_and_img);
        RelativeLayout security = (RelativeLayout) findViewById(R.id.rl_safety_guarantee);
        RelativeLayout investRecord = (RelativeLayout) findViewById(R.id.rl_invest_record);

        introduce.setOnClickListener(this);
        dataAndImg.setOnClickListener(this);
        security.setOnClickListener(this);
        investRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null App.userInfo is treated as logged out, so every click except back shows the login
        // prompt instead of acting.
        if (App.userInfo == null && R.id.bt_back != v.getId()) {
            showLoginDialog();
            return;
        }

        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            // The URL is filled with the order id and then the subject name of the loaded data, so
            // a tap before loading finishes is ignored.
            case R.id.rl_project_introduce:
                //项目介绍
                if (loaded)
                    Html5Activity.start(ProjectDetailsActivity.this,
                            String.format(ApiUrls.PROJECT_INTRODUCE_URL, financingOrder.getOrderId(), projectDetail.getSecondHandCarInfo().getSubjectName())
                            , getString(R.string.project_introduce));
                break;
            // Same rule as the introduction page: built from the loaded order id and subject name,
            // ignored before loading.
            case R.id.rl_data_and_img:
                //资料图片
                if (loaded)
                    Html5Activity.start(ProjectDetailsActivity.this,
                            String.format(ApiUrls.DATA_AND_IMG_URL, financingOrder.getOrderId(), projectDetail.getSecondHandCarInfo().getSubjectName())
                            , getString(R.string.data_and_img));
                break;
            // Uses a fixed URL, so it opens even before the details have loaded (login is still
            // required).
            case R.id.rl_safety_guarantee:
                //安全保障
                Html5Activity.start(ProjectDetailsActivity.this, ApiUrls.SAFETY_GUARANTEE_URL, getString(R.string.safety_guarantee));
                break;
            // Passes the order id and status so the record screen can query that order.
            case R.id.rl_invest_record:
                //投资记录
                if (loaded)
                    InvestRecordActivity.launch(this, financingOrder.getOrderId(), financingOrder.getOrderStatus());
                break;
            case R.id.bt_right_invest:
                //快速投资
                Intent intent = new Intent(this, InvestActivity.class);
                Bundle bundle = new Bundle();
                // InvestActivity is started either way; before loading it gets no "bundle" extra,
                // so it receives neither the order nor the subject name.
                if (loaded) {
                    bundle.putSerializable("PRO_DETAILS", financingOrder);
                    bundle.putSerializable("SUBJECT_NAME", projectDetail.getSecondHandCarInfo().getSubjectName());
                    intent.putExtra("bundle", bundle);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Neither back nor an outside touch closes the prompt; the right button opens
     * LoginStepOneActivity and dismisses, the left only dismisses, and this screen stays
     * underneath.
     */
    private void showLoginDialog() {
        new CommonDialog.DialogBuilder(ProjectDetailsActivity.this)
                .cancelable(false).canceledOnTouchOutside(false).contentTextSize(18)
                .content("请先登录").contentTextColor(R.color.black).buttonTextSize(14)
                .leftButtonText(getString(R.string.cancel)).leftButtonTextColor(R.color.black)
                .rightButtonText(getString(R.string.ensure)).rightButtonTextColor(R.color.colorAccent)
                .doubleListener(new DialogCallbacks.ConfirmListener<CommonDialog>() {
                    @Override
                    public void onRightClick(CommonDialog dialog, View v) {
                        openLoginAndDismiss(dialog, v);
                    }

                    @Override
                    public void onLeftClick(CommonDialog dialog, View v) {
                        dismissDialog(dialog, v);
                    }

                    public void dismissDialog(CommonDialog commonDialog, View v) {
                        commonDialog.dismiss();
                    }

                    public void openLoginAndDismiss(CommonDialog commonDialog, View v) {
                        Intent intent = new Intent(ProjectDetailsActivity.this, LoginStepOneActivity.class);
                        startActivity(intent);
                        commonDialog.dismiss();
                    }
                })
                .build()
                .show();
    }


    /**
     * 获取融资订单详情
     */
    private void requestProjectDetail() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever the object
        // holds.
        try {
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress indicator is hidden in both callbacks, so it never stays up after the
        // request ends.
        showProgress(R.string.progress_data_in_loading);
        ApiClient.post(this, jsonObject.toString(), ApiUrls.PROJECT_DETAIL, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                // An empty body is ignored silently, leaving the screen unfilled.
                if (!TextUtils.isEmpty(response)) {
                    Gson jsonParser = new Gson();
                    ProjectDetailBean bean = jsonParser.fromJson(response, ProjectDetailBean.class);
                    if (bean != null) {
                        // Both the success flag and status code "00" are required; otherwise the
                        // server's message is shown as a toast.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            showProjectDetail(bean);
                        } else {
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * 展示项目详情
     */
    private void showProjectDetail(ProjectDetailBean bean) {
        // If the response has no financing order nothing is filled and loaded stays false.
        if (bean == null) {
            return;
        }
        FinancingOrderBean orderBean = bean.getFinancingOrder();
        if (orderBean != null) {
            loaded = true;
            this.projectDetail = bean;
            this.financingOrder = orderBean;
            //预期收益率
            String base = NumberUtils.formatDecimal(orderBean.getBaseRate() * 100.0, 1) + "%";
            String more;
            // The bonus rate depends on the subject type: 2 uses the activity rate, 3 the novice
            // rate, and 1 or any other value has no bonus.
            if (orderBean.getSubjectType() == 1) {
                more = "";
            } else {
                if (orderBean.getSubjectType() == 2) {
                    more = NumberUtils.formatDecimal(NumberUtils.multiply(orderBean.getActivityRate(),
                            100.0).doubleValue(), 1);
                } else if (orderBean.getSubjectType() == 3) {
                    more = NumberUtils.formatDecimal(NumberUtils.multiply(orderBean.getNoviceRate(),
                            100.0).doubleValue(), 1);
                } else {
                    more = "";
                }
            }
            // A bonus of "0.0" or empty is dropped; otherwise it becomes "+x%", e.g. an activity
            // rate of 0.01 gives "+1.0%", shown at 0.6 size after the 1.5-size base.
            String strMore = more.equals("0.0") || TextUtils.isEmpty(more) ? "" : "+" + more + "%";
            earningsRateView.setText(SpanUtils.newBuilder(base).setRelativeSize(1.5f)
                    .append(strMore).setRelativeSize(0.6f)
                    .build());

            // Groups thousands with two decimals, e.g. 1234567.5 gives "1,234,567.50". The
            // remaining amount is total minus raised, so 100,000 total with 25,000 raised shows
            // "75,000.00元"; start amount, repayment mode and interest start are fixed texts, not
            // values from the response.
            DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");
            //借款总额
            borrowingView.setText(String.format("%s元", decimalFormat.format(orderBean.getTotalMoney())));
            //项目期限
            deadlineView.setText(String.format("%d天", orderBean.getInvestPeriod()));

            //剩余可投金额
            remainingView.setText(String.format("%s元", decimalFormat.format(BigDecimalUtils.subtract(orderBean.getTotalMoney(),
                    orderBean.getCurrentMoney()))));
            //投资人数
            investorCountView.setText(String.format("%d人已投", orderBean.getTotalInvester()));
            //起投金额
            startAmountView.setText("1元");
            //方式
            modeView.setText("一次性还本付息");
            //计息
            interestView.setText("募集完成后起息");

            // createTime is used as epoch milliseconds and formatted in the device's default
            // locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String createDate = sdf.format(new Date(orderBean.getCreateTime()));
            //创建日期
            createDateView.setText(createDate);

            // Progress is raised over total times 100, e.g. 25,000 of 100,000 gives 25; parseInt
            // needs formatNumber to return a plain integer string.
            int percent = Integer.parseInt(NumberUtils.formatNumber(BigDecimalUtils.multiply(
                    BigDecimalUtils.divide(orderBean.getCurrentMoney(), orderBean.getTotalMoney())
                    , 100.00).doubleValue()));
            progressBar.setProgress(percent);

            // Status 5 is the only one that enables the button with the quick-invest text; every
            // other status greys it out, makes it unclickable and shows R.string.full_range.
            if (orderBean.getOrderStatus() == 5) {
                //可以投资
                investButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                investButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                investButton.setClickable(true);
                investButton.setText(R.string.quick_invest);
            } else {
                //不可以投资
                investButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                investButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
                investButton.setClickable(false);
                investButton.setText(R.string.full_range);
            }

        }
    }
}
