/*
 * Lets a signed-in user invest a typed amount in one financing order, read from the launching
 * intent's "bundle" extra, with an optional red packet or interest-rate coupon picked in
 * ChooseMyWelfareActivity. Every edit of the amount redraws the expected return and clears any
 * chosen welfare, and onActivityResult stores a new choice and redraws the return. The invest
 * button runs submitInvest's checks and opens a bottom-sheet summary. Confirming it shows the
 * password keyboard, and a completed password starts three chained posts: verify the trading
 * password, create the order, then pay it with the returned pay code, ending in a success or
 * failure dialog. The fields welfareType, welfareDiscount and selectedWelfareId carry the welfare
 * choice through these steps.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.BindBankCardActivity;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ChooseMyWelfareActivity;
import com.torsavo.boanjie.account.SetTradingPwdActivity;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.model.CheckTradingPwdBean;
import com.torsavo.boanjie.model.CreateOrderBean;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.model.InvestResultBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;
import com.torsavo.boanjie.widget.keyboard.PasswordKeyboard;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the recharge, welfare, invest, close and confirm-payment views,
 * and as the keyboard listener that receives the typed trading password.
 */
public class InvestActivity extends BaseActivity implements View.OnClickListener, PasswordKeyboard.KeyboardListener {

    private EditText amountInput;
    private TextView welfareStatusView;
    private TextView availableBalanceView;
    private TextView expectedReturnView;
    private TextView purchaseAmountView;
    private TextView discountView;
    private TextView balancePayableView;

    /**
     * The order being invested in; it supplies the lend rate, period, totals and order id, and it
     * is read without null checks, so initData must find it under PRO_DETAILS.
     */
    private FinancingOrderBean financingOrder;
    private String subjectName = "";
    private BottomSheetBehavior<View> bottomSheet;

