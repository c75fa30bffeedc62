/*
 * The pay SDK's jobs, run through its own classes: a merchant screen (the SDK's WXEntryActivity) initialises the SDK,
 * which fetches the page bundle from the gateway stand-in; FyPay.pay opens FyWebActivity on that page. The page's
 * JavaScript does not run under Robolectric, so each test plays the page: it calls the `fypay` bridge (JsPlugin) as
 * the page would and reads what the bridge hands back through the web view's last loadUrl("javascript:...").
 */
package com.talvatia.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talvatia.mobile.activity.FyBaseActivity;
import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.bean.MchantMsgBean;
import com.talvatia.mobile.plugin.JsPlugin;
import com.talvatia.mobile.util.ZipUtil;
import com.talvatia.mobile.view.WebViewLayout;
import com.talvatia.mobile.wxapi.WXEntryActivity;
import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the open pay screen built in openPayScreen, acts as the page through call,
 * and checks what the bridge or the merchant callback produced.
 */
public class FyPayTest extends AppTestBase {

    /**
     * Holds callback output in arrival order: onPayComplete adds "code description" and
     * onPayBackMessage adds the raw message. It stays empty until either fires.
     */
    private final List<String> results = new ArrayList<>();
    private WXEntryActivity merchant;
    private FyWebActivity payScreen;
    private WebView webView;
    private JsPlugin fypay;
    private String orderId;

