/*
 * Checks with Robolectric the row order DataItemAdapter gives: the data rows, then, when refunds
 * are passed, a refund header and one row per refund, and last one row holding the void and refund
 * buttons, which call the listener. With no refunds there is no header and the buttons follow the
 * data rows directly.
 */
package com.dorvatia.salespeed0.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.DataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataItemAdapterTest {
    /**
     * Each listener callback appends its word here, so one string shows both which buttons fired
     * and in what order.
     */
    private final StringBuilder clicks = new StringBuilder();
    private final DataItemAdapter.Listener listener = new DataItemAdapter.Listener() {
        @Override public void onCancelClick() { clicks.append("void "); }
        @Override public void onRefundClick() { clicks.append("refund "); }
    };

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dataRowsThenRefundHeaderAndRowsThenButtons() {
        Context c = RuntimeEnvironment.getApplication();
        List<DataItem> data = Arrays.asList(new DataItem("Amount", "HKD 10.00"), new DataItem("Ref", "123"));
        DataItemAdapter adapter = new DataItemAdapter(c, data,
                Arrays.asList(new DataItem("20250102103000", "HKD 2.50")), true, listener);

        // Two data rows, the refund header, one refund row and the button row make 5.
        assertEquals(5, adapter.getCount());
        View row = adapter.getView(1, null, null);
        assertEquals("Ref", text(row, R.id.tv_name));
        assertEquals("123", text(row, R.id.tv_value));
        // Position 2 is the header, whose text comes from the refund string resource rather than
        // from any DataItem.
        assertEquals(c.getString(R.string.trade_detail_refund), text(adapter.getView(2, null, null), R.id.tv));
        assertEquals("HKD 2.50", text(adapter.getView(3, null, null), R.id.tv_value));
        View buttons = adapter.getView(4, null, null);
        buttons.findViewById(R.id.btn_void).performClick();
        buttons.findViewById(R.id.btn_refund).performClick();
        assertEquals("void refund ", clicks.toString());

        // no refunds: no header, the buttons follow the data rows
        DataItemAdapter plain = new DataItemAdapter(c, data, new ArrayList<DataItem>(), false, listener);
        // With an empty refund list and false there is no header: 2 data rows plus the button row
        // make 3.
        assertEquals(3, plain.getCount());
        assertEquals("HKD 10.00", text(plain.getView(0, null, null), R.id.tv_value));
        assertNotNull(plain.getView(2, null, null).findViewById(R.id.btn_void));
    }
}
