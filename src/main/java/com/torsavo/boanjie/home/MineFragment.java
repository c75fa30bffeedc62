/*
 * Shows the logged-in user's account summary and routes taps to account screens. Whenever the
 * fragment is created or resumed while App.userInfo holds a user, it fetches fresh user info and
 * stores it back into App.userInfo, then fetches bank card info. Only the callbacks of that second
 * request redraw the asset figures. Recharge and withdraw first send the user through identity
 * verification, card binding and, for withdrawal, a trading password before reaching the target
 * screen. Every tap is refused with a toast while App.userInfo is null.
 */
package com.torsavo.boanjie.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.AccountInfoActivity;
import com.torsavo.boanjie.account.BindBankCardActivity;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.SetTradingPwdActivity;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.interact.AdviceFeedbackActivity;
import com.torsavo.boanjie.mine.FinancialDetailsActivity;
import com.torsavo.boanjie.mine.MyInvestActivity;
import com.torsavo.boanjie.mine.MyWelfareActivity;
import com.torsavo.boanjie.mine.PaymentScheduleActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.BankInfo;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;

public class MineFragment extends LoadingFragment implements View.OnClickListener {

  /**
   * Captured in onAttach and used for intents, the local broadcast and API requests.
   */
  private Context attachedContext;
  private TextView totalAssetsText;
  private TextView collectionEarningsText;
  private TextView accumulatedEarningsText;
  private TextView availableBalanceText;
  private TextView phoneText;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    attachedContext = context;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mine, container, false);
    bindViews(view);
    return view;
  }

  private void bindViews(View view) {
    LinearLayout rechargeButton = (LinearLayout) view.findViewById(R.id.bt_recharge);
    LinearLayout withdrawButton = (LinearLayout) view.findViewById(R.id.bt_withdraw);
    totalAssetsText = (TextView) view.findViewById(R.id.tv_value_total_assets);
    collectionEarningsText = (TextView) view.findViewById(R.id.tv_collection_earnings);
    accumulatedEarningsText = (TextView) view.findViewById(R.id.tv_accumulated_earnings);
    phoneText = (TextView) view.findViewById(R.id.tv_tel_num);
    availableBalanceText = (TextView) view.findViewById(R.id.tv_value_available_balance);
    rechargeButton.setOnClickListener(this);
    withdrawButton.setOnClickListener(this);
    // The asset texts share this listener but have no case in onClick, so tapping them only
    // produces the login toast when no user is held.
    totalAssetsText.setOnClickListener(this);
    collectionEarningsText.setOnClickListener(this);
    accumulatedEarningsText.setOnClickListener(this);

    RelativeLayout financialRlayout = (RelativeLayout) view.findViewById(R.id.rl_financial_details);
    RelativeLayout myInvestRlayout = (RelativeLayout) view.findViewById(R.id.rl_my_invest);
    RelativeLayout dateOfPaymentRlayout = (RelativeLayout) view.findViewById(R.id.rl_date_of_payment);
    RelativeLayout myWelfareRlayout = (RelativeLayout) view.findViewById(R.id.rl_my_welfare);
    RelativeLayout aboutUsRlayout = (RelativeLayout) view.findViewById(R.id.rl_about_us);
    RelativeLayout securitySettingsRlayout = (RelativeLayout) view.findViewById(R.id.rl_security_settings);
    RelativeLayout contactServiceRlayout = (RelativeLayout) view.findViewById(R.id.rl_contact_service);
    RelativeLayout adviceFeedbackRlayout = (RelativeLayout) view.findViewById(R.id.rl_advice_feedback);

    financialRlayout.setOnClickListener(this);
    myInvestRlayout.setOnClickListener(this);
    dateOfPaymentRlayout.setOnClickListener(this);
    myWelfareRlayout.setOnClickListener(this);
    aboutUsRlayout.setOnClickListener(this);
    securitySettingsRlayout.setOnClickListener(this);
    contactServiceRlayout.setOnClickListener(this);
    adviceFeedbackRlayout.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    // App.userInfo is the login check for every tap, and the helper methods below read it without
    // a null check because of this gate.
    if (App.userInfo == null) {
      ToastUtils.showRes(R.string.please_login_first);
    } else {
      switch (v.getId()) {
        case R.id.bt_recharge:
          startRecharge();
          break;
        case R.id.bt_withdraw:
          startWithdraw();
          break;
        case R.id.rl_contact_service:
          // Contact service opens nothing directly. It sends a local broadcast with action
          // com.boanjie.dialog and LOGOUT_TYPE 4 to whatever receiver is registered for it.
          Intent i = new Intent("com.boanjie.dialog");
          i.putExtra("LOGOUT_TYPE", 4);
          LocalBroadcastManager.getInstance(attachedContext).sendBroadcast(i);
          break;
        case R.id.rl_advice_feedback:
          startActivity(new Intent(attachedContext, AdviceFeedbackActivity.class));
          break;
        case R.id.rl_financial_details:
          startActivity(new Intent(attachedContext, FinancialDetailsActivity.class));
          break;
        case R.id.rl_my_invest:
          startActivity(new Intent(attachedContext, MyInvestActivity.class));
          break;
        case R.id.rl_date_of_payment:
          startActivity(new Intent(attachedContext, PaymentScheduleActivity.class));
          break;
        case R.id.rl_my_welfare:
          startActivity(new Intent(attachedContext, MyWelfareActivity.class));
          break;
        case R.id.rl_about_us:
          Html5Activity.start(attachedContext, ApiUrls.ABOUT_US, getString(R.string.about_us));
          break;
        case R.id.rl_security_settings:
          startActivity(new Intent(attachedContext, AccountInfoActivity.class));
          break;
      }
    }
  }

  /**
   * 充值
   */
  private void startRecharge() {
    // entryType is set before branching, so whichever screen opens can read it; recharge uses 3
    // and withdraw uses 2.
    App.entryType = 3;
    // Checks run in a fixed order, identity first and then card binding, so an unverified user is
    // always sent to certification even without a card.
    if (!App.userInfo.isIsIdentityVerified()) {
      startActivity(new Intent(attachedContext, CertificationActivity.class));
    } else if (!App.userInfo.isIsBandCard()) {
      startActivity(new Intent(attachedContext, BindBankCardActivity.class));
    } else {
      startActivity(new Intent(attachedContext, RechargeActivity.class));
    }
  }

  /**
   * 提现
   */
  private void startWithdraw() {
    App.entryType = 2;
    if (!App.userInfo.isIsIdentityVerified()) {
      startActivity(new Intent(attachedContext, CertificationActivity.class));
    } else if (!App.userInfo.isIsBandCard()) {
      startActivity(new Intent(attachedContext, BindBankCardActivity.class));
    } else if (!App.userInfo.isIsTradersPwBinded()) {
      startActivity(new Intent(attachedContext, SetTradingPwdActivity.class));
    } else {
      startActivity(new Intent(attachedContext, WithdrawActivity.class));
    }
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (App.userInfo != null) {
      refreshUserInfo();
    }
  }

  /**
   * Runs on every return to the foreground, so the figures update after recharge, withdraw and
   * other screens.
   */
  @Override public void onResume() {
    super.onResume();
    if (App.userInfo != null) {
      refreshUserInfo();
    }
  }

  private void refreshUserInfo() {
    // The dialog stays up until a callback dismisses it; the success path dismisses it and then
    // refreshBankInfo shows it again.
    showDialog("刷新数据中...");
    ApiClient.post(attachedContext, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
      @Override public void onFailure(Exception exception) {
        dismissDialog();
      }

      @Override public void onSuccess(String response) {
        dismissDialog();
        if (!TextUtils.isEmpty(response)) {
          UserBean userBean = new Gson().fromJson(response, UserBean.class);
          // User info is replaced only on success with code "00" and a non-null payload, and only
          // then does the bank request run. A failed or empty user reply leaves the displayed
          // figures unchanged.
          if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
            if (userBean.getUserInfo() != null) {
              App.userInfo = userBean.getUserInfo();
              refreshBankInfo();
            }
          } else {
            dismissDialog();
            ToastUtils.show(userBean.getResponseStatus().getMessage());
          }
        }
      }
    });
  }

  private void refreshBankInfo() {
    showDialog("刷新数据中...");
    ApiClient.post(attachedContext, "{}", ApiUrls.BANK_CARD_INFO, new ResponseCallback() {
      @Override public void onFailure(Exception exception) {
        // The figures are redrawn even when the bank request fails, using the user info just
        // stored.
        dismissDialog();
        updateAssetsDisplay();
      }

      @Override public void onSuccess(String response) {
        dismissDialog();
        // The redraw runs before the bank fields are copied, which is fine because
        // updateAssetsDisplay does not read them.
        updateAssetsDisplay();
        if (!TextUtils.isEmpty(response)) {
          BankInfo bankInfo = new Gson().fromJson(response, BankInfo.class);
          // Only the first card is read. Its bank name and card code each overwrite App.userInfo
          // only when non-empty, so a blank value keeps the earlier one.
          if (bankInfo.isSuccess()) {
            if (bankInfo.getBankCardEOs() != null
                && bankInfo.getBankCardEOs().size() >= 1
                && bankInfo.getBankCardEOs().get(0) != null) {
              if (!TextUtils.isEmpty(bankInfo.getBankCardEOs().get(0).getBankName()) && App.userInfo != null) {
                App.userInfo.setBankName(bankInfo.getBankCardEOs().get(0).getBankName());
              }
              if (!TextUtils.isEmpty(bankInfo.getBankCardEOs().get(0).getCardCode()) && App.userInfo != null) {
                App.userInfo.setBankCardCode(bankInfo.getBankCardEOs().get(0).getCardCode());
              }
            }
          }
        }
      }
    });
  }

  /**
   * Each amount is shown with two decimals through NumberUtils.formatFixed. Nothing changes while
   * App.userInfo is null.
   */
  private void updateAssetsDisplay() {
    if (App.userInfo != null) {
      totalAssetsText.setText(NumberUtils.formatFixed(App.userInfo.getTotalMoney(), 2));
      collectionEarningsText.setText(NumberUtils.formatFixed(App.userInfo.getInvestingIncome(), 2));
      accumulatedEarningsText.setText(NumberUtils.formatFixed(App.userInfo.getHasIncome(), 2));
      availableBalanceText.setText(NumberUtils.formatFixed(App.userInfo.getBalanceMoney(), 2));

      // The phone text is replaced only when a number is present; otherwise it keeps its earlier
      // text.
      if (App.userInfo != null && !TextUtils.isEmpty(App.userInfo.getMobilePhone()))
      phoneText.setText(StringUtils.maskString(App.userInfo.getMobilePhone(), 3, 4));
    }
  }
}
