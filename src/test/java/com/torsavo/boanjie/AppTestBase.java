/*
 * Shared base of the app's tests. The Boanjie platform server and the payment gateway can't be had, so the
 * tests run the app under Robolectric against their stand-ins on 127.0.0.1 (PlatformServer on 18089,
 * GatewayServer on 18090, or the ports of the boanjie.baseUrl and fypay.baseUrl settings), both started once per JVM.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.model.UserInfoBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.stub.GatewayServer;
import com.torsavo.boanjie.stub.PlatformServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests built on this class share the static server pair and the phone counter below. resetApp
 * never clears the server, so users from earlier tests in the same JVM stay there. Tests keep
 * apart by taking a fresh number from newPhone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * newUser gives every user it creates this login password. signIn reads the password back from
     * the server, so it still works after a test has changed it.
     */
    protected static final String PASSWORD = "abc123456";
    /**
     * Must be all digits: typePassword picks a key by c - '0', so any other character indexes
     * outside the ten-key table.
     */
    protected static final String TRADING_PWD = "123456";
    /**
     * newUser stores these two values on verified users. Tests compare what the screens show
     * against them.
     */
    protected static final String REAL_NAME = "张三";
    protected static final String ID_CARD = "11010519491231002X";

    /**
     * Both are created lazily in server() and kept for the rest of the JVM. gateway is only ever
     * built after server and is given it.
     */
    private static PlatformServer server;
    private static GatewayServer gateway;
    /**
     * Starts at a random value in 0..49,999,999 and is incremented before each use. For example,
     * 123 yields 13900000124. The eight-digit suffix keeps its width up to 99,999,999.
     */
    private static int phoneSeq = new Random().nextInt(50000000);

    /**
     * Synchronized so that simultaneous first calls start a single pair. The ports are taken from
     * the configured base URLs, and the gateway starts only after the platform server has started.
     */
    protected static synchronized PlatformServer server() {
        if (server == null) {
            try {
                server = new PlatformServer();
                server.start(java.net.URI.create(ApiUrls.BASE_URL).getPort());
                gateway = new GatewayServer(server);
                gateway.start(java.net.URI.create(com.talvatia.mobile.FyPay.getBaseUrl()).getPort());
            } catch (IOException e) {
                // Turned into an unchecked exception so that callers, including resetApp, need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Calls server() first so that gateway is non-null once the pair exists.
     */
    protected static GatewayServer gateway() {
        server();
        return gateway;
    }

    /**
     * Runs before each test. It makes sure the servers are up and clears the app's static login
     * and entry state, so a signed-in user from an earlier test does not leak into the next one.
     */
    @Before
    public void resetApp() {
        server();
        App.userInfo = null;
        App.entryType = 0;
        App.inLoginFlow = false;
    }

    /** 每次调用得到一个没用过的手机号 */
    protected static synchronized String newPhone() {
        return "139" + String.format("%08d", ++phoneSeq);
    }

    /** 直接在平台替身里建一个已注册用户 (登录密码 PASSWORD), 可选已实名、已绑卡、已设交易密码及余额 */
    protected static PlatformServer.User newUser(String phone, boolean verified, boolean card, boolean tradingPwd, double balance) {
        // Takes the lock on the server object, so the user's fields are created and filled in one
        // step for any other code that locks the same object.
        PlatformServer s = server();
        synchronized (s) {
            PlatformServer.User u = s.createUser(phone, PASSWORD, null);
            if (verified) {
                u.realName = REAL_NAME;
                u.idCard = ID_CARD;
            }
            if (card) {
                // Fixed card data. AccountInfoTest expects this number to appear masked.
                u.bankCode = "CMB";
                u.bankName = "招商银行";
                u.bankCardCode = "6225880112345678";
                u.bindPhone = phone;
            }
            if (tradingPwd) {
                u.tradersPw = TRADING_PWD;
            }
            // The balance is applied in every case, whatever the flags.
            u.balance = balance;
            return u;
        }
    }

    /** 通过 app 自己的 ApiClient 登录 (会话 cookie 进入 app 的 cookie jar), 设置 App.userInfo; 用户不存在时先建一个 */
    protected UserInfoBean signIn(String phone) throws Exception {
        // An unknown phone gets a plain user first, with the login password PASSWORD.
        if (server().user(phone) == null) {
            newUser(phone, false, false, false, 0);
        }
        // The login sends the password the server currently holds for this user, not the constant.
        String answer = call(ApiUrls.LOGIN, "{\"mobilePhone\":\"" + phone + "\",\"password\":\"" + server().user(phone).password + "\"}");
        // A null answer means the failure callback ran; it fails the assertion below with "null"
        // in the message.
        LoginStepTwoBean bean = answer == null ? null : new Gson().fromJson(answer, LoginStepTwoBean.class);
        assertTrue("登录失败: " + answer, bean != null && bean.isSuccess());
        App.userInfo = bean.getUserInfo();
        return App.userInfo;
    }

    /** 用 app 的 ApiClient (带会话) 调一个接口, 返回应答 */
    protected String call(String url, String json) throws Exception {
        // One-element arrays carry the result out of the anonymous callback, which can only
        // capture effectively final locals.
        String[] answer = new String[1];
        boolean[] done = new boolean[1];
        ApiClient.post(RuntimeEnvironment.getApplication(), json, url, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                answer[0] = body;
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                // answer stays null, so the caller receives null on failure.
                done[0] = true;
            }
        });
        // waitFor idles the main looper between polls, so a callback posted there can still run.
        // The method returns as soon as either callback has fired.
        waitFor(() -> done[0]);
        return answer[0];
    }

    /** 等 a 打开下一个界面, 核对是哪一个 */
    protected Intent started(Activity a, Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue. The assignment inside the
        // lambda keeps it for the check and the return value.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** 在刚弹出的交易密码键盘 (不是 before) 上逐键输入 */
    protected static PopupWindow typePassword(PopupWindow before, String pwd) {
        // assertNotSame makes sure a new keyboard popped up, rather than an earlier window still
        // being the latest.
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(before, pad);
        assertTrue(pad.isShowing());
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        for (char c : pwd.toCharArray()) {
            // The digit value picks the key: '7' - '0' is 7, which maps to R.id.key_7.
            pad.getContentView().findViewById(keys[c - '0']).performClick();
        }
        return pad;
    }

    /** 加载更多的页脚文字 ("正在加载..." 表示还在等) */
    protected static String footer(XRecyclerView list) {
        // The last adapter position is the footer. findViewByPosition returns null while that
        // position is not laid out, and the method then reports "?".
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return last == null ? "?" : ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString();
    }

    /** 等第一页 first 行; 这次加载更多失败 (替身答 500), 再往回一点滚到底重新加载: 接着显示到 rows 行 */
    protected void failLoadMoreThenRetry(XRecyclerView list, String url, int first, int rows) throws Exception {
        // The adapter counts two items besides the data rows, so a first page of 10 rows shows as
        // 12.
        waitFor(() -> list.getAdapter().getItemCount() == first + 2);
        // The server clears failNext once it has answered that URL with the failure. The next wait
        // relies on this.
        server().failNext = url;
        // A scroll far past the end reaches the last item and starts the load-more request.
        list.scrollBy(0, 100000);
        // The wait ends only when the failure has been served and the footer has left its loading
        // text, so the retry starts from a settled list.
        waitFor(() -> server().failNext == null && !footer(list).startsWith("正在加载"));
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
        // With first 10 and rows 20, the method waits for 12 items, then for 22.
        waitFor(() -> list.getAdapter().getItemCount() == rows + 2);
    }

    protected void toast(String text) throws Exception {
        // Compares only the most recent toast. If the same text was already the latest toast, the
        // wait ends at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 反复执行主线程消息, 直到条件成立; 10 秒后失败 */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms sleep give the 10 seconds. Each round first idles the main looper
        // and then checks the condition, so a condition already true returns after one idle with
        // no sleep.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("等待 10 秒, 条件仍未满足");
    }
}
