/*
 * Turns a list of tree nodes, filled in by subclasses, into two parallel lists, display names and
 * ids, and translates between them for a DataSource. Names come from each node's getName and ids
 * from getTreeId. Both lists are cached on first use, so index i in one matches index i in the
 * other.
 */
package com.alrolix.supervise.gty.view.adapter;

import com.alrolix.supervise.gty.view.DataSource;
import com.fenrito.android.platform.util.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonCodeAdapter implements DataSource {
    /**
     * 数据源数据集合
     */
    protected List<ITreeNode> codeList = new ArrayList<>();
    /**
     * Built lazily from codeList. Once built it is reused, so nodes added to codeList afterwards
     * do not appear in it.
     */
    protected List<String> items;
    protected List<String> values;

    /**
     * 获取数据源数值集合
     */
    private List<String> getValues() {
        if (values == null) {
            values = new ArrayList<>();
            for (int i = 0; i < codeList.size(); i++) {
                values.add(codeList.get(i).getTreeId());
            }
        }
        return values;
    }

    /**
     * 获取数据源名称集合
     */
    public List<String> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            for (int i = 0; i < codeList.size(); i++) {
                items.add(codeList.get(i).getName());
            }
        }
        return items;
    }

    @Override
    public String getItemValue(int index) {
        return getValues().get(index);
    }

    @Override
    public List<String> getItemValues(List<String> items) {
        // Each input may be a display name or an id. Names are checked first and unmatched entries
        // are dropped. The result is null when the input is null or nothing matches. Example:
        // names [A, B] with ids [1, 2] and input [B, 2, X] gives [2, 2].
        List<String> values = null;
        if (items != null) {
            for (String item : items) {
                String value = null;
                if (getItems().contains(item)) {
                    value = getItemValue(getItems().indexOf(item));
                } else if (getValues().contains(item)) {
                    value = item;
                }
                if (value != null) {
                    if (values == null) values = new ArrayList<String>();
                    values.add(value);
                }
            }
        }
        return values;
    }

    @Override
    public List<String> getItems(List<String> values) {
        // Mirror of getItemValues: ids are checked first, then names. An id that appears twice
        // maps to the name at its first index.
        List<String> items = null;
        if (values != null) {
            for (String value : values) {
                String item = null;
                if (getValues().contains(value)) {
                    item = getItems().get(getValues().indexOf(value));
                } else if (getItems().contains(value)) {
                    item = value;
                }
                if (item != null) {
                    if (items == null) items = new ArrayList<String>();
                    items.add(item);
                }
            }
        }
        return items;
    }
}
