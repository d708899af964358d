/*
 * Checks the older person picker and the deprecated polluter picker after logging in the seed
 * user: typed text filters the rows, emptying the box and using the keyboard's search action
 * brings every row back, and tapping a row returns the chosen bean in the result intent. Row
 * counts come from the adapter wrapped by HeaderViewListAdapter, so the header is not counted,
 * while click positions start at 1 because row 0 is the header.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.Person;
import com.alrolix.supervise.gty.bean.Polluter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The older person picker and the deprecated polluter picker search as the user types. */
public class LegacyPickersTest extends AppTestBase {

    @Before
    public void login() throws Exception {
        logInSeedUser();
    }

    /** Types the keyword and waits for that many rows. */
    private static ListView typeAndWait(Activity picker, String keyword, int rows) {
        ListView list = picker.findViewById(R.id.law_manual_list);
        // A null keyword only waits and leaves the box as it is.
        if (keyword != null) {
            ((TextView) picker.findViewById(R.id.key_word_ed)).setText(keyword);
        }
        // The wrapped adapter's count excludes the list's header and footer views.
        waitUntil(rows + " rows", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows);
        return list;
    }

    /** Empties the box, which keeps the rows, then taps the soft keyboard's search action. */
    private static void searchAllByKeyboardAction(Activity picker, int rows) {
        TextView key = picker.findViewById(R.id.key_word_ed);
        key.setText("");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        typeAndWait(picker, null, rows);
    }

    @Test
    public void personPickerTicksUserThenSearchesAsYouType() {
        SelectPersonActivity picker = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
        ListView list = typeAndWait(picker, null, 5);
        // Child 1 is the first row below the header, and its visible status icon shows that row
        // already ticked before any tap.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imv_status).getVisibility());
        typeAndWait(picker, "李四", 1);
        searchAllByKeyboardAction(picker, 5);
        typeAndWait(picker, "李四", 1).performItemClick(null, 1, 0);
        // The menu item with id 0 confirms the ticked persons and puts them into the PERSON_RESULT
        // extra.
        shadowOf(picker).clickMenuItem(0);
        List<Person> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PERSON_RESULT");
        assertEquals(1, picked.size());
        assertEquals("李四", picked.get(0).getXm());
    }

    @Test
    public void polluterPickerSearchesAsYouType() {
        SelectPolluterActivity picker = Robolectric.buildActivity(SelectPolluterActivity.class).setup().get();
        typeAndWait(picker, null, 15);
        typeAndWait(picker, "电镀", 2);
        searchAllByKeyboardAction(picker, 15);
        typeAndWait(picker, "电镀", 2).performItemClick(null, 1, 0);
        Polluter picked = shadowOf(picker).getResultIntent().getParcelableExtra("POLLUTER_RESULT");
        assertEquals("广州珠江电镀厂", picked.getWrymc());
    }
}
