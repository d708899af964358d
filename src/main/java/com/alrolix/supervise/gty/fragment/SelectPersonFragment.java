/*
 * Multi-select screen for people. Each query sends the logged-in user's organization and user id,
 * plus the keyword as a name filter, and the returned Person rows are listed with a check icon
 * driven by the inherited per-position checkStatus list. Tapping a row flips its flag and rebinds
 * just that row. The single menu item collects the checked rows and hands them back to the calling
 * activity, both as the activity result and as a broadcast, then finishes. With nothing checked it
 * sets RESULT_CANCELED and sends no broadcast.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alrolix.supervise.gty.FragmentAction;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.Person;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.view.BindableTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_PERSON")
public class SelectPersonFragment extends SearchViewFragment implements View.OnClickListener {

    public final static String SELECT_PERSON_RESULT = "PERSON_RESULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("人员选择");
        // Without this, onCreateOptionsMenu is never called and the confirm item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A single item kept in the action bar. onOptionsItemSelected checks no item id, so any
        // menu selection runs the confirm logic.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<Person> selectItems = getSelectedItems();
        Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_PERSON_SELECTED");

        // null means no row is checked. A non-null list always holds at least one person.
        if (selectItems != null) {
            intent.putParcelableArrayListExtra(SELECT_PERSON_RESULT, selectItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().sendBroadcast(intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        }

        getActivity().finish();
        // finish() is already requested before the superclass sees the item, and its return value
        // is passed through.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected InvokeParams getInvokeParams() {
        String name = keywordView.getText().toString();
        // A keyword that is not purely ideographs is sent as null. For example "Li" becomes null,
        // while "李" is kept as the name filter.
        if (name != null && !name.matches("[\\u4E00-\\u9FA5]+")) {
            name = null;
        }
        InvokeParams params = new InvokeParams(ServiceType.QUERY_ZFRY_DATA);
        params.addQueryStringParameter("ssjgid", SystemConfig.getInstance().getLoginedUser().getZzjg());
        params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addQueryStringParameter("xm", name);
        return params;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.list_item_person;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        Person person = getItem(position);
        ImageView imv_status = findViewAutoConvert(itemView, R.id.imv_status);
        BindableTextView tv_title = findViewAutoConvert(itemView, R.id.tv_title);
        BindableTextView tv_summary = findViewAutoConvert(itemView, R.id.tv_summary);

        tv_title.setText(person.getXm());
        tv_summary.setText(person.getBmmc());

        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or not
        // a row is checked.
        if (checkStatus.get(position)) {
            imv_status.setVisibility(ImageView.VISIBLE);
        } else {
            imv_status.setVisibility(ImageView.INVISIBLE);
        }

        // The position tag is what onClick reads back. It is reset on every bind, so recycled
        // views carry their current position.
        itemView.setTag(position);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Flips only this row's flag and rebinds only that row, which redraws its check icon.
        checkStatus.set(position, !checkStatus.get(position));
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * Walks checkStatus in order, with index matching adapter positions. For example [false, true,
     * true] yields items 1 and 2. The list is created lazily, so the result stays null when
     * nothing is checked.
     */
    private ArrayList<Person> getSelectedItems() {
        ArrayList<Person> result = null;

        if (checkStatus != null && checkStatus.size() > 0) {

            int index = 0;
            for (boolean checked : checkStatus) {
                if (checked) {
                    if (result == null) {
                        result = new ArrayList<Person>();
                    }

                    result.add(getItem(index));
                }
                index++;
            }
        }

        return result;
    }

    @Override
    protected Type getDataType() {
        // The anonymous TypeToken subclass keeps the generic List<Person> type that plain
        // List.class would lose for Gson.
        return new TypeToken<List<Person>>() {
        }.getType();
    }
}
