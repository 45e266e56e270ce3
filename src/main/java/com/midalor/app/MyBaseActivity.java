package com.midalor.app;

import com.midalor.mylibrary.BaseActivity;

/**
 * 应用内activity的基类
 */
public abstract class MyBaseActivity extends BaseActivity {

}
