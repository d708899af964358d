/*
 * Base fragment that registers itself with a hosting activity implementing IFragmentHost on create
 * and removes itself on destroy. It reads an optional title and menu from its arguments and pushes
 * the title to the host. It also offers a back-key hook that declines by default, typed view
 * lookup, a short toast and dialog builders.
 */
package com.alrolix.supervise.gty;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.alrolix.supervise.gty.view.AlertDialog;

import java.io.Serializable;

public class BaseFragment extends Fragment implements IBackKeyProcessor {


    public static final String P_OPTION_TITLE = "title";
    public static final String P_OPTION_MENU = "menu";

    /**
     * Set only when the activity implements IFragmentHost at onCreate; otherwise null, which makes
     * the title calls do nothing.
     */
    private IFragmentHost mFragmentHost;

    private String mTitle;

    private Menu mReceiveMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in its activity's options menu.
        setHasOptionsMenu(true);
        if (this.getActivity() instanceof IFragmentHost) {
            this.mFragmentHost = (IFragmentHost) this.getActivity();
            this.mFragmentHost.addFragment(this);
        }

        // Runs after the host is stored, so the title from the arguments can reach it.
        initArgument();
    }

    private void initArgument() {
        Bundle args = getArguments();
        if (args != null) {
            Serializable menu = args.getSerializable(P_OPTION_MENU);
            // Kept only when the stored Serializable is also a Menu; anything else is ignored.
            if (menu != null && menu instanceof Menu) {
                mReceiveMenu = (Menu) menu;
            }

            mTitle = args.getString(P_OPTION_TITLE);
            // An empty or missing title leaves the host's title unchanged.
            if (!TextUtils.isEmpty(mTitle) && mFragmentHost != null) {
                mFragmentHost.setTitle(mTitle);
            }
        }
    }

    public Menu getMenu() {
        return mReceiveMenu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks the current activity rather than the stored host.
        if (this.getActivity() instanceof IFragmentHost) {
            ((IFragmentHost) this.getActivity()).removeFragment(this);
        }
    }

    @Override
    public boolean onBackPress() {
        // Returns false by default; subclasses override it to take the back key.
        return false;
    }

    public <E> E findViewAutoConvert(View rv, int id) {
        View targetView = rv.findViewById(id);
        return (E) targetView;
    }

    protected IFragmentHost getFragmentHost() {
        return mFragmentHost;
    }

    protected void setTitle(String title) {
        if (getFragmentHost() != null) {
            // The title is stored only when a host exists; without one, getTitle returns null.
            mTitle = title;
            getFragmentHost().setTitle(title);
        }
    }

    protected String getTitle() {
        // The fragment's own title wins; otherwise the host's title is used. For example, an empty
        // mTitle with a host titled "Map" gives "Map".
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        } else if (getFragmentHost() != null) {
            return getFragmentHost().getHostTitle().toString();
        } else {
            return null;
        }
    }

    /**
     * 展示一个消息
     *
     * @param text
     */
    protected void toast(String text) {
        // Skips the toast when detached, since there is no activity to show it with.
        if (this.getActivity() != null) {
            Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 产生对话框
     *
     * @param message
     * @return
     */
    protected AlertDialog createDialog(String message) {
        // One-button dialog with "确定" as the positive button, no negative button and no listener.
        return createDialog(message, "确定", null);
    }

    /**
     * 产生对话框
     *
     * @param message
     * @param positiveButton
     * @param listener
     * @return
     */
    protected AlertDialog createDialog(String message, String positiveButton, AlertDialog.OnDialogViewClickListener listener) {
        return createDialog(message, positiveButton, null, listener);
    }

    /**
     * 产生对话框
     *
     * @param message
     * @param positiveButton
     * @param negativeButton
     * @param listener
     * @return
     */
    protected AlertDialog createDialog(String message, String positiveButton, String negativeButton, AlertDialog.OnDialogViewClickListener listener) {
        // Built on the current activity, so call it while attached; the dialog is returned, not
        // shown.
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.setMessage(message);
        dialog.setOnDialogViewClickListener(listener);
        // Each button is shown only when its label is non-empty, so a null negative label hides
        // that button.
        dialog.setPositiveView(positiveButton, !TextUtils.isEmpty(positiveButton));
        dialog.setNegativeView(negativeButton, !TextUtils.isEmpty(negativeButton));
        return dialog;
    }
}
