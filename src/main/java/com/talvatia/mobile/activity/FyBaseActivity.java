/*
 * Shared base for the SDK's payment screens. Creation rejects any intent whose action isn't
 * ACTION_PAY and then registers the activity with FyActivityManager, and destruction removes it
 * again by class. Subclasses get a cancel-confirmation flow that reports a cancel result to
 * FyPay.fyPayCallBack, a sender check against the FROM_ACTIVITY extra, and a network check that
 * warns with a toast.
 */
package com.talvatia.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.bean.OrderBean;
import com.talvatia.mobile.util.DialogUtils;
import com.talvatia.mobile.util.NetworkUtil;

import java.util.HashMap;

/**
 * 基础activity
 *
 */
public abstract class FyBaseActivity extends Activity {
	// 进入sdk的action
    public static final String ACTION_PAY = "com.talvatia.mobile.action_pay";
    // 接收他人跳转
    protected static final String FROM_ACTIVITY = "from_activity";
    private static HashMap<String, String> dataMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before registration, so a rejected intent throws out of onCreate and the
        // activity is never added to the manager.
        checkRequestAction();
        FyActivityManager.addActivity(FyBaseActivity.this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * 放弃支付
     */
    public void giveUpPay() {
    	// On confirm, result code "0001" and the order bundle go to the callback only when one is
    	// set, and the activity finishes either way.
    	DialogUtils.showDialog(FyBaseActivity.this, "放弃支付？", "提示", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (FyPay.fyPayCallBack != null) {
					FyPay.fyPayCallBack.onPayComplete("0001", "用户取消支付", OrderBean.getInstance().getmBundle());
				}
				finish();
				FyActivityManager.exitAppaction();
			}
		});
	}

    private void checkCallBackIsNull() {
    	if (FyPay.fyPayCallBack == null) {
    		DialogUtils.showDialogOneBtn(FyBaseActivity.this, "操作超时，请重新支付", "提示", false, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FyActivityManager.exitAppaction();
				}
    		});
    	}
    }
    
    /**
     * 检查请求的action是否合法
     */
    private void checkRequestAction() {
        String action = this.getIntent().getAction();
        // A null action also fails here, since equals is called on the constant rather than on the
        // action.
        if (ACTION_PAY.equals(action)) {

        } else {
            throw new IllegalArgumentException("illegal request");
        }
    }
    
    /**
     * 检查发起请求的类是否是本sdk内的类
     * @param from 发起请求类的类名
     */
    protected void checkReqIllegal(String from) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	String fromClass = bundle.getString(FROM_ACTIVITY);
            // The extra must match the expected class name exactly. A missing FROM_ACTIVITY entry
            // yields null and fails as well.
            if (!from.equals(fromClass)) {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static void putMap(String key, String value) {
    	dataMap.put(key, value);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// This passes the class, while addActivity was given the instance.
    	FyActivityManager.removeActivity(getClass());
    }
    
    /**
     * 检测网络连通性
     * @return 返回真说明网络连通，返回假说明网络不可用
     */
    protected final boolean checkNetwork() {
    	// NetworkUtil's -1 is treated as no connection, and any other type counts as connected.
    	if (NetworkUtil.getNetworkType(this) == -1) {
    		Toast.makeText(this, "网络不可用，请链接互联网", Toast.LENGTH_SHORT).show();
    		return false;
    	} 
    	return true;
    }
    
}
