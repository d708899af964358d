package com.fenrito.android.platform.util;

/**
 * 从实体中提取（蒸馏）一段文本的方式，见 {@link StringUtils#distillItemsTitle}
 *
 * @param <T> 实体类型
 */
public interface DistillStrategy<T> {

    /**
     * @param entity 实体
     * @return 该实体对应的文本
     */
    String getTitle(T entity);
}
