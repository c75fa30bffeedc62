/*
 * Lets a signed-in user change the login password using two password fields, each with a checkbox
 * that shows or masks its text, and a submit button that is enabled only while both fields hold
 * non-blank text. initViews wires all of this up. A click runs submitNewPassword, which checks the
 * new password's length and posts the old and new values as JSON to ApiUrls.MODIFY_LOGIN_PWD. If
 * the reply parsed as ModifyLoginPwdBean reports success, it shows a toast and closes the screen.
 * The header shows the bound mobile number from the shared App.userInfo when one is present.
 */
package com.torsavo.boanjie.account;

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
import com.torsavo.boanjie.model.ModifyLoginPwdBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**************************
 * Description: 修改登录密码
 **************************
 */

public class ModifyLoginPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because the visibility toggle, both text watchers and submitNewPassword read
     * it after initViews returns.
     */
    private DeleteEditText oldPwdInput;

    private DeleteEditText newPwdInput;

    private Button submitButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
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
        setTitleText(R.string.modify_login_pwd);
        TextView accountView = (TextView) findViewById(R.id.tv_account);
        // If there is no user record or it has no phone number, the view keeps whatever text the
        // layout gives it.
        if (App.userInfo != null && !TextUtils.isEmpty(App.userInfo.getMobilePhone())) {
            accountView.setText(String.format("绑定的手机号 %s", StringUtils.maskString(App.userInfo.getMobilePhone(), 3, 4)));
        }
        oldPwdInput = (DeleteEditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (DeleteEditText) findViewById(R.id.et_new_pwd);
        CheckBox oldCheckBox = (CheckBox) findViewById(R.id.cb_visible_old);
        oldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor after the last character once the transformation is swapped;
                // for an empty field that position is 0.
                oldPwdInput.setSelection(TextUtils.isEmpty(oldPwdInput.getText()) ? 0 : oldPwdInput.length());
            }
        });
        // The listener is attached first, so if the layout starts the box checked this call fires
        // it and masks the field. If the box is already unchecked, CompoundButton raises no
        // callback and the field keeps its layout-defined transformation.
        oldCheckBox.setChecked(false);
        CheckBox newCheckBox = (CheckBox) findViewById(R.id.cb_visible_new);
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
        submitButton = (Button) findViewById(R.id.bt_login);
        submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        submitButton.setOnClickListener(this);
        // Must come after setOnClickListener, because registering a click listener makes the view
        // clickable again.
        submitButton.setClickable(false);
        // Each field gets its own watcher that checks its own text and the other field's text, so
        // the button state follows edits to either one.
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The checks use trimmed text, so a field holding only spaces counts as empty. For
                // example, old "abc" with new "  " leaves the button unclickable.
                if (s.toString().trim().length() > 0 && newPwdInput.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    submitButton.setClickable(false);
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
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    submitButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click lands here, because submitButton is the only view registered with this
        // listener.
        submitNewPassword();
    }

    private void submitNewPassword() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        // Only the new password is length-checked, after trimming. "abc12" (5 characters) shows
        // the rule toast and sends nothing, while "abc123" passes.
        if (newPwd.length() < 6) {
            ToastUtils.show("密码由6位以上数字,字母组合");
            return;
        }
        JSONObject params = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with
        // whatever fields were set.
        try {
            params.put("oldPwd", oldPwd);
            params.put("newPwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(R.string.progress_in_modify_login_pwd);
        ApiClient.post(this, params.toString(), ApiUrls.MODIFY_LOGIN_PWD, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                // Progress is hidden before any parsing, so the dialog closes on every success
                // path, including an empty body.
                hideProgress();
                if (!TextUtils.isEmpty(jsonStr)) {
                    ModifyLoginPwdBean bean = new Gson().fromJson(jsonStr, ModifyLoginPwdBean.class);
                    if (bean != null) {
                        // The change counts as done only when isSuccess is true and the status
                        // code equals "00"; only then does the screen finish.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.showRes(R.string.modify_login_pwd_success);
                            finish();
                        } else {
                            // Any other parsed reply shows the server's message and leaves both
                            // fields as they are for another try.
                            ToastUtils.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure only closes the progress dialog; no message is shown and the
                // screen stays open.
                hideProgress();
            }
        });
    }
}
