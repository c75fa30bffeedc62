package com.torsavo.boanjie.model;

/**
 * 意见反馈
 */
public class AdviceFeedbackBean extends BaseBean {
}
