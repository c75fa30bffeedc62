/*
 * Groups the generic click callbacks CommonDialog uses; each is passed the dialog and the clicked
 * view.
 */
package com.torsavo.boanjie.widget.dialog;

import android.view.View;

/**
 * 对话框按钮回调.
 */
public class DialogCallbacks {

    /** 单按钮 */
    public interface DialogCallback<T> {
        void onClick(T dialog, View v);
    }

    /** 双按钮: 左(取消) / 右(确定) */
    public interface ConfirmListener<T> {
        void onLeftClick(T dialog, View v);

        void onRightClick(T dialog, View v);
    }
}
