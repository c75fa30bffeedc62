/*
 * Recharge screen. It shows the balance and the bound card, checks the typed amount, then builds
 * an order and passes it to FyPay.pay with itself as the payment callback. loadData calls
 * FyPay.init so the pages and gateway key are prepared before the button is pressed. The SDK
 * reports back through onPayBackMessage with an XML result. Response code 0000 clears the input
 * and reloads the user to show the new balance; any other result shows a message.
 */
package com.torsavo.boanjie.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.FyPayCallBack;
import com.talvatia.mobile.bean.MchantMsgBean;
import com.talvatia.mobile.util.KeyUtilRandom;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.FuYouResultBean;
import com.torsavo.boanjie.model.FuYouResultHandler;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;

import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * 充值: 通过支付SDK用绑定的银行卡支付.<br/>
 * 商户号与商户密钥由系统属性 fypay.mchntCd / fypay.mchntKey 设置.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, FyPayCallBack {

    private TextView balanceView;
    private EditText amountEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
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
        setTitleText(R.string.recharge);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        // App.userInfo must be set before this screen opens; it is read without a null check here
        // and in recharge.
        balanceView.setText(NumberUtils.formatFixed(App.userInfo.getBalanceMoney(), 2));
        // 用绑定的银行卡充值
        SelectBankCardAndBankVoBean card = App.extraInfo.getSelectBankCardAndBankVoBean();
        // With no bound card the label keeps its layout text, and onClick later refuses to pay.
        if (card != null) {
            TextView bankCardView = (TextView) findViewById(R.id.tv_bank_card);
            bankCardView.setText(card.getBankName() + " " + StringUtils.maskString(card.getCardCode(), 4, 3));
        }
        amountEdit = (EditText) findViewById(R.id.et_amount);
        Button rechargeButton = (Button) findViewById(R.id.bt_recharge);
        rechargeButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // 准备支付页面
        FyPay.init(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed so that surrounding spaces do not reach BigDecimal, which rejects them.
        String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.show("请输入充值金额");
        } else if (toFen(amount).signum() <= 0) {
            ToastUtils.show("请输入正确的充值金额");
        } else if (App.extraInfo.getSelectBankCardAndBankVoBean() == null) {
            ToastUtils.show("请先绑定银行卡");
        } else {
            recharge(amount);
        }
    }

    /**
     * 元转为分, 不是数字时为 0
     */
    private static BigInteger toFen(String amount) {
        try {
            // Shifts two decimal places and drops the remaining digits without rounding; for
            // example "12.345" gives 1234 and "-5" gives -500.
            return new BigDecimal(amount).movePointRight(2).toBigInteger();
        } catch (NumberFormatException e) {
            // Non-numeric text becomes zero, which onClick treats as an invalid amount.
            return BigInteger.ZERO;
        }
    }

    /**
     * 填写订单, 打开支付页面
     */
    private void recharge(String amount) {
        SelectBankCardAndBankVoBean card = App.extraInfo.getSelectBankCardAndBankVoBean();
        MchantMsgBean bean = new MchantMsgBean();
        // Merchant number and key come from system properties; an unset property becomes an empty
        // string, not null.
        bean.setMchntCd(System.getProperty("fypay.mchntCd", ""));
        bean.setSignKey(System.getProperty("fypay.mchntKey", ""));
        bean.setSdkVersion("2.0");
        // The id is the local time to the second plus four random digits, 18 characters in all;
        // two orders in the same second differ only in those digits.
        bean.setOrderId(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + KeyUtilRandom.getRandom(4, KeyUtilRandom.TYPE.NUMBER));
        // 金额单位为分
        bean.setAmt(toFen(amount).toString());
        bean.setUserId(App.userInfo.getMobilePhone());
        bean.setUserName(App.userInfo.getRealName());
        bean.setIDcardType("0");
        bean.setPayType("mobilePay");
        bean.setCardNo(card.getCardCode());
        bean.setBankName(card.getBankName());
        bean.setCardType("01");
        // This activity is both the context and the callback; FyPay keeps it in a static field
        // until the next pay call replaces it.
        FyPay.pay(this, bean, this);
    }

    @Override
    public void onPayComplete(String rspCode, String rspDesc, Bundle extraData) {
        // rspDesc is shown as received; the screen itself is not changed here.
        ToastUtils.show(rspDesc);
    }

    @Override
    public void onPayBackMessage(String msg) {
        // parseResult returns null on any parse error, including a null message.
        FuYouResultBean result = parseResult(msg);
        // Only code 0000 counts as success; putting the constant first sends a null code to the
        // failure branch.
        if (result != null && "0000".equals(result.getResponseCode())) {
            amountEdit.setText("");
            refreshUserInfo();
        } else {
            // With a parsed result, its own message is shown; otherwise a generic failure text is
            // shown.
            ToastUtils.show(result == null ? "支付失败" : result.getResponseMsg());
        }
    }

    /**
     * 解析支付结果报文
     */
    private FuYouResultBean parseResult(String xml) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill in element local names for the handler.
            factory.setNamespaceAware(true);
            FuYouResultHandler handler = new FuYouResultHandler();
            // A StringReader feeds the characters directly, so no byte encoding has to be chosen.
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
            return handler.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从服务器刷新用户信息, 显示新的余额
     */
    private void refreshUserInfo() {
        showProgress("数据刷新中...");
        ApiClient.post(this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // On failure only the progress indicator is hidden, and the old balance stays on
                // screen.
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                // Empty responses, and responses lacking both the success flag and code 00, are
                // ignored without a message, leaving the old balance; isSuccess is checked before
                // the status code is read.
                if (!TextUtils.isEmpty(response)) {
                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                    if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                        App.userInfo = userBean.getUserInfo();
                        // App.userInfo is replaced so other screens see the new balance, then the
                        // label shows it with two decimals.
                        balanceView.setText(NumberUtils.formatFixed(App.userInfo.getBalanceMoney(), 2));
                        ToastUtils.show("充值成功");
                    }
                }
            }
        });
    }
}
