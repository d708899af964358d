/*
 * Shows one inspection record, requested by its XH extra and the logged-in user's id. The response
 * must carry result "1" and a data object; otherwise a dialog reports that the record was not
 * found. Fields are added as text rows in a fixed order, and code lists are turned into names
 * through the local code table. Each evidence entry gets a grey tile at once, which is filled when
 * its file has downloaded into the cache directory.
 */
package com.alrolix.supervise.gty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.android.graphic.BitmapEngine;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.Evidence;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.DownloadResponseProcessor;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ParamsWrapper;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.view.AutoLineFeedLayout;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * One inspection record (extra "XH"): its fields and its evidence photos, from GET_XCJC_DETAIL.
 */
public class DetailActivity extends AbsCompatActivity {

    public static final String P_XH = "XH";

    private LinearLayout mFieldsLayout;
    private AutoLineFeedLayout mPhotosLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("检查详情");
        inflateContentView(R.layout.activity_detail);
        mFieldsLayout = findViewAutoConvert(R.id.detail_fields);
        mPhotosLayout = findViewAutoConvert(R.id.detail_photos);
        queryDetail(getIntent().getStringExtra(P_XH));
    }

    private void queryDetail(String xh) {
        InvokeParams params = new InvokeParams(ServiceType.GET_XCJC_DETAIL);
        params.addQueryStringParameter("xh", xh);
        params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
        new HttpTask(this, "正在加载...").executePost(params, true, new ResponseProcessor<JSONObject>() {
            @Override
            public void onSuccessTyped(JSONObject response) {
                JSONObject record = response.optJSONObject("data");
                // A result other than "1", or a missing data object, shows the dialog and leaves
                // both layouts empty.
                if (!"1".equals(response.optString("result")) || record == null) {
                    new AlertDialog(DetailActivity.this, "未找到该检查记录").show();
                    return;
                }
                showRecord(record);
            }
        });
    }

    private void showRecord(JSONObject record) {
        addField("企业名称", record.optString("WRYMC"));
        addField("企业地址", record.optString("WRYDZ"));
        // Any SFFXWT value other than "0", including an empty or missing one, shows the second
        // label.
        addField("检查结果", "0".equals(record.optString("SFFXWT")) ? "正常" : "异常");
        addField("问题类型", codeNames(record.optString("WTLX")));
        addField("处理方式", codeNames(record.optString("CLFS")));
        addField("现场情况", record.optString("XCQK"));
        addField("执法人员", record.optString("ZFRY"));
        // optString gives "" for a missing key, so a missing time leaves one side of the range
        // blank.
        addField("检查时间", record.optString("KSSJ") + " 至 " + record.optString("JSSJ"));
        JSONArray evidences = record.optJSONArray("evidences");
        if (evidences != null) {
            // The array is turned back into text so that BeanUtil can map it onto Evidence beans
            // through the Gson type token.
            List<Evidence> list = BeanUtil.convertArrayStr2Entitys(evidences.toString(),
                    new TypeToken<List<Evidence>>() {}.getType());
            for (Evidence evidence : list) {
                loadPhoto(evidence);
            }
        }
    }

    private void addField(String label, String value) {
        TextView tv = new TextView(this);
        // A null or empty value shows the placeholder; codeNames returns null for no codes, so
        // those rows get the placeholder too.
        tv.setText(label + "：" + (TextUtils.isEmpty(value) ? "无" : value));
        tv.setTextSize(16);
        int padding = DimensionUtils.dip2Px(this, 6);
        tv.setPadding(0, padding, 0, padding);
        mFieldsLayout.addView(tv);
    }

    /** The names of comma-joined codes of T_ZFPT_GGDMZ; an unknown code shows as itself. */
    private String codeNames(String codes) {
        if (TextUtils.isEmpty(codes)) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        // For "01,02" where only 01 is in the table, the result is 01's name, a full-width comma,
        // then "02". A failed lookup is printed, and the code itself is kept.
        for (String code : codes.split(",")) {
            String name = code;
            try {
                CommonCode cc = DbHelper.getDao().selector(CommonCode.class).where("DMZBH", "=", code).findFirst();
                if (cc != null) {
                    name = cc.getContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The separator goes before every name except the first.
            names.append(names.length() > 0 ? "，" : "").append(name);
        }
        return names.toString();
    }

    private void loadPhoto(Evidence evidence) {
        final ImageView photo = new ImageView(this);
        int side = DimensionUtils.dip2Px(this, 96);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setBackgroundColor(0xFFDDDDDD);
        // The tile is added before the download starts, so the tiles keep the order of the
        // evidence list whatever order the downloads finish in.
        mPhotosLayout.addView(photo, new ViewGroup.LayoutParams(side, side));
        ParamsWrapper params = new ParamsWrapper();
        params.setUri(evidence.getRemotePath());
        // The cache name includes the evidence id, so two evidences that share a file name do not
        // overwrite each other.
        File target = new File(getCacheDir(), "evidence_" + evidence.getEid() + "_" + evidence.getName());
        new HttpTask().downloadFile(target.getAbsolutePath(), params, new DownloadResponseProcessor() {
            @Override
            public void onDownloadSuccess(File downloadFile) {
                // BitmapEngine.init must have run earlier, because getInstance returns null until
                // then.
                BitmapEngine.getInstance().load(photo, downloadFile.getAbsolutePath());
            }

            @Override
            public void onDownloadFailure(Throwable ex) {
                // A failed download leaves a stock framework icon in the tile instead of the blank
                // grey.
                photo.setImageResource(android.R.drawable.ic_menu_report_image);
            }
        });
    }
}
