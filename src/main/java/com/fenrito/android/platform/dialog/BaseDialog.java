/*
 * Base dialog using the library's BaseDialog style that stays open on outside touches and swallows
 * window-manager RuntimeExceptions in show and dismiss. It also gives subclasses one shared click
 * listener. A view whose tag holds an OnDialogButtonClickListener has that callback run through
 * mListener, and the dialog then dismisses unless clickWithDismiss is false. A back press runs the
 * normal Dialog back handling first and then notifies any OnDialogCancleListener.
 */
package com.fenrito.android.platform.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrito.android.platform.R;

public class BaseDialog extends Dialog {
    protected Context context;
    protected LayoutInflater inflater;
    protected OnDialogClickListener mListener;
    protected TextView titleView;
    public boolean clickWithDismiss = true;//点击后是否关闭

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // One listener instance serves every button. Subclasses attach it to a view and put that
        // button's action in the view's tag.
        mListener = new OnDialogClickListener(this);
        // Only an Activity context becomes the owner activity; any other context leaves the owner
        // unset.
        if (context instanceof Activity)
            this.setOwnerActivity((Activity) context);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            // Such as IllegalArgumentException:
            // View=DecorView not attached to window
            // manager
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException e) {
            // Such as IllegalArgumentException: View=Dialog
            // not attached to window manager
        }
    }
    
    private class OnDialogClickListener implements View.OnClickListener {
        private Dialog dialog;

        public OnDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // A view without a tag skips the callback but still dismisses the dialog when
            // clickWithDismiss is true.
            if (v.getTag() != null) {
                OnDialogButtonClickListener listener = (OnDialogButtonClickListener) v.getTag();
                listener.onClick(dialog, v);
            }
            // The flag is read at click time, so changing it after construction affects the next
            // click.
            if(clickWithDismiss){
                dialog.dismiss();
            }
        }
    }

    public interface OnDialogButtonClickListener {
        public void onClick(Dialog dialog, View view);
    }
    
    
    protected OnDialogCancleListener onDialogCancleListener;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the listener is notified after the default back
        // handling.
        if(onDialogCancleListener != null)
            onDialogCancleListener.onDialogCancle();
    }
    
    public void setOnCancleListener(OnDialogCancleListener onDialogCancleListener){
        this.onDialogCancleListener = onDialogCancleListener;
    }
    
    public interface OnDialogCancleListener {
        public void onDialogCancle();
    }
}
