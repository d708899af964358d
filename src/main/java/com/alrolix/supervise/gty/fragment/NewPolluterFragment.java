/*
 * Shows a form titled 新增污染源 and submits it to the server. When the view is created, it registers a
 * receiver for region broadcasts. If the last known location has a district, it also looks up a
 * matching Region and prefills the address and district fields. The 提交 menu item runs commit,
 * which stops with a dialog if the binder reports a message. Otherwise commit adds generated IDs,
 * region codes and coordinates to the form JSON and posts it. On a "1" result it hands the
 * submitted data and region back to the calling activity and finishes. The region field is shared
 * state: the lookup sets it, each broadcast replaces it, and submission reads it.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alrolix.supervise.gty.BaseFragment;
import com.alrolix.supervise.gty.FragmentAction;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.alrolix.supervise.gty.view.RichTextView;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.view.CustomViewBinder;

import java.util.UUID;

import org.json.JSONObject;

@FragmentAction(
        action = "com.alrolix.supervise.guangdong.lite.ydzf.NEW_POLLUTER"
)
public class NewPolluterFragment extends BaseFragment {

    private CustomViewBinder mViewBinder;
    private Region region;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the submit item does not appear.
        setHasOptionsMenu(true);
        setTitle("新增污染源");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated. Unregistering a receiver that was never
        // registered throws, so both calls must stay in these matching view callbacks.
        getActivity().unregisterReceiver(regionSelectedReceiver);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_polluter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewBinder = new CustomViewBinder(view);
        // Registered only while the view exists, so a region broadcast during that time overwrites
        // the region field.
        getActivity().registerReceiver(regionSelectedReceiver, new IntentFilter("com.alrolix.supervise.guangdong.lite.ydzf.ON_REGION_SELECTED"));

        BDLocation location = SystemConfig.getInstance().getLastLocation();
        if (location != null && !TextUtils.isEmpty(location.getDistrict())) {
            try {
                // A LIKE '%X%' match on AREA_NAME accepts any row whose name contains district X.
                // When several rows match, only the first one returned is used.
                region = DbHelper.getDao().selector(Region.class).where("AREA_NAME", "LIKE", "%" + location.getDistrict() + "%").findFirst();
                // Address and district are filled only when a region matched; otherwise both
                // fields stay empty.
                if (region != null) {
                    RichTextView wrydz = findViewAutoConvert(view, R.id.wrydz);
                    RichTextView ssqx = findViewAutoConvert(view, R.id.ssqx);
                    wrydz.setBindValue(location.getAddrStr());
                    ssqx.setBindValue(region.getAreaName());
                }
            } catch (Exception e) {
                // A failed lookup only prints a trace, leaving region null and the fields
                // unfilled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "提交")
                .setIcon(R.drawable.record_submit)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        commit();
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void commit() {
        JSONObject result = new JSONObject();
        mViewBinder.recursiveFetchJson(result);

        // A non-empty message blocks submission: the dialog is shown and no request is sent.
        String msg = mViewBinder.getNotEmptyMsg();
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog notify = new AlertDialog(getActivity());
            notify.setMessage(msg);
            notify.setNegativeView(null, false);
            notify.show();
        } else {
            try {
                // WRYID is a 36-character uppercase UUID with hyphens. WRYBH comes from a separate
                // UUID, lowercased with its hyphens removed, giving 32 hex characters.
                result.put("WRYID", UUID.randomUUID().toString().toUpperCase());
                result.put("WRYBH", UUID.randomUUID().toString().toLowerCase().replace("-", ""));
                // With no region, the SSQX, SSDS and SSSF keys are left out of the request. SSSF
                // is the constant 440000 whenever a region exists.
                if (region != null) {
                    try {
                        result.put("SSQX", region.getAreaCode());
                        result.put("SSDS", region.getAreaParent());
                        result.put("SSSF", "440000");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The location is read again at submit time, so the coordinates may differ from
                // the prefilled address. Both are sent as decimal strings.
                BDLocation location = SystemConfig.getInstance().getLastLocation();
                if (location != null) {
                    result.put("JD", Double.toString(location.getLongitude()));
                    result.put("WD",Double.toString(location.getLatitude()));
                }
            } catch (Exception e) {
                // A JSON failure only prints a trace; the request is still sent with whatever keys
                // were added before it.
                e.printStackTrace();
            }

            InvokeParams params = new InvokeParams(ServiceType.COMMIT_NEW_WRY_DATA);
            // The server receives the logged-in user's id and the whole form as one JSON string.
            params.addBodyParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
            params.addBodyParameter("data", result.toString());

            new HttpTask(getActivity()).executePost(params, false, new ResponseProcessor<JSONObject>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                }

                @Override
                public void onSuccessTyped(JSONObject response) {
                    // Only a "result" value of exactly the string "1" counts as saved. A null
                    // response or any other value goes to the toast branch.
                    if (response != null && "1".equals(response.optString("result"))) {
                        Intent data = new Intent();
                        // the submitted data is returned, not the server response
                        data.putExtra("data", BeanUtil.convertJsonStr2Entity(result.toString(), Polluter.class));
                        // region may be null here if neither the location lookup nor a broadcast
                        // set it.
                        data.putExtra("region", region);

                        // The caller receives RESULT_OK with the extras data and region, and then
                        // the host activity closes.
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        String msg = "";
                        if (response != null) {
                            msg = response.optString("message");
                        }
                        // Falls back to a fixed message when the server gave none or the response
                        // was null.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "保存失败，请联系管理员";
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private BroadcastReceiver regionSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Replaces region with the REGION_RESULT extra; an intent without that extra sets
                // region to null.
                region = intent.getParcelableExtra("REGION_RESULT");
            }
        }
    };
}
