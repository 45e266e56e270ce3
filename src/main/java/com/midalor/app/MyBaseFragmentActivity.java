package com.midalor.app;

import com.midalor.mylibrary.MyFragmentActivity;

/**
 * 使用fragment的Activity的基类
 */
public abstract class MyBaseFragmentActivity extends MyFragmentActivity {

}
