/*
 * Shows a dialog listing the strings of a DataSource and returns the ones the user ticked.
 * Selection state is a boolean array with one slot per item, sized from the item count when the
 * object is built and read by the adapter when it draws each row's check mark. The dialog and its
 * list are built on the first show and reused afterwards, so the ticks persist between shows. On
 * the positive button the selected strings are passed to the listener in list order.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.utils.ViewMaxHeight;
import com.alrolix.supervise.gty.view.BrightDialog;
import com.alrolix.supervise.gty.view.DataSource;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListSelectDialog implements AdapterView.OnItemClickListener,BrightDialog.OnDialogViewClickListener{
	private DataSource dataSource;
	private BrightDialog dialog;
	private ListView listView;
	private ListAdapter listAdapter;
	private OnSelectedFinishListener onSelectedFinishListener;
	/**
	 * Indexed by list position; its length is fixed at construction, so the item list must not
	 * change size afterwards.
	 */
	private boolean[] mCheckStatus;
	
	public ListSelectDialog(DataSource dataSource){
		this.dataSource = dataSource;
		int size = dataSource.getItems().size();
		mCheckStatus = new boolean[size];
		// Starts with nothing selected; Java already zeroes the array, so this only makes the
		// start state explicit.
		for(int i=0;i<size;i++){
			mCheckStatus[i] = false;
		}
	}
	
	public void show(Context context){
		// Views and adapter are created only once; a second call just shows the same dialog again.
		if(dialog == null){
			dialog = new BrightDialog(context);
			dialog.addContent(R.layout.listview);
			dialog.setOnDialogViewClickListener(this);
			listView = (ListView) dialog.getView(R.id.listview);
			listAdapter = new ListAdapter(context, dataSource.getItems(),R.layout.list_item_indicator);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
			// Caps the height of the dialog's frame.
			ViewMaxHeight.setMaxHeight(dialog.getView(R.id.frame));
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public boolean onNegativeViewClick() {
		// Cancelling does not notify the listener and keeps the current ticks.
		return true;
	}

	@Override
	public boolean onPositiveViewClick() {
		if(onSelectedFinishListener!=null){
			// The listener receives null, not an empty list, when nothing is selected.
			onSelectedFinishListener.selectedFinish(getSelectedItems());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In single-choice mode every other item is cleared first. With item 2 ticked, a tap on 0
		// clears 2 and ticks 0; tapping 0 again unticks it, so zero selections are possible.
		if(dataSource.singleChoice()){
			for(int i=0;i<mCheckStatus.length;i++){
				if(i != position) mCheckStatus[i] = false;
			}
		}
		mCheckStatus[position] = mCheckStatus[position]?false:true;
		// Redraws the rows so the check marks follow the new state.
		listAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<String> getSelectedItems(){
		ArrayList<String> selectedItems = null;
		if(mCheckStatus != null && mCheckStatus.length>0){
			for(int i=0;i<mCheckStatus.length;i++){
				if(mCheckStatus[i]){
					// The list is created only on the first ticked item, so none ticked yields
					// null.
					if(selectedItems == null) selectedItems = new ArrayList<String>();
					selectedItems.add(dataSource.getItems().get(i));
				}
			}
		}
		return selectedItems;
	}
	
	public void setOnSelectedFinishListener(OnSelectedFinishListener listener){
		this.onSelectedFinishListener = listener;
	}
	
	private class ListAdapter extends UniversalAdapter<String>{
		public ListAdapter(Context context, List<String> data,
				int itemLayoutId) {
			super(context, data, itemLayoutId);
		}

		@Override
		public void bindViewsData(int position, View convertView,String itemData) {
			ImageView imv_status = ViewUtils.findViewAutoConvert(convertView, R.id.im_status);
			TextView tv_title = ViewUtils.findViewAutoConvert(convertView, R.id.tv_name);
			tv_title.setText(itemData);
			// The check image is hidden with INVISIBLE rather than GONE, so it keeps its space in
			// the row.
			if(mCheckStatus[position]){
				imv_status.setVisibility(View.VISIBLE);
			}else{
				imv_status.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public interface OnSelectedFinishListener{
		void selectedFinish(List<String> selectedItems);
	}
}
