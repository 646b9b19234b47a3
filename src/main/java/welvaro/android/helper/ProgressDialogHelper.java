package welvaro.android.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import butterknife.ButterKnife;

/**
 * Process-wide singleton. One ProgressDialog is built on a show and reused by later shows from the
 * same activity until it is hidden; a show from another activity builds a new one for it.
 */
public class ProgressDialogHelper {
    private ProgressDialog progressDialog;

    private ProgressDialogHelper() {}

    static class Holder {
        /**
         * The nested holder class defers creation until getInstance first runs.
         */
        private static ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
    }

    public static ProgressDialogHelper getInstance() {
        return Holder.progressDialogHelper;
    }

    /**
     * context is cast to Activity, so any other Context type throws ClassCastException.
     */
    public void showProgressDialog(Context context, String message) {
        ButterKnife.bind(this, (Activity)context);
        if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setOwnerActivity((Activity) context);
            progressDialog.setCancelable(false); //設定進度條是否可以按退回鍵取消
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProcessDialog() {
        if (progressDialog != null) {
            // The dialog is dismissed and dropped, so neither it nor its activity is kept.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setMessage(String message) {
        if (progressDialog != null && message != null) {
            progressDialog.setMessage(message);
        }
    }
}
