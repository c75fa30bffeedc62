/*
 * Activity for a payment form that collects a merchant number, an amount, a merchant order number
 * and a user number, and pre-fills the order number with random digits once the layout is
 * inflated. WeChatPay and Pay each validate the fields, build an MD5 signature into the shared
 * sign field and put the parameters into a Bundle. The two methods differ only in that WeChatPay
 * also sets payType.
 */
package com.talvatia.mobile.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.util.DialogUtils;
import com.talvatia.mobile.util.EncryptUtils;
import com.talvatia.mobile.util.KeyUtilRandom;
import com.torsavo.boanjie.R;

/**
 * 微信支付页面
 */
public class WXEntryActivity extends Activity {

    public static final int THREAD_FIRST = 0;
    /**
     * As the validation messages show, mchntCd holds the merchant number and mchnt_cd the user
     * number; amout holds the amount and mchntorderid the merchant order number.
     */
    private EditText amout, mchntorderid, mchnt_cd, mchntCd;
    private Button WeChatPay;
    private String sign;

    /**
     * 交易订单号
     */
    private String ordernumber;

    /**
     * Part of the signed string, so changing it changes every signature.
     */
    private String backurl = "www.baidu.com";// 回调地址
    String mchnt_key = "";
    TextView release_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView(), because findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.activity_wxentry);
        // 初始化支付SDK
        FyPay.init(this);
        // 非调试环境
        FyPay.setDev(false);
        initView();
    }

    private void initView() {
        amout = (EditText) findViewById(R.id.amout);
        mchntorderid = (EditText) findViewById(R.id.mchntorderid);
        mchnt_cd = (EditText) findViewById(R.id.mchnt_cd);
        mchntCd = (EditText) findViewById(R.id.mchntCd);
        WeChatPay = (Button) findViewById(R.id.WeChatPay);
        // 随机生成9位数字的商户订单号
        String random = KeyUtilRandom.getRandom(9, KeyUtilRandom.TYPE.NUMBER);
        mchntorderid.setText(random);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 微信支付
     *
     * @param view
     */
    public void WeChatPay(View view) {
        // Checks run in a fixed order (merchant number, amount, order number, user number), and
        // only the first failing field gets a dialog.
        if (mchntCd.getText().toString() == null || "".equals(mchntCd.getText().toString())) {
            DialogUtils.showDialog(this, "请输入正确的商户号");
        } else if ((amout.getText().toString() == null || "".equals(amout.getText().toString())) ||
                (amout.getText().toString().contains("."))) {
            // An amount that contains a dot is rejected, so "100" passes and "1.00" shows this
            // dialog.
            DialogUtils.showDialog(this, "请输入正确的金额");
        } else if (mchntorderid.getText().toString() == null || "".equals(mchntorderid.getText().toString())) {
            DialogUtils.showDialog(this, "请输入正确的商户订单号");
        } else {
            if (mchnt_cd.getText().toString() == null || "".equals(mchnt_cd.getText().toString())) {
                DialogUtils.showDialog(this, "请输入正确的用户编号");
                // Returns without signing, so sign keeps its value from the last successful call.
                return;
            }
            // 生成交易签名
            sign = mchntCd.getText().toString() + '|'
                    + mchntorderid.getText().toString() + '|'
                    + mchnt_cd.getText().toString() + '|'
                    + amout.getText().toString() + '|'
                    + backurl + '|'
                    + "08" + '|' + "2.0" + '|'
                    + "YOUR_MCHNT_KEY";
            // Fields are joined with '|' in the order merchant number, order number, user number,
            // amount, backurl, "08", "2.0", key, for example
            // "M1|123456789|U1|100|<backurl>|08|2.0|<key>", then trimmed, MD5-hashed and
            // lowercased.
            sign = EncryptUtils.md5Encrypt(sign.trim()).toLowerCase();
            // 支付参数
            Bundle bundle = new Bundle();
            bundle.putString("actualMoney", amout.getText().toString());
            bundle.putString("mchntCd", mchntCd.getText().toString());
            // Only this method sets payType; Pay() builds the same bundle without it.
            bundle.putString("payType", "weixin");
        }
    }

    /**
     * 支付
     *
     * @param view
     */
    public void Pay(View view) {

        if (mchntCd.getText().toString() == null || "".equals(mchntCd.getText().toString())) {
            DialogUtils.showDialog(this, "请输入正确的商户号");
        } else if ((amout.getText().toString() == null || "".equals(amout.getText().toString())) ||
                (amout.getText().toString().contains("."))) {
            DialogUtils.showDialog(this, "请输入正确的金额");
        } else if (mchntorderid.getText().toString() == null || "".equals(mchntorderid.getText().toString())) {
            DialogUtils.showDialog(this, "请输入正确的商户订单号");
        } else {
            if (mchnt_cd.getText().toString() == null || "".equals(mchnt_cd.getText().toString())) {
                DialogUtils.showDialog(this, "请输入正确的用户编号");
                return;
            }
            // 生成交易签名
            sign = mchntCd.getText().toString() + '|'
                    + mchntorderid.getText().toString() + '|'
                    + mchnt_cd.getText().toString() + '|'
                    + amout.getText().toString() + '|'
                    + backurl + '|'
                    + "08" + '|' + "2.0" + '|'
                    + "YOUR_MCHNT_KEY";
            sign = EncryptUtils.md5Encrypt(sign.trim()).toLowerCase();
            // 支付参数
            Bundle bundle = new Bundle();
            bundle.putString("actualMoney", amout.getText().toString());
            bundle.putString("mchntCd", mchntCd.getText().toString());
        }
    }
}
