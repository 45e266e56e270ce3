package com.solnerix.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Job: the multi-shop cart (nothing starts it: by intent), on the rows it builds itself. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTrolleyTest {

    private static void tap(ListView list, int row, int button) {
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    @Test
    public void shopsAndItemsAreTickedCountedAndRemovedWithTheTotalFollowing() {
        Backend backend = AppHost.backend();
        AppHost.signedIn(backend, "1");
        AppHost.boot();
        AppHost.follow();
        ShoppingTrolleyActivity cart = AppHost.launch(ShoppingTrolleyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingTrolleyActivity.class));
        ListView rows = cart.findViewById(R.id.my_orders_listView);
        TextView total = cart.findViewById(R.id.total_money_tv);
        assertEquals(9, rows.getAdapter().getCount());

        tap(rows, 0, R.id.select_btn);       // the first shop: its two items
        assertEquals("合计：¥40", total.getText().toString());
        tap(rows, 1, R.id.add_btn);          // a ticked item, one more
        assertEquals("合计：¥60", total.getText().toString());
        tap(rows, 4, R.id.add_btn);          // an unticked one changes nothing
        assertEquals("合计：¥60", total.getText().toString());
        tap(rows, 4, R.id.select_btn);       // ticking it adds its line (2 x 20)
        assertEquals("合计：¥100", total.getText().toString());
        tap(rows, 2, R.id.minus_btn);        // down to none: the row goes
        assertEquals("合计：¥80", total.getText().toString());
        assertEquals(8, rows.getAdapter().getCount());

        cart.findViewById(R.id.select_all_btn).performClick();
        assertEquals("合计：¥140", total.getText().toString());
        cart.findViewById(R.id.select_all_btn).performClick();
        assertEquals("合计：¥0", total.getText().toString());
    }
}
