/*
 * Stand-in for the bank-card payment gateway, a billing service that is not rebuilt: a small HTTP server
 * on 127.0.0.1 (the JDK's com.sun.net.httpserver + Gson). It serves the pay SDK's page bundle
 * (mobilepaysdk.zip, built in memory), the RSA public key the SDK encrypts to (a key pair made at start),
 * and takes the page's pay request (the SDK's DES+RSA envelope holding the order). Every order stays
 * unpaid until a test's own markPaid(..) pays it, which credits the user through PlatformServer.recharge.
 */
package com.torsavo.boanjie.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GatewayServer {

    /** 网关收到的订单 (页面提交的报文) */
    public static class Order {
        public String mchntCd, mchntOrderId, userId, cardno, money, code, sign;
        /** 只由 markPaid 设置, 报文不能填写 */
        public transient boolean paid;
    }

    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final PlatformServer platform;
    private final Gson gson = new Gson();
    private KeyPair keyPair;
    private byte[] bundle;

    public GatewayServer(PlatformServer platform) {
        this.platform = platform;
    }

    // ---------------------------------------------------------------- 启动

    public void start(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        bundle = bundle("http://127.0.0.1:" + port + "/");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    // ---------------------------------------------------------------- 测试可用

    /** 银行确认扣款 (只由测试调用): 订单置为已支付, 给用户充值 */
    public synchronized boolean markPaid(String mchntOrderId) {
        Order o = orders.get(mchntOrderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        platform.recharge(o.userId, Double.parseDouble(o.money));
        return true;
    }

    /** 打开SDK的数字信封: Base64( DES密文 || RSA(DES密钥) ) → 明文 */
    public String openEnvelope(String envelope) throws Exception {
        byte[] all = Base64.getDecoder().decode(envelope.trim());
        int n = (((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() + 7) / 8;
        byte[] key = rsaDecrypt(Arrays.copyOfRange(all, all.length - n, all.length));
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return new String(des.doFinal(Arrays.copyOfRange(all, 0, all.length - n)), StandardCharsets.UTF_8);
    }

    /** 用网关私钥解开 SDK 的 RSA 密文 (Base64) */
    public String rsaDecrypt(String base64) throws Exception {
        return new String(rsaDecrypt(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return rsa.doFinal(data);
    }

    /** 订单的支付结果报文 (SDK经 paySuccess 交给商户) */
    public synchronized String resultXml(String mchntOrderId) {
        Order o = orders.get(mchntOrderId);
        if (o == null) {
            return xml("9999", "订单不存在", null);
        }
        return o.paid ? xml("0000", "支付成功", o) : xml("1001", "订单未支付", o);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = readAll(ex.getRequestBody());
        if (path.equals("/mobilepaysdk.zip")) {
            send(ex, "application/zip", bundle);
        } else if (path.equals("/publicKey")) {
            send(ex, "text/plain; charset=UTF-8", Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
        } else if (path.equals("/pay")) {
            String answer;
            try {
                Order o = gson.fromJson(openEnvelope(new String(in, StandardCharsets.UTF_8)), Order.class);
                synchronized (this) {
                    if (!orders.containsKey(o.mchntOrderId)) {
                        orders.put(o.mchntOrderId, o);
                    }
                }
                answer = resultXml(o.mchntOrderId);
            } catch (Exception e) {
                answer = xml("9999", "报文解析失败", null);
            }
            System.out.println("[网关] /pay -> " + answer);
            send(ex, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static String xml(String code, String msg, Order o) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><VERSION>2.0</VERSION>");
        sb.append("<RESPONSECODE>").append(code).append("</RESPONSECODE><RESPONSEMSG>").append(msg).append("</RESPONSEMSG>");
        if (o != null) {
            sb.append("<MCHNTCD>").append(o.mchntCd).append("</MCHNTCD><MCHNTORDERID>").append(o.mchntOrderId)
                    .append("</MCHNTORDERID><AMT>").append(new BigDecimal(o.money).movePointRight(2).toBigInteger())
                    .append("</AMT><BANKCARD>").append(o.cardno).append("</BANKCARD>");
        }
        return sb.append("</RESPONSE>").toString();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // 页面从本地 file:// 提交
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- 支付页面包

    /** mobilepaysdk.zip: 页面 index.html 与脚本 js/pay.js (提交到本网关) */
    private static byte[] bundle(String baseUrl) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>银行卡支付</title>"
                + "<script src=\"js/pay.js\"></script></head>\n"
                + "<body onload=\"payOrder.start()\">\n<h3>银行卡支付</h3>\n"
                + "<p>金额: <span id=\"money\"></span> 元</p>\n<p>银行卡: <span id=\"card\"></span></p>\n"
                + "<p><input id=\"code\" readonly placeholder=\"验证码\" onclick=\"fypay.showKeyBoard('payOrder.onCode')\"></p>\n"
                + "<p><button onclick=\"payOrder.confirm()\">确认支付</button> "
                + "<button onclick=\"fypay.giveUpPay()\">放弃支付</button></p>\n</body></html>\n";
        String js = "var PageManager = { back: function () { fypay.giveUpPay(); } };\n"
                + "var payOrder = {\n"
                + "  gateway: '" + baseUrl + "', order: null, code: '',\n"
                + "  start: function () { fypay.getOrderBaseInfo('payOrder.init'); },\n"
                + "  init: function (json) {\n"
                + "    payOrder.order = JSON.parse(json);\n"
                + "    document.getElementById('money').innerText = payOrder.order.money;\n"
                + "    document.getElementById('card').innerText = payOrder.order.bankname + ' ' + payOrder.order.cardno;\n"
                + "  },\n"
                + "  onCode: function (text) { payOrder.code = text; document.getElementById('code').value = text; },\n"
                + "  confirm: function () {\n"
                + "    var o = payOrder.order;\n"
                + "    fypay.getCmtInfo([o.mchntCd, o.mchntOrderId, o.userId, o.money, o.key].join('|'));\n"
                + "  },\n"
                + "  payWithBankCard: function (dev, mac, sign) {\n"
                + "    var o = payOrder.order;\n"
                + "    fypay.encry(payOrder.gateway + 'pay', JSON.stringify({mchntCd: o.mchntCd, mchntOrderId: o.mchntOrderId,\n"
                + "      userId: o.userId, cardno: o.cardno, money: o.money, code: payOrder.code, dev: dev, mac: mac, sign: sign}));\n"
                + "  },\n"
                + "  sendPost: function (url, param) {\n"
                + "    var xhr = new XMLHttpRequest();\n"
                + "    xhr.open('POST', url);\n"
                + "    xhr.onload = function () { fypay.paySuccess(xhr.responseText); };\n"
                + "    xhr.onerror = function () { fypay.exit('网络异常，支付失败'); };\n"
                + "    xhr.send(param);\n"
                + "  }\n"
                + "};\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("mobilepaysdk/index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("mobilepaysdk/js/pay.js"));
            zip.write(js.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
