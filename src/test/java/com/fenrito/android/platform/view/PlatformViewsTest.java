/*
 * Robolectric tests of two platform views. DateTimePicker must clamp the day when its month or
 * year wheel moves to a shorter month, and must report each change to its listener.
 * AutoLineFeedLayout must wrap children that no longer fit on a line and centre each child
 * vertically in its line.
 */
package com.fenrito.android.platform.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.fenrito.android.platform.R;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateTimePickerKeepsTheDayInsideTheMonthItTurnsTo() {
        // "date_time" makes the picker show date and time wheels. Children 0, 1 and 2 are then the
        // year, month and day wheels.
        DateTimePicker picker = new DateTimePicker(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.select_type, "date_time").build());
        picker.setDate(DateUtils.parseDate("2024-01-31 10:05"));
        assertEquals("2024-01-31 10:05", picker.getFormatValue());
        List<String> changes = new ArrayList<>();
        picker.setOnCalenderChangeListener(changes::add);

        ((WheelView) picker.getChildAt(1)).setCurrentItem(1); // February of a leap year
        assertEquals("2024-02-29 10:05", picker.getFormatValue());
        ((WheelView) picker.getChildAt(0)).setCurrentItem(99); // one year back
        assertEquals("2023-02-28 10:05", changes.get(changes.size() - 1));
        // The day wheel is zero-based, so day 28 is item 27.
        assertEquals(27, ((WheelView) picker.getChildAt(2)).getCurrentItem());
    }

    @Test
    public void autoLineFeedLayoutWrapsAndCentresChildrenInTheirLine() {
        AutoLineFeedLayout layout = new AutoLineFeedLayout(activity);
        for (int height : new int[]{40, 20, 40}) {
            View child = new View(activity);
            child.setLayoutParams(new ViewGroup.LayoutParams(100, height));
            layout.addView(child);
        }
        // Exactly 250 px wide with unbounded height, so the layout's own height comes from its
        // lines.
        layout.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());

        // Two lines of height 40 with the 10 px gap; the third child does not fit after 2 x (100 + 10).
        assertEquals(90, layout.getMeasuredHeight());
        assertEquals(2, layout.getLineNum());
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(10, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        // The second line starts below the first line's 40 px plus the 10 px gap: 40 + 10 = 50.
        assertEquals(50, layout.getChildAt(2).getTop());
    }
}
