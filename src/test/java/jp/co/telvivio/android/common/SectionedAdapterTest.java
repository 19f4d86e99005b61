/*
 * A Robolectric test of SectionedAdapter, the slide menu's sectioned list. A header row comes
 * before each section's items, and positions run across all sections. The test supplies only the
 * header view, adds two sections of plain ArrayAdapters, and checks the count, which rows are
 * enabled and the item at each position.
 */
package jp.co.telvivio.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide menu's sectioned list: a header row before each section, positions counted across sections. */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void headersAreNotClickableAndItemsAreFoundAcrossSections() {
        Context context = RuntimeEnvironment.getApplication();
        // Subclasses are required only to build header rows; here each header is an empty View.
        SectionedAdapter adapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                return new View(context);
            }
        };
        adapter.addSection("A", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a1", "a2" }));
        adapter.addSection("B", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "b1" }));

        // The rows are header A, a1, a2, header B, b1: five in all, with the headers at positions
        // 0 and 3.
        assertEquals(5, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(2));
        assertEquals("a2", adapter.getItem(2));
        assertEquals("b1", adapter.getItem(4));
        // At a header position, getItem returns the section caption.
        assertEquals("B", adapter.getItem(3));
    }
}
