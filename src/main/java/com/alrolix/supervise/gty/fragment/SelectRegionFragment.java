/*
 * Drill-down region picker backed by the local database. The list starts with the children of a
 * fixed top parent code, and tapping a region replaces the list with that region's children. A
 * region with no children, or one whose query throws, is the final choice. It is returned as the
 * activity result and as a broadcast, and then the screen finishes. The RecyclerView is built in
 * code once and reused, and dataSet is its backing list, replaced as a whole by render.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.BaseFragment;
import com.alrolix.supervise.gty.FragmentAction;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.bean.Region;
import com.fenrito.android.platform.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_REGION")
public class SelectRegionFragment extends BaseFragment implements View.OnClickListener {
    public final static String SELECT_REGION_RESULT = "REGION_RESULT";
    private RecyclerView recyclerView;
    /**
     * Used only for the first render. render's parameter shadows this field, so drilling down
     * never changes it.
     */
    private String parentCode = "440000";
    private List<Region> dataSet = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The list and its adapter are built once and reused if the view is created again.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            DividerItemDecoration divider = new DividerItemDecoration(LinearLayoutManager.VERTICAL, new ColorDrawable(Color.GRAY));
            // Draws a 1-pixel gray line between rows.
            divider.setHeight(1);
            recyclerView.addItemDecoration(divider);
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View itemView = inflater.inflate(R.layout.list_item_region, parent, false);
                    return new RecyclerView.ViewHolder(itemView) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    TextView textView = findViewAutoConvert(holder.itemView, R.id.title);
                    Region region = dataSet.get(position);
                    textView.setText(region.getAreaName());
                    // The region travels in the tag, so onClick needs no position lookup.
                    textView.setTag(region);
                    textView.setOnClickListener(SelectRegionFragment.this);
                }

                @Override
                public int getItemCount() {
                    return dataSet.size();
                }
            });
        }
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view goes back to the top level, so recreating the view restarts the
        // drill-down.
        render(parentCode);
    }

    @Override
    public void onClick(View v) {
        Region region = (Region) v.getTag();
        // true means the list now shows this region's children. false marks a leaf, which is
        // returned as the choice.
        if (!render(region.getAreaCode())) {
            Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_REGION_SELECTED");
            intent.putExtra(SELECT_REGION_RESULT, region);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }
    }

    /**
     * Returns true only when at least one child is found. On no children or an exception, dataSet
     * is left as it is, so the current level stays shown and the caller treats the tapped region
     * as final.
     */
    private boolean render(String parentCode) {
        try {
            List<Region> children = DbHelper.getDao().selector(Region.class).where("AREA_PARENT", "=", parentCode).findAll();

            if (children != null && children.size() > 0) {
                // Clear, then add, then notifyDataSetChanged redraws every row for the new level.
                dataSet.clear();
                dataSet.addAll(children);
                recyclerView.getAdapter().notifyDataSetChanged();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
