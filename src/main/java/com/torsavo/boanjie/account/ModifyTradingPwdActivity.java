/*
 * Lets the user change a six-character trading password by entering the old one and the new one,
 * each with a show/hide checkbox, and offers a link to identity verification for a forgotten
 * password. The confirm button is enabled only while both fields hold non-blank text. Pressing it
 * runs submitTradingPwd, which requires both values to be exactly 6 characters and posts them to
 * ApiUrls.MODIFY_TRADING_PWD. A successful change chains into refreshUserInfo, which reloads the
 * user record into the shared App.userInfo. It then either moves on to WithdrawActivity when
 * App.entryType is 2, or shows a toast and closes.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.ModifyTradingPwdBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**************************
 * Description: 修改交易密码
 **************************
 */

public class ModifyTradingPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Takes the current trading password from the view et_set_pwd, while newPwdInput takes the
     * replacement from et_set_pwd_again.
     */
    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;
    /**
     * Kept as a field so both text watchers can switch its clickable state and background
     * together.
     */
    private Button sureButton;
    private TextView forgetPwdView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_trading_pwd;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.modify_transaction_pwd);
        TextView topTip = (TextView) findViewById(R.id.tv_topTip);
        topTip.setText(String.format("正在为%s修改交易密码", StringUtils.maskString(App.userInfo.getMobilePhone(), 3, 4)));
        oldPwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd);
        newPwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd_again);
        sureButton = (Button) findViewById(R.id.bt_sure);
        sureButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        sureButton.setOnClickListener(this);
        // Must follow setOnClickListener, which would otherwise leave the button clickable before
        // any text is typed.
        sureButton.setClickable(false);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetPwdView.setOnClickListener(this);
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule from either side. Trimmed text in both fields
                // must be non-empty, so typing into one field alone never enables the button.
                if (s.toString().trim().length() > 0 && newPwdInput.getText().toString().trim().length() > 0) {
                    sureButton.setClickable(true);
                    sureButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    sureButton.setClickable(false);
                    sureButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && oldPwdInput.getText().toString().trim().length() > 0) {
                    sureButton.setClickable(true);
                    sureButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    sureButton.setClickable(false);
                    sureButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });
        CheckBox oldCheckBox = (CheckBox) findViewById(R.id.cb_visible_set);
        oldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor after the last character (0 when empty) after the masking
                // changes.
                oldPwdInput.setSelection(TextUtils.isEmpty(oldPwdInput.getText()) ? 0 : oldPwdInput.length());
            }
        });
        // Because the listener is already attached, a box that the layout starts checked is
        // switched off here and its field is masked. A box that is already unchecked triggers no
        // callback.
        oldCheckBox.setChecked(false);
        CheckBox newCheckBox = (CheckBox) findViewById(R.id.cb_visible_confirm);
        newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdInput.setSelection(TextUtils.isEmpty(newPwdInput.getText()) ? 0 : newPwdInput.length());
            }
        });
        newCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Only the forget-password link and the confirm button use this listener, so any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, VerifySelfActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so returning from
                // verification does not land on it again.
                finish();
                break;
            case R.id.bt_sure:
                submitTradingPwd();
                break;
        }
    }

    private void submitTradingPwd() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        // Both values must be exactly 6 characters after trimming. "12345" or "1234567" in either
        // field shows the rule toast and stops before any request.
        if (oldPwd.length() != 6 || newPwd.length() != 6) {
            ToastUtils.showRes(R.string.set_trading_pwd_rule);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("oldTradersPw", oldPwd);
            params.put("newTradersPw", newPwd);
            // The server gets the new value twice, once as newTradersPw and once as
            // secondNewTradersPw, because this screen has only one field for the new password.
            params.put("secondNewTradersPw", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog stays up until one of the callbacks hides it.
        showProgress("设置中...");
        ApiClient.post(this, params.toString(), ApiUrls.MODIFY_TRADING_PWD, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                hideProgress();
                if (!TextUtils.isEmpty(jsonStr)) {
                    ModifyTradingPwdBean trading = new Gson().fromJson(jsonStr, ModifyTradingPwdBean.class);
                    if (trading != null) {
                        // A successful change does not finish the screen directly. It hands over
                        // to refreshUserInfo so that App.userInfo reflects the new trading
                        // password before leaving.
                        if (trading.isSuccess() && trading.getResponseStatus().getCode().equals("00")) {
                            refreshUserInfo();
                        } else {
                            // The server's message is shown and the entered values stay in place.
                            ToastUtils.show(trading.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request only hides the dialog, with no message and no retry.
                hideProgress();
            }
        });
    }

    /**
     * 设置完交易密码刷新用户数据
     */
    private void refreshUserInfo() {
        // The change response has already hidden its dialog, so this opens a new one for the
        // second request.
        showProgress("数据刷新中...");
        // Sends an empty JSON object as the body, since the user-info call carries no parameters
        // here.
        ApiClient.post(this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                hideProgress();
                if (!TextUtils.isEmpty(jsonStr)) {
                    UserBean bean = new Gson().fromJson(jsonStr, UserBean.class);
                    // The refresh counts only if the parsed bean is non-null, isSuccess is true
                    // and the code equals "00". Otherwise nothing happens beyond hiding the
                    // dialog, and the screen stays open.
                    if (bean != null && bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                        // Replaces the shared record that other screens read, such as the phone
                        // number shown in this screen's header.
                        App.userInfo = bean.getUserInfo();
                        // When App.entryType is 2 the user goes on to WithdrawActivity; any other
                        // value gets the success toast. Both branches finish this screen.
                        if (App.entryType == 2) {
                            Intent intent = new Intent(ModifyTradingPwdActivity.this, WithdrawActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showRes(R.string.trading_pwd_set_success);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The password change has already been accepted at this point, so a failed refresh
                // only closes the dialog. App.userInfo keeps its previous value and the screen
                // stays open.
                hideProgress();
            }
        });
    }
}