    /**
     * Id returned by the welfare picker, sent as redPacketsId or interestRateId depending on
     * welfareType; it keeps its old value after the amount changes but is ignored once welfareType
     * is back to 0.
     */
    private long selectedWelfareId = 0;
    // 1: red packet, 2: interest rate coupon, 0: none
    private int welfareType = 0;
    /**
     * True when the trimmed amount text is non-empty; it gates opening the welfare picker.
     */
    private boolean hasAmountInput = false;
    /**
     * For a red packet this is money taken off what is paid; for an interest coupon it is used as
     * an extra rate in the added-return formula.
     */
    private double welfareDiscount = 0.0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing "bundle" extra makes the next line throw, so callers must always pass it with
        // PRO_DETAILS and SUBJECT_NAME.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        financingOrder = (FinancingOrderBean) bundle.getSerializable("PRO_DETAILS");
        subjectName = bundle.getString("SUBJECT_NAME");
    }

    @Override
    protected void initViews() {

        setTitleText(R.string.invest);

        TextView productNameView = (TextView) findViewById(R.id.tv_product_name);
        TextView annualizedReturn = (TextView) findViewById(R.id.tv_annualized_return);
        TextView productDeadlineView = (TextView) findViewById(R.id.tv_project_deadline);
        TextView leadToView = (TextView) findViewById(R.id.tv_value_lead_to);
        TextView canCastAmountView = (TextView) findViewById(R.id.tv_value_can_cast_the_amount);
        amountInput = (EditText) findViewById(R.id.et_amount_of_investment);
        welfareStatusView = (TextView) findViewById(R.id.tv_welfare_statue);
        welfareStatusView.setText("请输入金额,选择你的福利");

        RelativeLayout useWelfareLayout = (RelativeLayout) findViewById(R.id.rl_use_welfare);
        expectedReturnView = (TextView) findViewById(R.id.tv_value_expected_return);
        expectedReturnView.setText("0.00元");

        View goRechargeView = findViewById(R.id.bt_recharge);
        goRechargeView.setOnClickListener(this);

        availableBalanceView = (TextView) findViewById(R.id.tv_value_available_amount);
        // The balance is shown only when App.userInfo is loaded; onResume repeats the same
        // formatting so the value is refreshed on each return to this screen.
        if (App.userInfo != null) {
            // The pattern groups thousands and always shows two decimals, e.g. 1234567.5 gives
            // "1,234,567.50"; only a zero balance matches "0.00" and gets a black amount followed
            // by a smaller gray recharge hint.
            DecimalFormat df = new DecimalFormat("###,###,##0.00");
            String balanceMoney = df.format(App.userInfo.getBalanceMoney());
            if (balanceMoney.equals("0.00")) {
                availableBalanceView.setText(SpanUtils.newBuilder("0.00元")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.black))
                        .append(" (先充值再投资)")
                        .setRelativeSize(0.8f)
                        .setForegroundColor(ContextCompat.getColor(this, R.color.gray))
                        .build());
            } else {
                availableBalanceView.setText(String.format("%s元", balanceMoney));
            }
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasAmountInput = s.toString().trim().length() > 0;
                if (hasAmountInput) {
                    // Simple daily interest, amount × annual rate ÷ 365 × days, e.g. 10000 × 0.08
                    // ÷ 365 × 30 ≈ 65.75 with two decimals.
                    String expectedReturn = NumberUtils.formatFixed(Double.parseDouble(s.toString().trim())
                            * financingOrder.getLendRate() / 365 * financingOrder.getInvestPeriod(), 2);
                    expectedReturnView.setText(expectedReturn + "元");
                } else {
                    expectedReturnView.setText("0.00元");
                }
                // a changed amount invalidates the chosen welfare
                welfareStatusView.setText("选择你的福利");
                welfareStatusView.setTextColor(Color.parseColor("#dedede"));
                // Only welfareType is cleared here; welfareDiscount and selectedWelfareId keep
                // their values, but every later use tests welfareType first, so they have no
                // effect until a new choice is made.
                welfareType = 0;
            }
        });

        // The rate is held as a fraction and shown as a percentage, e.g. 0.085 × 100 gives
        // "8.50%"; for any other subject type the view keeps its layout text.
        if (financingOrder.getSubjectType() == 1 || financingOrder.getSubjectType() == 2 || financingOrder.getSubjectType() == 3) {
            annualizedReturn.setText(NumberUtils.formatFixed(BigDecimalUtils.multiply(financingOrder.getLendRate(), 100d), 2) + "%");
        }
        productNameView.setText(subjectName);
        productDeadlineView.setText(financingOrder.getInvestPeriod() + "天");
        leadToView.setText(R.string.to_account_balance);
        // Remaining capacity of the order, total minus money already raised, e.g. 100000 − 62500
        // gives "37500.00元"; submitInvest checks the amount against the same difference.
        canCastAmountView.setText(NumberUtils.formatFixed(BigDecimalUtils.subtract(financingOrder.getTotalMoney(), financingOrder.getCurrentMoney()), 2) + "元");

        useWelfareLayout.setOnClickListener(this);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // The summary sheet starts hidden; only submitInvest expands it, after every check passes,
        // and the close button, confirm button and back key hide it.
        bottomSheet = BottomSheetBehavior.from(coordinatorLayout.findViewById(R.id.bottom_sheet));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Both callbacks are empty, so sheet state changes trigger nothing extra.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        findViewById(R.id.bt_sure_invest).setOnClickListener(this);
        coordinatorLayout.findViewById(R.id.bt_confirm_payment).setOnClickListener(this);
        purchaseAmountView = (TextView) findViewById(R.id.tv_value_purchase_amount);
        discountView = (TextView) findViewById(R.id.tv_value_discount);
        balancePayableView = (TextView) findViewById(R.id.tv_value_balance_payable);

        ImageView closeBtn = (ImageView) findViewById(R.id.img_close);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:
                goRecharge();
                break;

            case R.id.rl_use_welfare:
                // The picker needs an amount, so it opens only after something is typed; the
                // amount is cut to a whole number, e.g. 1500.75 becomes 1500, and request code 200
                // is matched in onActivityResult.
                if (hasAmountInput) {
                    Intent welfareIntent = new Intent(InvestActivity.this, ChooseMyWelfareActivity.class);
                    welfareIntent.putExtra("ORDER_ID", financingOrder.getOrderId());
                    welfareIntent.putExtra("AMOUNT", (int) Double.parseDouble(amountInput.getText().toString().trim()));
                    startActivityForResult(welfareIntent, 200);
                } else {
                    ToastUtils.showRes(R.string.please_input_your_invest_amount);
                }
                break;

            case R.id.bt_sure_invest:
                submitInvest();
                break;

            case R.id.img_close:
                hideBottomSheet(bottomSheet);
                break;

            case R.id.bt_confirm_payment:
                // The sheet is hidden before the keyboard popup opens, so only the password entry
                // remains on screen.
                hideBottomSheet(bottomSheet);
                showPasswordKeyboard();
                break;
        }
    }

    private void goRecharge() {
        if (App.userInfo != null) {
            // Stores 3 in App.entryType before any launch, then sends the user to identity
            // verification first, bank-card binding second, and recharge only when both are done.
            App.entryType = 3;
            if (!App.userInfo.isIsIdentityVerified()) {
                startActivity(new Intent(this, CertificationActivity.class));
            } else {
                if (!App.userInfo.isIsBandCard()) {
                    startActivity(new Intent(this, BindBankCardActivity.class));
                } else {
                    startActivity(new Intent(this, RechargeActivity.class));
                }
            }
        }
    }

    private void showPasswordKeyboard() {
        PasswordKeyboard keyboard = new PasswordKeyboard(this, this);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Decor view height minus the bottom of the visible frame is the space taken by a bottom
        // system bar, e.g. 1920 − 1776 = 144 px; the keyboard is lifted by that amount so the bar
        // does not cover it.
        int barHeight = getWindow().getDecorView().getHeight() - rect.bottom;
        keyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, barHeight);
    }

    @Override
    public void onBackPressed() {
        // Back first hides an expanded summary sheet and leaves the screen only when the sheet is
        // not expanded.
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    private void hideBottomSheet(BottomSheetBehavior bottomSheetBehavior) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPasswordInput(String pwd, boolean completedInput) {
        // The keyboard reports each keystroke; partial input is ignored and only a completed
        // password starts verification.
        if (completedInput) {
            verifyTradingPassword(pwd);
        }
    }

    private void submitInvest() {
        // Stays empty when the field is blank, which the third check below reports.
        String amount = "";

        if (!TextUtils.isEmpty(amountInput.getText().toString().trim())) {
            // The typed text is normalised with formatDecimal and 2 before the checks; every later
            // comparison parses this string, not the raw field.
            amount = NumberUtils.formatDecimal(Double.parseDouble(amountInput.getText().toString().trim()), 2);
        }

        // Checks stop at the first failure in this order: identity verified, trading password set
        // (both store 4 in App.entryType before redirecting), amount present, not above remaining
        // capacity, at least 1, then balance.
        if (!App.userInfo.isIsIdentityVerified()) {
            App.entryType = 4;
            startActivity(new Intent(InvestActivity.this, CertificationActivity.class));
        } else if (!App.userInfo.isIsTradersPwBinded()) {
            App.entryType = 4;
            startActivity(new Intent(InvestActivity.this, SetTradingPwdActivity.class));
        } else if (TextUtils.isEmpty(amount)) {
            ToastUtils.showRes(R.string.please_input_your_invest_amount);
        } else if (Double.parseDouble(amount) > BigDecimalUtils.subtract(financingOrder.getTotalMoney(), financingOrder.getCurrentMoney())) {
            ToastUtils.showRes(R.string.invest_amount_can_not_great_than_biao_amount);
        } else if (Double.parseDouble(amount) < 1) {
            ToastUtils.show("起投金额为1元");
        } else {
            // With a red packet only amount minus discount must be covered, e.g. amount 1000 with
            // discount 20 needs a balance of at least 980; otherwise the full amount must be
            // covered.
            if (welfareType == 1) {
                if ((Double.parseDouble(amount) - welfareDiscount) > App.userInfo.getBalanceMoney()) {
                    ToastUtils.show("余额不足,请先充值");
                    return;
                }
            } else {
                if (Double.parseDouble(amount) > App.userInfo.getBalanceMoney()) {
                    ToastUtils.show("余额不足,请先充值");
                    return;
                }
            }
            // Fills the summary sheet; only a red packet shows a non-zero discount and a reduced
            // payable balance, e.g. 1000 − 20 gives "980.00元".
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            purchaseAmountView.setText(String.format("%s元", amount));
            if (welfareType == 1) {
                discountView.setText(String.format("%s元", NumberUtils.formatFixed(welfareDiscount, 2)));
            } else {
                discountView.setText("0.00元");
            }
            if (welfareType == 1) {
                balancePayableView.setText(NumberUtils.formatFixed(BigDecimalUtils.subtract(Double.parseDouble(amount), welfareDiscount), 2) + "元");
            } else {
                balancePayableView.setText(String.format("%s元", amount));
            }
        }
    }

    /**
     * First of three chained posts; each shows a progress dialog and hides it in both callbacks,
     * and a network failure only hides it.
     */
    private void verifyTradingPassword(String tradingPwd) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("tradersPw", tradingPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgress(R.string.progress_in_check_trading_pwd);
        ApiClient.post(InvestActivity.this, bodyJson.toString(), ApiUrls.CHECK_TRADING_PWD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                if (!TextUtils.isEmpty(data)) {
                    CheckTradingPwdBean resultBean = new Gson().fromJson(data, CheckTradingPwdBean.class);
                    if (null != resultBean) {
                        // Success needs both the success flag and code "00", and then only a true
                        // isIsTrueTradersPw moves on to createOrder; a non-success response shows
                        // the server message.
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("00")) {
                            if (resultBean.isIsTrueTradersPw()) {
                                createOrder();
                            }
                        } else {
                            ToastUtils.show(resultBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    private void createOrder() {
        // The amount sent is the raw trimmed field text, except with a red packet, when it becomes
        // amount minus discount with two decimals, e.g. "1000" and 20 give "980.00".
        String totalMoney = amountInput.getText().toString().trim();
        if (welfareType == 1) {
            DecimalFormat decimalFormat = new DecimalFormat("############0.00");
            totalMoney = decimalFormat.format(NumberUtils.subtract(Double.parseDouble(totalMoney), welfareDiscount));
        }
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("orderId", financingOrder.getOrderId());
            bodyJson.put("totalMoney", totalMoney);
            // At most one welfare id is attached, keyed by type; type 0 sends neither key.
            if (welfareType == 1) {
                bodyJson.put("redPacketsId", selectedWelfareId);
            } else if (welfareType == 2) {
                bodyJson.put("interestRateId", selectedWelfareId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgress(R.string.progress_in_create_order);
        ApiClient.post(InvestActivity.this, bodyJson.toString(), ApiUrls.CREATE_ORDER, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                if (!TextUtils.isEmpty(data)) {
                    CreateOrderBean resultBean = new Gson().fromJson(data, CreateOrderBean.class);
                    if (null != resultBean) {
                        // Payment starts only when a non-empty order code came back, and it uses
                        // the pay code from the same response.
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("00")) {
                            if (!TextUtils.isEmpty(resultBean.getOrderCode())) {
                                payOrder(resultBean.getPayCode());
                            }
                        } else {
                            ToastUtils.show(resultBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    private void payOrder(String payCode) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("payCode", payCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgress(R.string.progress_in_pay_order);
        ApiClient.post(InvestActivity.this, bodyJson.toString(), ApiUrls.PAY_ORDER, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                if (!TextUtils.isEmpty(data)) {
                    InvestResultBean resultBean = new Gson().fromJson(data, InvestResultBean.class);
                    if (null != resultBean) {
                        // A response with the success flag and code "00" shows the success dialog,
                        // and any other parsed response shows the failure dialog; a network
                        // failure or empty body shows neither.
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode().equals("00")) {
                            showInvestSuccess(1);
                        } else {
                            showInvestFailure();
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog can't be cancelled; its only button opens HomeActivity with tab set to 1 and then
     * dismisses.
     */
    private void showInvestSuccess(int investResult) {
        new CommonDialog.DialogBuilder(this)
                .showTitle(true)
                .title(getString(R.string.invest_success))
                .titleTextSize(18)
                .titleTextColor(R.color.black)
                .content(getString(R.string.can_read_in_invest_record))
                .contentTextSize(14)
                .contentTextColor(R.color.black)
                .singleButton(true)
                .singleButtonText(getString(R.string.ok))
                .buttonTextSize(18)
                .singleButtonTextColor(R.color.blue)
                .cancelable(false)
                .singleListener(new DialogCallbacks.DialogCallback<CommonDialog>() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        Intent homeIntent = new Intent(InvestActivity.this, HomeActivity.class);
                        homeIntent.putExtra("tab", 1);
                        startActivity(homeIntent);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * The left button only dismisses; the right opens the dialer prefilled with
     * R.string.CALL_PHONE and leaves the dialog open.
     */
    private void showInvestFailure() {
        new CommonDialog.DialogBuilder(this)
                .showTitle(true)
                .title(getString(R.string.invest_failed))
                .titleTextColor(R.color.black)
                .titleTextSize(18)
                .content(getString(R.string.if_question_please_make_call))
                .contentTextSize(14)
                .contentTextColor(R.color.black)
                .buttonTextSize(18)
                .leftButtonTextColor(R.color.blue)
                .leftButtonText(getString(R.string.cancel))
                .rightButtonTextColor(R.color.blue)
                .rightButtonText(getString(R.string.call))
                .doubleListener(new DialogCallbacks.ConfirmListener<CommonDialog>() {
                    @Override
                    public void onLeftClick(CommonDialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CommonDialog dialog, View v) {
                        Intent makeCallIntent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + getString(R.string.CALL_PHONE)));
                        makeCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(makeCallIntent);
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code 200 with RESULT_OK is handled, so a cancelled pick keeps
        // the previous welfare state.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                String welfare = data.getStringExtra("tip");
                welfareStatusView.setText(welfare);
                selectedWelfareId = data.getLongExtra("welfareId", 0);
                welfareType = data.getIntExtra("type", 0);
                // Missing extras fall back to 0, which leaves welfareType as none.
                welfareDiscount = data.getDoubleExtra("discount", 0d);

                welfareStatusView.setTextColor(Color.BLACK);
                // For an interest coupon the extra return is shown beside the base return and
                // rounded to one decimal, e.g. extra rate 0.01, 30 days and amount 10000 give 0.01
                // × 30 × 10000 ÷ 365 ≈ 8.2.
                if (welfareType == 2) {
                    String expectedReturn = NumberUtils.formatFixed(Double.parseDouble(amountInput.getText().toString().trim())
                            * financingOrder.getLendRate() / 365 * financingOrder.getInvestPeriod(), 2);
                    // extra interest = rate * days * amount / 365
                    String addRateReturn = NumberUtils.formatFixed(NumberUtils.divide(NumberUtils.multiply(NumberUtils.multiply(welfareDiscount,
                            Double.valueOf(financingOrder.getInvestPeriod())), Double.parseDouble(amountInput.getText().toString().trim())), 365d).doubleValue(), 1);
                    expectedReturnView.setText(String.format("%s元+%s元(加息)", expectedReturn, addRateReturn));
                } else {
                    // Red packets and no welfare show only the base return, computed with the same
                    // formula as the text watcher.
                    String expectedReturn = NumberUtils.formatFixed(Double.parseDouble(amountInput.getText().toString().trim())
                            * financingOrder.getLendRate() / 365 * financingOrder.getInvestPeriod(), 2);
                    expectedReturnView.setText(String.format("%s元", expectedReturn));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the balance on every resume, e.g. after coming back from the recharge flow.
        if (App.userInfo != null) {
            DecimalFormat df = new DecimalFormat("###,###,##0.00");
            String balanceMoney = df.format(App.userInfo.getBalanceMoney());
            if (balanceMoney.equals("0.00")) {
                availableBalanceView.setText(SpanUtils.newBuilder("0.00元")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.black))
                        .append(" (先充值再投资)")
                        .setRelativeSize(0.8f)
                        .setForegroundColor(ContextCompat.getColor(this, R.color.gray))
                        .build());
            } else {
                availableBalanceView.setText(String.format("%s元", balanceMoney));
            }
        }
    }
}