    /** 商户页面初始化SDK (下载页面包), 再以一个订单打开支付页面 */
    @Before
    public void openPayScreen() throws Exception {
        // setup runs the merchant screen through create, start and resume, which starts the SDK
        // init; waitForBundle then blocks until the page bundle is unpacked.
        merchant = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        waitForBundle();
        // A fresh id per run, so the order checks below can only match this run's order.
        orderId = "T" + System.nanoTime();
        MchantMsgBean bean = new MchantMsgBean();
        bean.setMchntCd("0002900F0001");
        bean.setSignKey("merchant-key");
        bean.setSdkVersion("2.0");
        bean.setOrderId(orderId);
        // Amount in fen; the page later receives it as 12.34.
        bean.setAmt("1234");
        bean.setUserId("13900000000");
        bean.setUserName("张三");
        bean.setIDNo("110101199001011234");
        bean.setCardNo("6225880112345678");
        bean.setBankName("招商银行");
        bean.setCardType("01");
        FyPay.pay(merchant, bean, new FyPayCallBack() {
            @Override
            public void onPayComplete(String rspCode, String rspDesc, Bundle extraData) {
                results.add(rspCode + " " + rspDesc);
            }

            @Override
            public void onPayBackMessage(String msg) {
                results.add(msg);
            }
        });
        // Under Robolectric, FyPay.pay only records an intent; the test takes that intent and
        // builds the pay screen from it by hand.
        Intent intent = shadowOf(merchant).getNextStartedActivity();
        payScreen = Robolectric.buildActivity(FyWebActivity.class, intent).setup().get();
        // The pay screen's content root holds a WebViewLayout as its first child, and that
        // layout's WebView carries the bridge.
        webView = ((WebViewLayout) ((ViewGroup) payScreen.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        fypay = (JsPlugin) shadowOf(webView).getJavascriptInterface(JsPlugin.jsInterfaceName);
    }

    @Test
    public void payScreenOpensOnGatewayPageWithBridge() throws Exception {
        assertEquals(FyBaseActivity.ACTION_PAY, payScreen.getIntent().getAction());
        assertEquals("file://" + page().getPath(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(fypay != null);
        String js = new String(Files.readAllBytes(new File(page().getParentFile(), "js/pay.js").toPath()), "UTF-8");
        assertTrue(js.contains("gateway: '" + FyPay.getBaseUrl() + "'"));
    }

    @Test
    public void bundleDownloadsAndUnzips() throws Exception {
        File root = new File(ZipUtil.getRootPath(merchant));
        for (File f : Arrays.asList(page(), new File(page().getParentFile(), "js/pay.js"))) {
            // Both files must exist and be deleted, so that page().exists() stays false until a
            // new download has been unpacked.
            assertTrue(f.delete());
        }
        FyPay.init(merchant);
        waitForBundle();
        assertTrue(new String(Files.readAllBytes(page().toPath()), "UTF-8").contains("fypay.giveUpPay()"));
        // The zip is removed once it has been unpacked.
        assertFalse(new File(root, "mobilepaysdk.zip").exists());
    }

    @Test
    public void getOrderBaseInfoHandsTheOrderToThePage() throws Exception {
        // The bridge calls back whichever page function is named in its argument.
        List<String> args = call(() -> fypay.getOrderBaseInfo("payOrder.init"), "payOrder.init");
        JSONObject order = new JSONObject(args.get(0));
        assertEquals(orderId, order.getString("mchntOrderId"));
        assertEquals("12.34", order.getString("money"));
        assertEquals("招商银行", order.getString("bankname"));
        assertEquals("110101199001011234", order.getString("idCard"));
        assertEquals("01", order.getString("cardType"));
        assertEquals("merchant-key", order.getString("key"));
    }

    @Test
    public void encryHandsBackAnEnvelopeTheGatewayOpens() throws Exception {
        String data = "{\"mchntOrderId\":\"" + orderId + "\",\"money\":\"12.34\"}";
        // args[0] echoes the target URL and args[1] is the envelope, which the test gateway must
        // open back to exactly the same JSON.
        List<String> args = call(() -> fypay.encry(FyPay.getBaseUrl() + "pay", data), "payOrder.sendPost");
        assertEquals(FyPay.getBaseUrl() + "pay", args.get(0));
        assertEquals(data, gateway().openEnvelope(args.get(1)));
    }

    @Test
    public void getCmtInfoHandsBackDeviceFilesMacAndSign() throws Exception {
        // The three arguments are device info as JSON, a MAC over the page files, and the
        // upper-case MD5 hex of the input string.
        List<String> first = call(() -> fypay.getCmtInfo("a|b|c"), "payOrder.payWithBankCard");
        assertEquals(Build.VERSION.RELEASE, new JSONObject(first.get(0)).getString("sysVersion"));
        assertEquals(md5("a|b|c").toUpperCase(), first.get(2));
        // 同一页面包的MAC不随调用次数变化, 页面文件被改动则变化
        assertEquals(first.get(1), call(() -> fypay.getCmtInfo("a|b|c"), "payOrder.payWithBankCard").get(1));
        // The file is opened in append mode, so the page gains a trailing comment and its bytes
        // change.
        try (FileWriter w = new FileWriter(page(), true)) {
            w.write("<!-- changed -->");
        }
        assertNotEquals(first.get(1), call(() -> fypay.getCmtInfo("a|b|c"), "payOrder.payWithBankCard").get(1));
    }

    @Test
    public void getRsaEncryptsToTheGatewayKey() throws Exception {
        List<String> args = call(() -> fypay.getRSA("payOrder.onRsa", "6225880112345678"), "payOrder.onRsa");
        // The card number comes back RSA-encrypted, and the test gateway decrypts it back to the
        // same digits.
        assertEquals("6225880112345678", gateway().rsaDecrypt(args.get(0)));
    }

    @Test
    public void showKeyBoardHandsBackWhatIsTyped() throws Exception {
        // No page function is called yet, so fn is null and only the pop-up is checked.
        call(() -> fypay.showKeyBoard("payOrder.onCode"), null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewWithTag("grid");
        EditText shown = (EditText) popup.getContentView().findViewWithTag("showEdit");
        // 输入5、8, 再把光标移到8前输入0
        for (String key : new String[]{"5", "8", "0"}) {
            if (key.equals("0")) {
                // The cursor sits after the 5, so the 0 is inserted between 5 and 8, giving 508
                // rather than 580.
                shown.setSelection(1);
            }
            // Each adapter position is built afresh with a null convertView just to read its
            // label, and the one whose button text equals the key is clicked.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (key.equals(((Button) item.findViewWithTag("keyboardItemBtn")).getText().toString())) {
                    grid.performItemClick(item, i, i);
                }
            }
        }
        assertEquals("508", shown.getText().toString());
        popup.getContentView().findViewWithTag("confirm").performClick();
        // Confirm has already posted payOrder.onCode('508'); the no-op call only drains the looper
        // and reads the last loaded URL.
        assertEquals(Collections.singletonList("508"), call(() -> { }, "payOrder.onCode"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void giveUpPayAsksThenReportsCancelAndCloses() throws Exception {
        call(() -> fypay.giveUpPay(), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("放弃支付？", shadowOf(dialog).getMessage().toString());
        // Asking does not report anything; the cancel result comes only after the positive button
        // is pressed.
        assertTrue(results.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main thread before results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("0001 用户取消支付"), results);
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void paySuccessHandsTheMessageOverAndCloses() throws Exception {
        // The success XML reaches the merchant through onPayBackMessage only, with no
        // onPayComplete entry.
        String xml = gateway().resultXml(orderId);
        call(() -> fypay.paySuccess(xml), null);
        assertEquals(Collections.singletonList(xml), results);
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void exitShowsTheFailureDialog() throws Exception {
        call(() -> fypay.exit("银行卡余额不足"), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付失败", shadowOf(dialog).getTitle().toString());
        assertEquals("银行卡余额不足", shadowOf(dialog).getMessage().toString());
        // The failure dialog keeps the screen open until its button is pressed, and no callback is
        // made either way.
        assertFalse(payScreen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payScreen.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void merchantFormChecksInputAndSigns() throws Exception {
        EditText mchntCd = (EditText) merchant.findViewById(R.id.mchntCd);
        EditText amount = (EditText) merchant.findViewById(R.id.amout);
        ((EditText) merchant.findViewById(R.id.mchnt_cd)).setText("13900000000");
        // With mchnt_cd filled but mchntCd still at its initial text, the first click fails the
        // merchant number check.
        amount.setText("1250");
        merchant.findViewById(R.id.Pay).performClick();
        assertEquals("请输入正确的商户号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        mchntCd.setText("0002900F0001");
        // 12.5 is rejected while 1250 passes, so the form wants a whole number.
        amount.setText("12.5");
        merchant.findViewById(R.id.Pay).performClick();
        assertEquals("请输入正确的金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        amount.setText("1250");
        merchant.findViewById(R.id.Pay).performClick();
        String orderNo = ((EditText) merchant.findViewById(R.id.mchntorderid)).getText().toString();
        // A valid form fills in a nine-digit merchant order number.
        assertTrue(orderNo.matches("\\d{9}"));
        Field sign = WXEntryActivity.class.getDeclaredField("sign");
        sign.setAccessible(true);
        // The private sign field must equal the lower-case MD5 hex of the pipe-joined form values.
        assertEquals(md5("0002900F0001|" + orderNo + "|13900000000|1250|www.baidu.com|08|2.0|YOUR_MCHNT_KEY"), sign.get(merchant));
    }

    // ---------------------------------------------------------------- helpers

    private File page() {
        return new File(ZipUtil.getRootPath(merchant), "mobilepaysdk/index.html");
    }

    private void waitForBundle() throws Exception {
        File zip = new File(ZipUtil.getRootPath(merchant), "mobilepaysdk.zip");
        // Done when the page exists and the zip is gone, that is, after download, unpacking and
        // zip removal.
        waitFor(() -> page().exists() && !zip.exists());
    }

    /** 以页面身份调用桥, 返回桥交回页面的 javascript:fn('a','b',..) 的参数 (fn 为 null 时不检查) */
    private List<String> call(Runnable bridgeCall, String fn) {
        bridgeCall.run();
        // Draining the main looper lets bridge work posted to the UI thread, such as loadUrl,
        // finish before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        List<String> args = new ArrayList<>();
        if (fn != null) {
            assertTrue(url, url.startsWith("javascript:" + fn + "("));
            // Each single-quoted run is one argument: javascript:payOrder.onCode('508') gives
            // [508]. An argument containing a quote would be split.
            Matcher m = Pattern.compile("'([^']*)'").matcher(url);
            while (m.find()) {
                args.add(m.group(1));
            }
        }
        return args;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // %02x gives two lower-case hex digits per byte, including negative bytes: 0x0a gives
            // 0a, and -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
