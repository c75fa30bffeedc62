/*
 * First login step: the user types a phone number, which is split into groups with spaces while
 * typing, and the next button is enabled once the field has any text. On click the spaces are
 * removed and the number is checked with IdValidator, then posted to the mobile-existence
 * endpoint. A successful reply opens LoginStepTwoActivity when the number exists and
 * RegisterActivity when it doesn't. The number goes along as the phoneNum extra, and this screen
 * is finished.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.CheckMobileIsExit;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.IdValidator;
import com.torsavo.boanjie.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStepOneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private EditText phoneEdit;
    private Button nextButton;
    private String phoneNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_login;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        // Sets the global login-flow flag; LoginStepTwoActivity sets it as well.
        App.inLoginFlow = true;
        setTitleText(R.string.login_or_register);
        phoneEdit = (EditText) findViewById(R.id.et_login_tel_num);
        nextButton = (Button) findViewById(R.id.bt_next_step);
        phoneEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        nextButton.setClickable(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Insert a space after the 3rd and 7th digit while typing (3-4-4 grouping)
        if (count == 1) {
            int length = s.toString().length();
            // The length includes spaces already inserted. After "138" it is 3 and becomes "138 ";
            // after "138 1234" it is 8 and becomes "138 1234 ". The count == 1 check limits this
            // to single-character inserts, so deletions and pastes are left alone. The setText
            // call re-enters this method with count equal to the whole new length, so it doesn't
            // recurse.
            if (length == 3 || length == 8) {
                phoneEdit.setText(s + " ");
                // Moves the cursor to the end so typing continues after the inserted space.
                phoneEdit.setSelection(phoneEdit.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character, even a lone space, enables the button; validation waits until the click.
        if (s.toString().length() > 0) {
            nextButton.setBackgroundResource(R.drawable.bt_clickable_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        submitPhoneNumber();
    }

    private void submitPhoneNumber() {
        String phone = phoneEdit.getText().toString().trim();
        // Reset first so a number from an earlier attempt can't carry over. An empty field skips
        // validation and posts an empty mobilePhone.
        this.phoneNum = "";
        if (!TextUtils.isEmpty(phone)) {
            // e.g. "138 1234 5678" becomes "13812345678" before validation.
            phoneNum = phone.replaceAll(" ", "");
            if (!IdValidator.isValidPhone(phoneNum)) {
                ToastUtils.showRes(R.string.phone_num_error_please_again);
                return;
            }
        }

        JSONObject params = new JSONObject();
        try {
            params.put("mobilePhone", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(R.string.progress_in_loading);
        ApiClient.post(this, params.toString(), ApiUrls.CHECK_MOBILE_EXIST, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (response != null) {
                    Gson jsonParser = new Gson();
                    CheckMobileIsExit checkMobileIsExit = jsonParser.fromJson(response, CheckMobileIsExit.class);
                    if (checkMobileIsExit != null) {
                        if (checkMobileIsExit.isSuccess() && checkMobileIsExit.getResponseStatus().getCode().equals("00")) {
                            Intent intent;
                            // isIsExist picks the next screen: a known number goes to password
                            // login, an unknown one to registration.
                            if (checkMobileIsExit.isIsExist()) {
                                intent = new Intent(LoginStepOneActivity.this, LoginStepTwoActivity.class);
                            } else {
                                intent = new Intent(LoginStepOneActivity.this, RegisterActivity.class);
                            }
                            // The extra is added only for a non-empty number, so the next screen
                            // reads null otherwise.
                            if (!TextUtils.isEmpty(phoneNum)) {
                                intent.putExtra("phoneNum", phoneNum);
                            }
                            startActivity(intent);
                            // Finishing removes this step from the back stack, so back doesn't
                            // return here.
                            finish();
                        } else {
                            ToastUtils.show(checkMobileIsExit.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                hideProgress();
            }
        });
    }
}
