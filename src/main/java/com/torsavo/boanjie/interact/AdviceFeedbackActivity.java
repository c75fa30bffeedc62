/*
 * Collects a free-text suggestion from the user and posts it as JSON to the feedback endpoint.
 * initViews sets up the counting text box and points the commit button at this activity, whose
 * onClick calls submitFeedback. submitFeedback refuses blank input and shows a progress indicator.
 * It then sends the signed-in user's phone number, the text and a fixed type value, and reports
 * the server's outcome in a toast. Both the error and the response callbacks hide the progress
 * indicator.
 */
package com.torsavo.boanjie.interact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.Logger;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.AdviceFeedbackBean;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.widget.FJEditTextCount;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class AdviceFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counting text box assigned in initViews; submitFeedback reads its text, so initViews must
     * have run before any click.
     */
    private FJEditTextCount feedbackEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advice_feedback;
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
        setTitleText(R.string.advice_feedback);
        feedbackEditText = (FJEditTextCount) findViewById(R.id.et_count);
        feedbackEditText.setEtHint(getString(R.string.please_fill_your_question_or_suggestion)).setLength(180).setEtMinHeight(100).setType("Percentage").show();
        // The commit button is the only view given this listener, so every onClick here means a
        // submit.
        Button button = (Button) findViewById(R.id.bt_commit);
        button.setOnClickListener(this);
    }

    private void submitFeedback() {
        // Text made only of spaces is refused by this trimmed check, but the untrimmed text is
        // what gets sent below.
        if (feedbackEditText.getText().trim().length() < 1) {
            ToastUtils.showRes(R.string.please_input_your_good_advice);
            return;
        }

        showProgress(R.string.progress_in_commit);

        JSONObject body = new JSONObject();
        try {
            // App.userInfo is read directly, so the user info must already be loaded when feedback
            // is submitted.
            body.put("mobilePhone", App.userInfo.getMobilePhone());
            body.put("content", feedbackEditText.getText());
            body.put("feedBackType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .url(ApiUrls.FEEDBACK_URL)
                .content(body.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the error is only logged and the user sees no
                        // toast, but the progress indicator is still cleared.
                        Logger.logError(e.toString());
                        hideProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgress();
                        // An empty body, or a null parse result, ends with no toast; otherwise
                        // either the server's failure message or the success string is shown.
                        if (!TextUtils.isEmpty(response)) {
                            AdviceFeedbackBean bean = new Gson().fromJson(response, AdviceFeedbackBean.class);
                            if (bean != null) {
                                if (!bean.isSuccess()) {
                                    ToastUtils.show(bean.getResponseStatus().getMessage());
                                } else {
                                    ToastUtils.showRes(R.string.commit_success);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        submitFeedback();
    }
}
