/*
 * Small list-to-text helpers: mapping entities to strings through a DistillStrategy, joining items
 * with a separator, and a pass-through to FileUtils for file names.
 */
package com.fenrito.android.platform.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * 按策略从每个实体提取文本，顺序与实体一致；items 为 null 时返回空集合
     */
    public static <T> List<String> distillItemsTitle(List<T> items, DistillStrategy<T> strategy) {
        List<String> titles = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // The strategy is called once per item in list order, null items included, so the
                // strategy decides what a null gives.
                titles.add(strategy.getTitle(item));
            }
        }
        return titles;
    }

    /**
     * 用分隔符连接各项的 {@link String#valueOf(Object)}，集合为 null 或为空时返回 ""
     */
    public static String joinStringItem(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // The separator goes only between items: ["a","b"] with "," gives "a,b", and a
                // null item appends "null".
                if (i > 0) sb.append(separator);
                sb.append(String.valueOf(items.get(i)));
            }
        }
        return sb.toString();
    }

    /**
     * 同 {@link FileUtils#parseFileName(String)}
     */
    public static String parseFileName(String path) {
        return FileUtils.parseFileName(path);
    }
}
