/*
 * Opens screens straight from an intent built in the test, rather than by clicking through the
 * app, and checks what each one shows on start. The image viewer is given two image URLs and a
 * start position, and its page indicator is then followed through a page change. The door list and
 * the address entry screen are opened one after the other in one test.
 */
package com.solnerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the screens nothing in the app starts, opened by intent as their manifest entries allow. */
@RunWith(RobolectricTestRunner.class)
public class HouseScreensTest {

    @Test
    public void theImageViewerPagesThroughTheImagesItIsGiven() {
        AppHost.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.putExtra("imageUrls", new String[]{"http://images.community-app.example/static/community/11.png",
                "http://images.community-app.example/static/community/12.png"});
        // Positions are zero-based, so 1 selects the second of the two URLs. The indicator then
        // reads position + 1 over the count, which is 2/2.
        intent.putExtra("position", 1);
        Activity viewer = AppHost.start(intent);
        final TextView indicator = (TextView) viewer.findViewById(R.id.imageIndicatorTextView);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpager);
        assertEquals("2/2", indicator.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // A child count above zero shows the pager has built page views, not only an adapter that
        // reports a count.
        assertTrue(pager.getChildCount() > 0);

        // Moving to page 0 must turn the indicator into 1/2. This shows the text follows page
        // changes and is not only set on start.
        pager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
    }

    @Test
    public void theDoorListAndTheWrittenAddressScreensOpenByIntent() {
        AppHost.backend();
        Activity doors = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DoorListActivity.class));
        assertTrue(AppHost.texts(doors).contains("门列表"));
        Activity address = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WriteHomeAddressActivity.class));
        assertTrue(AppHost.texts(address).contains("绑定地址"));
        assertNotNull(address.findViewById(R.id.enter_address));
        // Nothing has been typed into the address field, so pressing complete must leave the
        // screen open.
        address.findViewById(R.id.write_complte_BTN).performClick();
        assertTrue(!address.isFinishing());
    }
}
