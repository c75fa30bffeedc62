/*
 * Fragment that shows a blocking loading dialog with a spinning image and a message, and hides it
 * again. The context is stored in onAttach, and showDialog uses it to build the dialog the first
 * time it is needed. dismissDialog closes the dialog and drops it, so the next showDialog builds a
 * new one with the new text.
 */
package com.torsavo.boanjie.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavo.boanjie.R;

public class LoadingFragment extends Fragment {
    public Context context;
    private Dialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // createDialog inflates its layout with this context, so showDialog only works after the
        // fragment is attached.
        this.context = context;
    }

    public void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

    public void showDialog(String waitText) {
        // An existing dialog is shown again as it is, so a different waitText passed while a
        // dialog is held does not change the message.
        if (this.dialog == null) {
            this.dialog = createDialog(this.context, waitText);
        }

        this.dialog.show();
    }

    private static Dialog createDialog(Context context, String waitText) {
        View v = LayoutInflater.from(context).inflate(R.layout.widget_wait_dialog, null);
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
        ImageView loadingImage = (ImageView)v.findViewById(R.id.img);
        TextView tipTextView = (TextView)v.findViewById(R.id.tipTextView);
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_loading);
        loadingImage.startAnimation(loadingAnimation);
        tipTextView.setText(waitText);
        Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        // The dialog cannot be cancelled with back or an outside tap, so only dismissDialog closes
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
