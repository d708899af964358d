/*
 * Looks up resource ids by name, either one id through Resources.getIdentifier or every id whose
 * name shares a prefix by reflecting over the generated R nested class for the type. Both paths
 * lower-case the enum constant to get the type name, so ARRAY becomes "array".
 */
package com.fenrito.android.platform.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 按名称查找应用资源ID。资源类取 &lt;包名&gt;.R，即应用包名须与生成 R 的包名一致。
 */
public class ResourceUtils {

    /**
     * 资源类型，名称的小写即 R 中的类型名
     */
    public enum ResoureType {
        ARRAY
    }

    private static String typeName(ResoureType type) {
        return type.name().toLowerCase(Locale.US);
    }

    /**
     * @return 资源ID，不存在时为 0
     */
    public static int findResId(Context context, String name, ResoureType type) {
        // getIdentifier gives 0 when nothing matches, and that 0 is passed straight back.
        return context.getResources().getIdentifier(name, typeName(type), context.getPackageName());
    }

    /**
     * 查找名称以 prefix 开头的全部资源，按名称排序；没有时返回空集合
     */
    public static List<Integer> findResIdsByNamePrefix(Context context, String prefix, ResoureType type) {
        List<Integer> ids = new ArrayList<>();
        try {
            // "R$array" is the binary name of the nested class R.array, which Class.forName needs.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$" + typeName(type));
            Field[] fields = cls.getFields();
            // getFields has no defined order, so sorting by name makes the result order
            // repeatable: fields color_b and color_a yield color_a's id first.
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            for (Field f : fields) {
                // Only plain int fields count, so int[] fields are left out.
                if (f.getType() == int.class && f.getName().startsWith(prefix)) {
                    ids.add(f.getInt(null));
                }
            }
        } catch (Exception e) {
            // Any reflective failure is printed, and the ids collected so far, possibly none, are
            // returned.
            e.printStackTrace();
        }
        return ids;
    }
}
