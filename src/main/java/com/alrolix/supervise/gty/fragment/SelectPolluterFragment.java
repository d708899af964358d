/*
 * Single-select screen for polluting enterprises near the device. Each query sends the user id,
 * the keyword as the name, and the last known longitude and latitude, and each row shows name,
 * address and distance. A tapped row, or an enterprise returned from the new-entry screen through
 * handleResult, goes to sendResult. sendResult sets the activity result, broadcasts the same
 * intent and finishes. queryCount limits two toasts to the first query. Typing does not search
 * here; only the keyboard's search action does.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.alrolix.supervise.gty.FragmentAction;
import com.alrolix.supervise.gty.IOnResultable;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_POLLUTER")
public class SelectPolluterFragment extends SearchViewFragment implements View.OnClickListener, IOnResultable {

    public final static String SELECT_POLLUTER_RESULT = "POLLUTER_RESULT";
    /**
     * Incremented each time getInvokeParams builds a query. It is 0 before the first query and 1
     * while the first results render.
     */
    private int queryCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("企业选择");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A resource flag turns the empty label into a button that opens the new-enterprise
        // screen.
        if(getResources().getBoolean(R.bool.new_polluter_enable)){
            emptyView.setText("暂无数据，点此新增");
            emptyView.setOnClickListener(this);
        }
    }

    @Override
    public void onRefresh() {
        // The "searching nearby" toast shows only while no query has been built yet, that is on
        // the first refresh.
        if (queryCount == 0) {
            toast("查询附近企业");
        }
        super.onRefresh();
    }

    @Override
    protected void render(JSONObject result) {
        super.render(result);
        // Only an empty first result gets this toast. Later empty searches show just the empty
        // label.
        if (queryCount == 1 && recyclerView.getAdapter().getItemCount() == 0) {
            toast("附近没有可选择企业");
        }
    }

    /**
     * Left empty so typing never triggers a search. Only onEditorAction does.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected InvokeParams getInvokeParams() {

        String name = keywordView.getText().toString();
        InvokeParams params = new InvokeParams(ServiceType.QUERY_WRY_LIST_DATA);
        params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        params.addQueryStringParameter("wrymc", name);

        // Without a known location, empty strings are still sent for both coordinates.
        String jd = "";
        String wd = "";

        if (SystemConfig.getInstance().getLastLocation() != null) {
            // String concatenation of the double, e.g. 113.25 becomes "113.25".
            jd = "" + SystemConfig.getInstance().getLastLocation().getLongitude();
            wd = "" + SystemConfig.getInstance().getLastLocation().getLatitude();
        }

        params.addQueryStringParameter("jd", jd);
        params.addQueryStringParameter("wd", wd);

        queryCount++;

        return params;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.list_item_polluter;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        TextView tv_title = findViewAutoConvert(itemView, R.id.tv_title);
        TextView tv_summary = findViewAutoConvert(itemView, R.id.tv_summary);
        TextView distance = findViewAutoConvert(itemView, R.id.distance);

        Polluter polluter = getItem(position);

        tv_title.setText(polluter.getWrymc());
        tv_summary.setText(polluter.getWrydz());
        distance.setText(polluter.getDistance());

        itemView.setTag(position);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The empty label shares this listener, so identity decides between opening the new-entry
        // screen and picking a row.
        if(v == emptyView){
            Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.NEW_POLLUTER");
            // Request code 1 is the one handleResult matches when the new-entry screen returns.
            getActivity().startActivityForResult(intent, 1);
        }else{
            int position = (Integer) v.getTag();
            sendResult(getItem(position));
        }
    }


    @Override
    protected Type getDataType() {
        return new TypeToken<List<Polluter>>() {
        }.getType();
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        // Code 1 is reported handled even when canceled; in that case nothing is sent and the
        // screen stays open. Other codes return false so the caller can handle them.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The new-entry screen's Polluter is read from the "data" extra.
                Polluter polluter = data.getParcelableExtra("data");
                sendResult(polluter);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void sendResult(Polluter polluter) {
        Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_POLLUTER_SELECTED");
        intent.putExtra(SELECT_POLLUTER_RESULT, polluter);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().sendBroadcast(intent);
        getActivity().finish();
    }
}
