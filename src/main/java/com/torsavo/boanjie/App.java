/*
 * Application entry point that stores itself for getInstance() and then sets up the context
 * holder, the shared OkHttp client, crash reporting, the X5 web environment, a debuggability check
 * and push. Static fields hold app-wide state such as user info and the source of the verification
 * flow. getResources() is overridden so that a non-default system font scale is replaced by a
 * default configuration.
 */
package com.torsavo.boanjie;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torsavo.boanjie.model.ExtraInfo;
import com.torsavo.boanjie.model.UserInfoBean;
import com.torsavo.boanjie.util.AppContextHolder;
import com.torsavo.boanjie.util.AppDebugUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 应用程序入口.<br/>
 */
public class App extends Application {

    private static App instance;
    public static UserInfoBean userInfo;
    public static ExtraInfo extraInfo = new ExtraInfo();
    public static int currentMode = 1;
    public static boolean debugMode = false;
    /** 进入认证、绑卡、交易密码流程的来源: 1 注册, 2 提现, 3 充值, 4 投资, 5-7 安全设置 */
    public static int entryType;
    public static boolean inLoginFlow;
    public static int rechargeFrom;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of initialization, so getInstance() is non-null for code that
        // runs after this point.
        instance = this;
        // 初始化上下文
        AppContextHolder.init(this);
        // 初始化网络请求相关
        initHttpClient();
        initCrashReport();
        // Both callbacks are empty, so the result of X5 initialization is not acted on here.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        AppDebugUtils.checkDebuggable(this);
        JPushInterface.setDebugMode(false);    // 关闭调试日志
        JPushInterface.init(this);
    }

    private void initCrashReport() {
        String packageName = getPackageName();
        // The name is null if /proc cannot be read, and in that case the upload flag below is
        // still true.
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // 仅在主进程上报
        strategy.setUploadProcess((processName == null) || processName.equals(packageName));
        // The flag allows uploads when the process name equals the package name; a process named
        // like "<package>:remote" does not match and does not upload.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * 初始化网络请求工具
     */
    private void initHttpClient() {
        // Cookie持久化
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // 创建Client
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG")) // 使用拦截器打印Log
                .cookieJar(cookieJar)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // 初始化Client
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Any Throwable gives null, and the reader is
     * closed in finally on every path.
     */
    private static String readProcessName(int pID) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pID + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName))
                processName = processName.trim();
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 字体缩放不为默认值时恢复默认配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {// 非默认值
            // Called for its side effect, which resets the configuration before the superclass
            // sees the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {// 非默认值
            Configuration newConfig = new Configuration();
            // The new Configuration carries defaults for every field, not only fontScale, and it
            // is applied to the shared Resources object.
            newConfig.setToDefaults();// 设置默认
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    public static App getInstance() {
        return instance;
    }
}
