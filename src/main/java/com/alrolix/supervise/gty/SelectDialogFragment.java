/*
 * Shows a multi-choice list of CommonCode items, passed as a serializable list under the "DATA"
 * argument, and reports the checked ones to a listener. Checked state is a boolean array parallel
 * to the list, built in onCreate and read by the adapter while binding rows; tapping a row flips
 * its entry and redraws the list. Confirm hands the checked items to the listener, when one is
 * set, and dismisses; cancel only dismisses.
 */
package com.alrolix.supervise.gty;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.CommonCode;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private TextView cancelTxt, confirmTxt;
    private boolean[] mCheckStatus;
    private List<CommonCode> data;
    private ListAdapter listAdapter;

    private OnSelectedFinishListener onSelectedFinishListener;

    /**
     * onCreate reads DATA from the arguments, so instances need arguments set before they are
     * created, which this factory does.
     */
    public static SelectDialogFragment newInstance(Bundle bundle) {
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.setArguments(bundle);
        return selectDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (List<CommonCode>) getArguments().getSerializable("DATA");
        // A missing list gives a zero-length check array, and confirm then reports null.
        int items = data == null ? 0 : data.size();
        mCheckStatus = new boolean[items];
        for (int i = 0; i < items; i++) {
            mCheckStatus[i] = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is passed only for layout parameters; attachToRoot false leaves
        // attaching the view to the dialog.
        return inflater.inflate(R.layout.frag_select_dialog, (ViewGroup) getDialog().getWindow().findViewById(android.R.id.content), false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listview);
        cancelTxt = (TextView) view.findViewById(R.id.cancel);
        confirmTxt = (TextView) view.findViewById(R.id.confirm);
        cancelTxt.setOnClickListener(this);
        confirmTxt.setOnClickListener(this);
        listAdapter = new ListAdapter(getActivity(), data, R.layout.list_item_indicator);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both the check array and the data list, so the two must keep the
        // same order and size.
        mCheckStatus[position] = !mCheckStatus[position];
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (onSelectedFinishListener != null) {
                    onSelectedFinishListener.selectedFinish(getSelectedItems());
                }
                dismiss();
                break;
        }
    }

    /**
     * Returns null, not an empty list, when nothing is checked; otherwise the checked items in
     * list order, e.g. checks at 0 and 2 give items 0 and 2.
     */
    private ArrayList<CommonCode> getSelectedItems() {
        ArrayList<CommonCode> result = null;
        if (mCheckStatus != null && mCheckStatus.length > 0) {
            for (int i = 0; i < mCheckStatus.length; i++) {
                if (mCheckStatus[i]) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(data.get(i));
                }
            }
        }
        return result;
    }

    public void setOnSelectedFinishListener(OnSelectedFinishListener onSelectedFinishListener) {
        this.onSelectedFinishListener=onSelectedFinishListener;
    }

    public interface OnSelectedFinishListener {
        void selectedFinish(List<CommonCode> selectedItems);
    }

    private class ListAdapter extends UniversalAdapter<CommonCode> {

        public ListAdapter(Context context, List<CommonCode> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void bindViewsData(int position, View convertView, CommonCode itemData) {
            ImageView imv_status = ViewUtils.findViewAutoConvert(convertView, R.id.im_status);
            TextView tv_title = ViewUtils.findViewAutoConvert(convertView, R.id.tv_name);
            tv_title.setText(itemData.getContent());
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether
            // a row is checked or not.
            if (mCheckStatus[position]) {
                imv_status.setVisibility(View.VISIBLE);
            } else {
                imv_status.setVisibility(View.INVISIBLE);
            }
        }
    }
}
