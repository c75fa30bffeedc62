package com.torsavo.boanjie.network;

import android.os.Looper;

import com.google.gson.Gson;
import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.model.UserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiClientTest extends AppTestBase {

    /** 登录后的会话 cookie 在下一次请求和应用重启(重新初始化网络请求)后都会带上, 回调在主线程 */
    @Test
    public void sessionCookieIsSentAfterARestartAndAnswersArriveOnTheMainThread() throws Exception {
        String phone = newPhone();
        signIn(phone);
        RuntimeEnvironment.getApplication().onCreate();
        final String[] answer = new String[1];
        final boolean[] onMainThread = new boolean[1];
        ApiClient.post(RuntimeEnvironment.getApplication(), "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                answer[0] = responseBody;
            }

            @Override
            public void onFailure(Exception e) {
                answer[0] = e.toString();
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(onMainThread[0]);
        UserBean bean = new Gson().fromJson(answer[0], UserBean.class);
        assertEquals("00", bean.getResponseStatus().getCode());
        assertEquals(phone, bean.getUserInfo().getMobilePhone());
    }

    /** 应答不是平台的 JSON (这里是一个网页) 时按失败回调 */
    @Test
    public void anAnswerThatIsNotJsonEndsInFailure() throws Exception {
        final Exception[] failure = new Exception[1];
        ApiClient.post(RuntimeEnvironment.getApplication(), "{}", ApiUrls.ABOUT_US, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
            }

            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
            }
        });
        waitFor(() -> failure[0] != null);
    }
}
