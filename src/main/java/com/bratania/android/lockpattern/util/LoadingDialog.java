package com.bratania.android.lockpattern.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlator.piplockscreen.R;

/**
 * An {@link AsyncTask} that shows a progress dialog while it runs. The dialog
 * only appears when the task takes longer than a short delay, so quick tasks
 * do not flash it. Subclasses that override {@link #onPostExecute(Object)} or
 * {@link #onCancelled()} must call the super method.
 */
public abstract class LoadingDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String CLASSNAME = LoadingDialog.class.getName();

    /**
     * Delay before the dialog is shown, in milliseconds.
     */
    private static final long DELAY_TIME_TO_SHOW_DIALOG = 500;

    private final ProgressDialog mDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mFinished;

    private final Runnable mShowDialog = new Runnable() {
        @Override
        public void run() {
            if (mFinished)
                return;
            try {
                mDialog.show();
            } catch (RuntimeException e) {
                // the window went away meanwhile
                Log.e(CLASSNAME, "Cannot show the dialog: " + e);
            }
        }
    };

    public LoadingDialog(Context context, boolean cancelable) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.alp_42447968_msg_loading));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(cancelable);
        if (cancelable) {
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }
    }

    @Override
    protected void onPreExecute() {
        mHandler.postDelayed(mShowDialog, DELAY_TIME_TO_SHOW_DIALOG);
    }

    @Override
    protected void onPostExecute(Result result) {
        finishDialog();
    }

    @Override
    protected void onCancelled() {
        finishDialog();
    }

    private void finishDialog() {
        mFinished = true;
        mHandler.removeCallbacks(mShowDialog);
        try {
            if (mDialog.isShowing())
                mDialog.dismiss();
        } catch (RuntimeException e) {
            Log.e(CLASSNAME, "Cannot dismiss the dialog: " + e);
        }
    }
}
