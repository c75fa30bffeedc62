/*
 * Withdrawal screen. It checks the typed amount against the cached balance and asks for the
 * trading password on a pop-up keyboard. It then chains three posts (password check, withdrawal
 * and user refresh), each started only from the previous one's success callback. Every post shows
 * the progress dialog first and hides it in both callbacks. Transport failures end the chain
 * silently, while a server rejection shows the server's message.
 */
package com.torsavo.boanjie.mine;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BaseBean;
import com.torsavo.boanjie.model.CheckTradingPwdBean;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.keyboard.PasswordKeyboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现: 输入交易密码, 核对通过后提交
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener, PasswordKeyboard.KeyboardListener {

    private TextView balanceView;
    private EditText amountEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.withdraw);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        // App.userInfo must already be set when this screen opens, otherwise this line throws a
        // NullPointerException; the same holds for App.extraInfo just below.
        balanceView.setText(NumberUtils.formatFixed(App.userInfo.getBalanceMoney(), 2));
        // 提现到绑定的银行卡
        SelectBankCardAndBankVoBean card = App.extraInfo.getSelectBankCardAndBankVoBean();
        // Without a bound card, the bank card row keeps its layout text.
        if (card != null) {
            TextView bankCardView = (TextView) findViewById(R.id.tv_bank_card);
            bankCardView.setText(card.getBankName() + " " + StringUtils.maskString(card.getCardCode(), 4, 3));
        }
        amountEdit = (EditText) findViewById(R.id.et_amount);
        Button withdrawButton = (Button) findViewById(R.id.bt_withdraw);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String amount = amountEdit.getText().toString().trim();
        // Checks run in order on the trimmed text, with toYuan parsed afresh in each branch. With
        // a balance of 100, "abc" fails parsing, "0" or "-5" is not positive, "150" exceeds the
        // balance, and "80.5" opens the keyboard. Double.parseDouble also accepts forms such as
        // "1e2".
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.show("请输入提现金额");
        } else if (toYuan(amount) == null || toYuan(amount) <= 0) {
            ToastUtils.show("请输入正确的提现金额");
        } else if (toYuan(amount) > App.userInfo.getBalanceMoney()) {
            ToastUtils.show("提现金额不能大于可用余额");
        } else {
            showPasswordKeyboard();
        }
    }

    /**
     * 金额, 不是数字时为 null
     */
    private static Double toYuan(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void showPasswordKeyboard() {
        PasswordKeyboard keyboard = new PasswordKeyboard(this, this);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The y offset lifts the keyboard above whatever covers the bottom of the window: with a
        // decor height of 1920 and a visible frame ending at 1800, it is shown 120 px up.
        keyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, getWindow().getDecorView().getHeight() - rect.bottom);
    }

    @Override
    public void onPasswordInput(String pwd, boolean completedInput) {
        // Called for each key; only a completed entry triggers a check, and each completion sends
        // a new request.
        if (completedInput) {
            verifyTradingPassword(pwd);
        }
    }

    /**
     * 核对交易密码, 通过后提交提现
     */
    private void verifyTradingPassword(String tradingPwd) {
        JSONObject params = new JSONObject();
        try {
            params.put("tradersPw", tradingPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(R.string.progress_in_check_trading_pwd);
        ApiClient.post(this, params.toString(), ApiUrls.CHECK_TRADING_PWD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    CheckTradingPwdBean bean = new Gson().fromJson(response, CheckTradingPwdBean.class);
                    // All three must hold: the success flag, status code "00" and the
                    // password-correct flag. An empty response just ends with the progress dialog
                    // hidden.
                    if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00") && bean.isIsTrueTradersPw()) {
                        // The amount comes from the field as it reads when the check returns,
                        // trimmed again here.
                        withdraw(amountEdit.getText().toString().trim());
                    } else {
                        ToastUtils.show(bean.getResponseStatus().getMessage());
                    }
                }
            }
        });
    }

    /**
     * 提交提现
     */
    private void withdraw(String amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress("提现中...");
        ApiClient.post(this, params.toString(), ApiUrls.WITHDRAW, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                    if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                        // The success toast is raised only by the refresh callback, so if the
                        // refresh fails or is rejected, the field is cleared but no toast appears.
                        amountEdit.setText("");
                        refreshUserInfo();
                    } else {
                        ToastUtils.show(bean.getResponseStatus().getMessage());
                    }
                }
            }
        });
    }

    /**
     * 从服务器刷新用户信息, 显示新的余额
     */
    private void refreshUserInfo() {
        showProgress("数据刷新中...");
        // The user-info request takes an empty JSON object as its body.
        ApiClient.post(this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                    if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                        // Replacing the shared App.userInfo lets other screens read the new
                        // balance too, not only the label updated next.
                        App.userInfo = userBean.getUserInfo();
                        balanceView.setText(NumberUtils.formatFixed(App.userInfo.getBalanceMoney(), 2));
                        ToastUtils.show("提现成功");
                    }
                }
            }
        });
    }
}
