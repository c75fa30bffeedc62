/*
 * Collects a name, a bank, a card number and the phone number the bank holds, asks the server to
 * send an SMS code for that card, then sends the code back to bind the card. Four filled flags,
 * kept current by TextWatchers, decide whether the bind button responds; asking for a code also
 * needs a bank picked in ChooseBankActivity. A good bind starts a chain: refreshUserInfo replaces
 * App.userInfo, then fetchBankCardInfo stores the card in App.extraInfo and uses App.entryType to
 * pick the next screen. A 60-second CountDownTimer locks the get-code link after each request and
 * is cancelled in onDestroy.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.BankCardBean;
import com.torsavo.boanjie.model.BindBankCardInfoBean;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {

    private DeleteEditText nameEdit;
    private TextView bankNameView;
    private DeleteEditText cardNumEdit;
    private DeleteEditText phoneEdit;
    private EditText confirmCodeEdit;
    private TextView getCodeView;
    private Button bindButton;

    /**
     * Each flag is true when its field holds non-blank text; updateBindButton makes binding
     * clickable only when all four are true. The bank choice is tracked apart from these flags,
     * through bankName.
     */
    private boolean nameFilled, phoneFilled, cardFilled, codeFilled;

    /**
     * Passed to startActivityForResult in chooseBank and matched again in onActivityResult.
     */
    public static int CHOOSE_BANK_REQUEST_CODE = 200;

    private CountDownTimer countDownTimer;

    /**
     * Both come from ChooseBankActivity's result extras and stay empty until a bank is picked;
     * sendConfirmCode asks for no code while bankName is empty.
     */
    private String bankName = "";
    private String bankCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_card;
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
        setTitleText(R.string.bind_bank_card);
        nameEdit = (DeleteEditText) findViewById(R.id.et_bind_name);
        // The name watcher is attached further down, so this setText fires no watcher; nameFilled
        // is set by hand to match the pre-filled text.
        if (App.userInfo != null && (!TextUtils.isEmpty(App.userInfo.getRealName()))) {
            nameEdit.setText(App.userInfo.getRealName());
            nameFilled = true;
            nameEdit.setSelection(TextUtils.isEmpty(App.userInfo.getRealName()) ? 0 : App.userInfo.getRealName().length());
        }
        bankNameView = (TextView) findViewById(R.id.tv_bind_bank_name);
        bankNameView.setText(R.string.please_choose_bank);
        cardNumEdit = (DeleteEditText) findViewById(R.id.et_bank_card_num);
        phoneEdit = (DeleteEditText) findViewById(R.id.et_tel_num);
        confirmCodeEdit = (EditText) findViewById(R.id.et_comfirm_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_comfirm_code);
        getCodeView.setOnClickListener(this);
        //选择银行
        RelativeLayout chooseBankView = (RelativeLayout) findViewById(R.id.rl_choose_bank);
        chooseBankView.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.bt_bind);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // to keep the button off until updateBindButton turns it on.
        bindButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        bindButton.setOnClickListener(this);
        bindButton.setClickable(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                nameFilled = editable.toString().trim().length() > 0;
                updateBindButton();
            }
        });
        cardNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                cardFilled = editable.toString().trim().length() > 0;
                updateBindButton();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are added only when one character was just typed. For example, typing the
                // third digit gives length 3 and "138" becomes "138 ", and the digit that makes
                // "138 1234" (length 8) turns it into "138 1234 ".
                if (count == 1) {
                    int length = s.toString().length();
                    if (length == 3 || length == 8) {
                        // setText replaces the whole text, so the nested onTextChanged sees count
                        // equal to the new length, such as 4, not 1, and adds no second space; the
                        // cursor is then moved to the end.
                        phoneEdit.setText(s + " ");
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneFilled = s.toString().trim().length() > 0;
                updateBindButton();
            }
        });
        confirmCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeFilled = editable.toString().trim().length() > 0;
                updateBindButton();
            }
        });
        // Runs 60000 ms and ticks every 1000 ms; sendConfirmCode starts it after each code
        // request.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 59999 ms left reads as (59秒); the link
                // stays unclickable while ticking.
                getCodeView.setText("(" + millisUntilFinished / 1000 + "秒)");
                getCodeView.setClickable(false);
            }

            @Override
            public void onFinish() {
                getCodeView.setText("重新获取");
                getCodeView.setClickable(true);
                // Resets the colour that sendConfirmCode greyed when the countdown began.
                getCodeView.setTextColor(Color.parseColor("#333333"));
            }
        };
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would keep writing to getCodeView after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_get_comfirm_code) {
            //发送验证码
            sendConfirmCode();
        } else if (id == R.id.bt_bind) {
            //绑定银行卡
            bindBankCard();
        } else if (id == R.id.rl_choose_bank) {
            //选择银行
            chooseBank();
        }
    }

    private void sendConfirmCode() {
        // The timer starts as soon as the request is sent, without waiting for the reply, so the
        // link is locked for 60 seconds even if the request fails.
        if (nameFilled && phoneFilled && cardFilled && (!TextUtils.isEmpty(bankName))) {
            requestConfirmCode();
            countDownTimer.start();
            getCodeView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            // Only the first missing item is toasted, checked in the order name, bank, card
            // number, phone.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                ToastUtils.show("请填写姓名");
            } else if (TextUtils.isEmpty(bankCode)) {
                ToastUtils.show("请选择银行");
            } else if (TextUtils.isEmpty(cardNumEdit.getText().toString().trim())) {
                ToastUtils.show("请填写银行卡号");
            } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtils.show("请填写银行预留的手机号");
            }
        }
    }

    private void bindBankCard() {
        // Only the code is checked here; the bind button stays unclickable until all four fields
        // are filled, and the card details were sent earlier with the code request.
        String smsCode = confirmCodeEdit.getText().toString().trim();
        // The spaces added by the phone watcher are removed, so "138 1234 5678" is sent as
        // "13812345678".
        String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.show("请填写验证码");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("verifyCode", smsCode);
            jsonObject.put("bindPhone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(R.string.progress_in_bankcard_bind);
        // isSuccess with status code "00" moves on to refreshUserInfo; any other status shows the
        // server message in the failure dialog, and a network failure only hides the progress.
        ApiClient.post(this, jsonObject.toString(), ApiUrls.BIND_BANK_CARD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    BankCardBean bankCardBean = new Gson().fromJson(response, BankCardBean.class);
                    if (bankCardBean != null) {
                        if (bankCardBean.isSuccess() && bankCardBean.getResponseStatus().getCode().equals("00")) {
                            refreshUserInfo();
                        } else {
                            showBindResult(2, bankCardBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * resultCode 1 gives the success title and tip, and its OK button opens
     * ModifyTradingPwdActivity when a trading password is already set and then finishes; any other
     * code shows the given message and OK only closes the dialog.
     */
    private void showBindResult(int resultCode, String message) {
        String title = resultCode == 1 ? getString(R.string.bind_ok) : getString(R.string.bind_failed);
        String content = resultCode == 1 ? getString(R.string.bind_card_success_tip) : message;
        new CommonDialog.DialogBuilder(this).cancelable(true).title(title).titleTextSize(18)
                .titleTextColor(R.color.black).content(content).contentTextColor(R.color.black).singleButton(true)
                .singleButtonText(getString(R.string.ok)).singleButtonTextColor(R.color.blue)
                .buttonTextSize(18)
                .singleListener(new DialogCallbacks.DialogCallback<CommonDialog>() {
                    @Override
                    public void onClick(CommonDialog commonDialog, View view) {
                        if (resultCode == 1) {
                            if (App.userInfo.isIsTradersPwBinded()) {
                                startActivity(new Intent(BindBankCardActivity.this, ModifyTradingPwdActivity.class));
                            }
                            finish();
                        }
                        commonDialog.dismiss();
                    }
                }).build().show();
    }

    private void chooseBank() {
        startActivityForResult(new Intent(this, ChooseBankActivity.class), CHOOSE_BANK_REQUEST_CODE);
    }

    private void updateBindButton() {
        // Clickability and background change together, so the look of the button always matches
        // whether it responds.
        if (nameFilled && phoneFilled && cardFilled && codeFilled) {
            bindButton.setClickable(true);
            bindButton.setBackgroundResource(R.drawable.bt_clickable_bg);
        } else {
            bindButton.setClickable(false);
            bindButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_BANK_REQUEST_CODE && resultCode == RESULT_OK) {
            // ChooseBankActivity is expected to return the extras "bankName" and "bankCode"; both
            // replace the previous choice.
            bankName = data.getStringExtra("bankName");
            bankCode = data.getStringExtra("bankCode");
            if (!TextUtils.isEmpty(bankName)) {
                bankNameView.setText(bankName);
                bankNameView.setTextColor(Color.parseColor("#333333"));
            } else {
                bankNameView.setText(R.string.please_choose_bank);
                // An empty bank name restores the prompt and its light colour, and sendConfirmCode
                // will refuse again until a bank is picked.
                bankNameView.setTextColor(Color.parseColor("#DEDEDE"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 请求发送绑卡验证码
    private void requestConfirmCode() {
        String name = nameEdit.getText().toString().trim();
        String cardNum = cardNumEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("realName", name);
            jsonObject.put("bankCode", bankCode);
            jsonObject.put("bankName", bankName);
            jsonObject.put("cardCode", cardNum);
            jsonObject.put("bindPhone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.post(this, jsonObject.toString(), ApiUrls.SEND_BIND_CARD_CODE, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    SendConfirmCodeBean sendConfirmCodeBean = new Gson().fromJson(response, SendConfirmCodeBean.class);
                    if (sendConfirmCodeBean != null) {
                        if (sendConfirmCodeBean.isSuccess() && sendConfirmCodeBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtils.showRes(R.string.send_confirm_code_tip);
                        } else {
                            ToastUtils.show(sendConfirmCodeBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    private void refreshUserInfo() {
        showProgress("数据刷新中...");
        // An empty JSON body is posted; the reply carries the current user's info.
        ApiClient.post(this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                    if (userBean != null && userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                        // The server's user object replaces the shared one, then its bank name and
                        // card code are set from this screen, which AccountInfoActivity later
                        // shows in its bank row.
                        App.userInfo = userBean.getUserInfo();
                        App.userInfo.setBankName(bankName);
                        App.userInfo.setBankCardCode(cardNumEdit.getText().toString().trim());
                        // The progress shown by refreshUserInfo was just hidden; fetchBankCardInfo
                        // runs without showing a new one.
                        fetchBankCardInfo();
                    }
                }
            }
        });
    }

    private void fetchBankCardInfo() {
        ApiClient.post(BindBankCardActivity.this, "{}", ApiUrls.BANK_CARD_INFO, new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    BindBankCardInfoBean bindBankCardInfoBean = new Gson().fromJson(response, BindBankCardInfoBean.class);
                    if (bindBankCardInfoBean != null) {
                        if (bindBankCardInfoBean.getResponseStatus().getCode().equals("00") && bindBankCardInfoBean.isSuccess()) {
                            // The card data is saved in App.extraInfo for screens opened from
                            // here.
                            App.extraInfo.setSelectBankCardAndBankVoBean(bindBankCardInfoBean.getSelectBankCardAndBankVo());
                            // The next screen depends on App.entryType. For 2, 3 and 4, a user
                            // without a trading password goes to SetTradingPwdActivity; otherwise
                            // 2 opens WithdrawActivity, 3 opens RechargeActivity and 4 toasts and
                            // finishes.
                            if (App.entryType == 2) {
                                if (!App.userInfo.isIsTradersPwBinded()) {
                                    startActivity(new Intent(BindBankCardActivity.this, SetTradingPwdActivity.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(BindBankCardActivity.this, WithdrawActivity.class));
                                    finish();
                                }
                            } else if (App.entryType == 3) {
                                if (!App.userInfo.isIsTradersPwBinded()) {
                                    startActivity(new Intent(BindBankCardActivity.this, SetTradingPwdActivity.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(BindBankCardActivity.this, RechargeActivity.class));
                                    finish();
                                }
                            } else if (App.entryType == 4) {
                                if (!App.userInfo.isIsTradersPwBinded()) {
                                    startActivity(new Intent(BindBankCardActivity.this, SetTradingPwdActivity.class));
                                    finish();
                                } else {
                                    ToastUtils.showRes(R.string.bind_bank_card_success);
                                    finish();
                                }
                            } else if (App.entryType == 1) {
                                // For 1 the trading password screen always opens, whatever the
                                // flag says.
                                startActivity(new Intent(BindBankCardActivity.this, SetTradingPwdActivity.class));
                                finish();
                            } else if (App.entryType == 6) {
                                // 6 is the value AccountInfoActivity stores for its bank row;
                                // finishing returns there, and its onResume shows the new card.
                                // Any value not listed here leaves this screen open.
                                ToastUtils.show("绑卡成功");
                                finish();
                            }
                        } else {
                            ToastUtils.show(bindBankCardInfoBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

}
