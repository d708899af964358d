/*
 * A BaseAdapter over a List that may be null, which the count treats as empty. getView inflates
 * the single item layout only when no recycled view is given, and always calls bindViewsData.
 * setData adopts the caller's list, addData appends to the current list (creating one when it is
 * null), and clearData swaps in a new list. None of these call notifyDataSetChanged, so callers do
 * that themselves. getMapData gives a key-value view of an item whatever its type.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：以同一个布局创建列表项，由子类在{@link #bindViewsData(int, View, Object)}中填充数据。
 */
public abstract class UniversalAdapter<T> extends BaseAdapter implements IChangeDataSet<T> {

	protected Context mContext;
	protected List<T> mData;
	/** 列表项布局 */
	protected int mItemLayoutId;

	/**
	 * 不带列表项布局的构造，子类需自行重写{@link #getView(int, View, ViewGroup)}
	 */
	public UniversalAdapter(Context context) {
		this(context, null, 0);
	}

	/**
	 * @param data         数据，可为null
	 * @param itemLayoutId 列表项布局
	 */
	public UniversalAdapter(Context context, List<T> data, int itemLayoutId) {
		this.mContext = context;
		this.mData = data;
		this.mItemLayoutId = itemLayoutId;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 填充列表项视图
	 *
	 * @param position    位置
	 * @param convertView 列表项视图
	 * @param itemData    该位置的数据
	 */
	public abstract void bindViewsData(int position, View convertView, T itemData);

	/**
	 * 以键值对形式返回该位置的数据：Map原样返回，JSONObject与其他对象按字段转换，字符串等非对象数据返回null
	 */
	public Map<String, Object> getMapData(int position) {
		T item = getItem(position);
		if (item == null) {
			return null;
		}
		if (item instanceof Map) {
			// The item's own map is returned, so edits to it change the adapter's data; its keys
			// are taken to be strings.
			return (Map<String, Object>) item;
		}
		if (item instanceof JSONObject) {
			JSONObject json = (JSONObject) item;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// Values are the raw opt results, so nested objects stay JSONObject or JSONArray
				// and a JSON null stays JSONObject.NULL.
				map.put(key, json.opt(key));
			}
			return map;
		}
		// Other items go through a Gson tree. A bean becomes an object and is converted, while a
		// String or number becomes a primitive and gives null. Numbers come back as Double, e.g.
		// an int field 3 reads as 3.0.
		Gson gson = new Gson();
		JsonElement tree = gson.toJsonTree(item);
		if (!tree.isJsonObject()) {
			return null;
		}
		return gson.fromJson(tree, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so an adapter built without data shows an empty list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is not attached here because the list attaches it itself; parent still
			// supplies the layout params.
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
		}
		// Binding runs for both new and recycled rows, so bindViewsData has to set every field it
		// uses, or values from an earlier item will show.
		bindViewsData(position, convertView, getItem(position));
		return convertView;
	}

	/**
	 * 使用data作为适配器的数据列表（不复制）
	 */
	@Override
	public void setData(List<T> data) {
		// Passing null empties the adapter. Later changes to the passed list show through, because
		// the list is not copied.
		this.mData = data;
	}

	/**
	 * 追加数据，data为null时忽略
	 */
	@Override
	public void addData(List<T> data) {
		if (data == null) {
			return;
		}
		if (mData == null) {
			mData = new ArrayList<T>();
		}
		// When mData came from setData, addAll also changes the caller's list.
		mData.addAll(data);
	}

	/**
	 * 清空数据。换用新的列表，不修改原列表，外部保留的原列表引用不受影响
	 */
	public void clearData() {
		mData = new ArrayList<T>();
	}

	/**
	 * @return 适配器自身的数据列表，可能为null
	 */
	public List<T> getData() {
		return mData;
	}
}
