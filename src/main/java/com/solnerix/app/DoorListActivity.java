/*
 * A door list screen on MyBaseActivity that supplies only its layout and title, while getContent
 * and sendIntent are left empty, so no data is loaded.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;

import com.midalor.app.MyBaseActivity;

public class DoorListActivity extends MyBaseActivity {
    @Override
    protected int setContent() {
        return R.layout.activity_door_list;
    }

    @Override
    protected String setTitleStr() {
        return "门列表";
    }

    @Override
    protected void getContent(View view) {

    }

    @Override
    protected void sendIntent(Intent intent) {

    }
}
