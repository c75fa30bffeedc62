/*
 * Recharge through the pay SDK: the bound card pays on the gateway stand-in's page. The page is played through the
 * `fypay` bridge as it would run (order → device info and sign → DES+RSA envelope → post to the gateway), and the
 * gateway's result XML is handed back with paySuccess, as the page does.
 */
package com.torsavo.boanjie.mine;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.plugin.JsPlugin;
import com.talvatia.mobile.util.ZipUtil;
import com.talvatia.mobile.view.WebViewLayout;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share one signed-in user with a balance of 100, a selected card and a RechargeActivity
 * whose pay page files are in place. webView and fypay point at the latest pay screen opened by
 * payOnPage.
 */
public class RechargeActivityTest extends AppTestBase {

    private String phone;
    private RechargeActivity activity;
    private WebView webView;
    private JsPlugin fypay;

    @Before
    public void openRecharge() throws Exception {
        // payOnPage checks that the order info the page receives carries this same merchant code.
        System.setProperty("fypay.mchntCd", "0002900F0001");
        phone = newPhone();
        // The last argument is the starting balance, which is checked below as 100.00.
        newUser(phone, true, true, true, 100);
        signIn(phone);
        SelectBankCardAndBankVoBean card = new SelectBankCardAndBankVoBean();
        card.setCardCode("6225880112345678");
        card.setBankName("招商银行");
        // The card is put on App.extraInfo before the activity is built.
        App.extraInfo.setSelectBankCardAndBankVoBean(card);
        activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        File root = new File(ZipUtil.getRootPath(activity));
        // This waits until index.html exists and the zip is gone, the state in which the pay
        // page's files are in place.
        waitFor(() -> new File(root, "mobilepaysdk/index.html").exists() && !new File(root, "mobilepaysdk.zip").exists());
    }

    @Test
    public void emptyZeroOrNotANumberIsRefused() {
        activity.findViewById(R.id.bt_recharge).performClick();
        // An empty field is refused before any pay screen starts.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        for (String amount : new String[]{"0.001", "."}) {
            // Resetting makes the latest toast the one from this click.
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
            activity.findViewById(R.id.bt_recharge).performClick();
            // Both 0.001 and . are refused with the same message.
            assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidLeavesTheBalanceAndPaidRefreshesIt() throws Exception {
        // 网关未确认扣款 (报文自称已支付也不算): 结果为未支付, 余额不变; 大额按分换算不溢出
        String[] order = payOnPage("50000000");
        // The envelope says paid, but the gateway has not marked this order, so the answer means
        // unpaid.
        fypay.paySuccess(post(order[1], order[2]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals("100.00", balance());
        // Both the screen and server() keep the balance at 100.
        assertEquals(100, server().user(phone).balance, 0.001);

        // 银行确认扣款后页面再次提交: 结果为已支付, 余额刷新
        order = payOnPage("50");
        // The order is posted once before markPaid, then posted again afterwards to get the paid
        // answer.
        post(order[1], order[2]);
        assertTrue(gateway().markPaid(order[0]));
        String xml = post(order[1], order[2]);
        assertTrue(xml, xml.contains("<RESPONSECODE>0000</RESPONSECODE><RESPONSEMSG>支付成功</RESPONSEMSG>"));
        fypay.paySuccess(xml);
        // The balance refresh happens asynchronously, hence the wait: 100 + 50 = 150, which
        // App.userInfo also holds.
        waitFor(() -> "150.00".equals(balance()));
        assertEquals(150, App.userInfo.getBalanceMoney(), 0.001);
    }

    /** 输入金额点充值, 在打开的支付页面上走完页面的流程, 返回 {商户订单号, 提交地址, 加密报文} */
    private String[] payOnPage(String amount) throws Exception {
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.bt_recharge).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pay screen is built from the Intent that RechargeActivity started, and its content's
        // first child is the WebViewLayout.
        FyWebActivity screen = Robolectric.buildActivity(FyWebActivity.class, intent).setup().get();
        webView = ((WebViewLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        fypay = (JsPlugin) shadowOf(webView).getJavascriptInterface(JsPlugin.jsInterfaceName);
        // Each bridge call answers by loading a javascript: URL, and answer() reads that URL's
        // quoted arguments.
        fypay.getOrderBaseInfo("payOrder.init");
        JSONObject o = new JSONObject(answer().get(0));
        assertEquals(amount + ".00", o.getString("money"));
        assertEquals("0002900F0001", o.getString("mchntCd"));
        // getCmtInfo takes mchntCd, mchntOrderId, userId, money and key joined by |, and answers
        // dev, mac and sign in that order.
        fypay.getCmtInfo(o.getString("mchntCd") + "|" + o.getString("mchntOrderId") + "|" + o.getString("userId")
                + "|" + o.getString("money") + "|" + o.getString("key"));
        List<String> cmt = answer();
        JSONObject data = new JSONObject().put("mchntCd", o.getString("mchntCd")).put("mchntOrderId", o.getString("mchntOrderId"))
                .put("userId", o.getString("userId")).put("cardno", o.getString("cardno")).put("money", o.getString("money"))
                .put("dev", cmt.get(0)).put("mac", cmt.get(1)).put("sign", cmt.get(2)).put("paid", true);
        // encry gets the gateway's pay URL and the JSON data, and answers with the URL to post to
        // and the encrypted envelope.
        fypay.encry(FyPay.getBaseUrl() + "pay", data.toString());
        List<String> post = answer();
        return new String[]{o.getString("mchntOrderId"), post.get(0), post.get(1)};
    }

    /** 桥交回页面的 javascript:fn('a',..) 的参数 */
    private List<String> answer() {
        // Idling first runs the bridge's pending load.
        shadowOf(Looper.getMainLooper()).idle();
        // Each run of text between single quotes in the last loaded URL becomes one argument, in
        // order.
        Matcher m = Pattern.compile("'([^']*)'").matcher(shadowOf(webView).getLastLoadedUrl());
        List<String> args = new ArrayList<>();
        while (m.find()) {
            args.add(m.group(1));
        }
        return args;
    }

    /** 页面的 payOrder.sendPost: 把加密报文提交给网关, 返回结果报文 */
    private static String post(String url, String envelope) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        // The envelope is posted as the raw UTF-8 body, and reading the whole input stream then
        // gives the gateway's XML.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(envelope.getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    private String balance() {
        return ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString();
    }
}
