package com.torsavo.boanjie.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ResponseCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 账户界面测试的共用操作: 打开界面、逐字输入、等下一个界面或提示 */
abstract class AccountTestBase extends AppTestBase {

    protected <T extends Activity> T open(Class<T> cls, String phoneNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (phoneNum != null) {
            intent.putExtra("phoneNum", phoneNum);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 像键盘一样一个字一个字地输入 */
    protected static void type(Activity a, int id, String text) {
        TextView view = a.findViewById(id);
        view.setText("");
        for (char c : text.toCharArray()) {
            view.append(String.valueOf(c));
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** 等 a 打开下一个界面, 核对是哪一个 */
    protected Intent started(Activity a, Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 用 app 的 ApiClient (带会话) 调一个接口, 返回应答 */
    protected String call(String url, String json) throws Exception {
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
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return answer[0];
    }
}
