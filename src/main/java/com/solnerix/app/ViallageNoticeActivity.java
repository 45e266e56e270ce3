/*
 * Implements the MyBaseActivity hooks with no behaviour: layout id 0, a null title, and empty
 * content and intent handlers.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;

import com.midalor.app.MyBaseActivity;

public class ViallageNoticeActivity extends MyBaseActivity {


    @Override
    protected int setContent() {
        return 0;
    }

    @Override
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void getContent(View view) {

    }

    @Override
    protected void sendIntent(Intent intent) {

    }
}
