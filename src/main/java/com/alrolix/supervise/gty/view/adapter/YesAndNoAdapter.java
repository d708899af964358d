/*
 * A fixed DataSource with two entries. It maps the display names 是 and 否 to the values "1" and "0"
 * by shared index and is offered as a single choice.
 */
package com.alrolix.supervise.gty.view.adapter;

import com.alrolix.supervise.gty.view.DataSource;

import java.util.ArrayList;
import java.util.List;

public class YesAndNoAdapter implements DataSource {

    protected List<String> items = new ArrayList<>();
    protected List<String> values = new ArrayList<>();

    public YesAndNoAdapter() {
        items.add("是");
        items.add("否");

        values.add("1");
        values.add("0");
    }

    private List<String> getValues() {
        return values;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String getItemValue(int index) {
        return getValues().get(index);
    }

    @Override
    public List<String> getItemValues(List<String> items) {
        List<String> values = null;
        // Each name is looked up by index. An unknown name gives index -1, so getItemValue throws,
        // the trace is printed and the entry is skipped. Example: [否, x] gives [0]. Null, empty or
        // all-unknown input gives null.
        for (int i = 0, size = (items == null ? 0 : items.size()); i < size; i++) {
            try {
                String value = getItemValue(getItems().indexOf(items.get(i)));
                if (values == null) values = new ArrayList<>();
                values.add(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    @Override
    public List<String> getItems(List<String> values) {
        List<String> items = null;
        for (int i = 0, size = (values == null ? 0 : values.size()); i < size; i++) {
            try {
                // The same scheme in reverse: only "1" and "0" translate, so [1, 1] gives [是, 是],
                // and a name passed here is skipped.
                String item = getItems().get(getValues().indexOf(values.get(i)));
                if (items == null) items = new ArrayList<>();
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    public boolean singleChoice() {
        return true;
    }
}
