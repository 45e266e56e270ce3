/*
 * Builds a portrait-only AppCompat screen with no system title bar, where activity_base supplies a
 * title bar (left button, title text, right button) above a LinearLayout that receives the
 * subclass's own layout. onCreate runs a fixed order: theme and window setup before
 * super.onCreate, then registration of a weak reference with AppManagers, then the hooks
 * sendIntent, setContent, setTitleStr and getContent. Because of that order, sendIntent runs
 * before any view field or the inflater is set. onDestroy removes the same reference, and the
 * public helpers show, hide or restyle title bar parts after onCreate.
 */
package com.midalor.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;

import java.lang.ref.WeakReference;

import util.AppManagers;

import widget.progress.SpotsDialog;

/**
 * activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Points at this activity and is set first in onCreate, so subclasses can use it as a Context
	 * from any hook.
	 */
	public Context context;
	/**
	 * 左上角按钮
	 */
	public TextView leftButton;// 左上角按钮
	/**
	 * 右上角按钮
	 */
	public TextView rightButton;// 右上角按钮
	/**
	 * Title显示的View
	 */
	private TextView titleTexView;
	/**
	 * 用于填充内容的父布局
	 */
	private LinearLayout content;
	/**
	 * 填充到content的View
	 */
	private View contentView;

	public BitmapTools bitmapTools;

	/**
	 * 小菊花
	 */
	public SpotsDialog spotsDialog;

	/**
	 * 用于存储activity
	 */
	private AppManagers appManagers;
	/**
	 * The same reference object is pushed to AppManagers in onCreate and passed to removeTask in
	 * onDestroy.
	 */
	private WeakReference<Activity> stackActivity;

	/**
	 * 此变量决定 是否全屏
	 */
	private boolean mAllowFullScreen = true;

	public LayoutInflater inflater;

	private RelativeLayout rl_base_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// The theme is set before super.onCreate and before any view is inflated, so both the base
		// layout and the subclass content use it.
		setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
		//baseActivity屏幕竖向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mAllowFullScreen) {
			// Window features must be requested before setContentView, because Android rejects the
			// request once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);//去除系统标题
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base); // 加载基类视图

		spotsDialog = new SpotsDialog(this);
		appManagers = AppManagers.getAppManager();
		stackActivity = new WeakReference<>(this);
		appManagers.pushTask(stackActivity);
		// This runs before initview and setContentId, so leftButton, the title view, inflater and
		// the content view are all still null inside sendIntent.
		sendIntent(getIntent());
		inflater = LayoutInflater.from(this);
		initview(); // 初始化控件
		// This needs the inflater set on the line above. The subclass layout id is inflated and
		// added under the title bar.
		setContentId(setContent()); // 设置内容显示
		setTitle(setTitleStr()); //设置Title显示

		// Called last, so the subclass gets a view that is already attached and a title that is
		// already set.
		getContent(getLyContentView());
	}

	@Override
	protected void onResume() {
		//baseActivity屏幕竖向
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * 初始化TitleLayout控件
	 */
	private void initview() {

		leftButton = (TextView) findViewById(R.id.left_top_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding to an overridable method lets a subclass replace the default
				// finish().
				leftButtonclick(v);
			}
		});
		rightButton = (TextView) findViewById(R.id.right_top_button);
		titleTexView = (TextView) findViewById(R.id.title);
		/**
		 * R.id.content_layout是布局文件activity_base.xml的中间填充内容的LinearLayout
		 */
		content = (LinearLayout) findViewById(R.id.content_layout);
		rl_base_title = (RelativeLayout) findViewById(R.id.rl_base_title);
	}

	/**
	 * 左上角按钮响应，默认 finish()，
	 * 如果activity中包含leftButton，且有特殊功能，需要重写此方法
	 *
	 * @param view
	 */
	protected void leftButtonclick(View view) {
		finish();
	}

	/**
	 * 根据传入的资源id，来设置内容的视图
	 *
	 * @param resId
	 */
	private void setContentId(int resId) {

		// Inflating with a null root drops the layout root's own layout_ attributes, so
		// MATCH_PARENT params are applied explicitly below.
		contentView = inflater.inflate(resId, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		// If content_layout is missing, the view is still inflated and returned by
		// getLyContentView, but it is never shown.
		if (this.content != null) {
			this.content.addView(contentView);
		}
	}

	/**
	 * 获取View视图 ，供子类使用
	 */
	public View getLyContentView() {
		return contentView;
	}

	public RelativeLayout getRlTitle() {
		return rl_base_title;
	}

	/**
	 * 获得titleTexView
	 *
	 * @return 供子控件使用
	 */
	public TextView getTitleTexView() {
		return titleTexView;
	}

	/**
	 * 获得leftButton 当setbtn_leftRes(int resId)
	 * 无法满足需求可以通过此方法 从而获得leftButton进行操作
	 */
	public TextView getbtn_left() {
		return leftButton;
	}

	/**
	 * 获得rightButton 当setbtn_rightRes(int resId)
	 * 无法满足需求可以通过此方法从而获得rightButton进行操作
	 */
	public TextView getbtn_right() {
		return rightButton;
	}

	/**
	 * 设置标题
	 *
	 * @param str
	 */
	public void setTitle(String str) {

		// Guards calls made before initview has run, when titleTexView is still null.
		if (titleTexView != null) {
			titleTexView.setText(str);
		}

	}

	/**
	 * 设置标题 在此处直接传入strings的id
	 *
	 * @param string_id
	 * @see Activity#setTitle(int)
	 */
	@Override
	public void setTitle(int string_id) {
		// Overrides Activity.setTitle(int), so resource titles go to the custom title TextView
		// instead of the window title.
		titleTexView.setText(getString(string_id));
	}

	/**
	 * 设置左上角leftButton的背景图片
	 *
	 * @param resId
	 */
	public void setbtn_leftRes(int resId) {
		if (leftButton != null) {
			leftButton.setBackgroundResource(resId);
		}
	}

	/**
	 * Hides the whole title bar, buttons included. GONE also frees its space for the content.
	 */
	public void hideBaseTitleRelative() {
		if (rl_base_title != null) {
			rl_base_title.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右上角rightButton的背景图片
	 *
	 * @param resId
	 */
	public void setbtn_rightRes(int resId) {
		if (rightButton != null) {
			rightButton.setBackgroundResource(resId);
		}
	}

	/**
	 * 隐藏标题
	 */
	public void hideTitleView() {
		if (titleTexView != null) {
			titleTexView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏左上角的按钮
	 */
	public void hidebtn_left() {
		if (leftButton != null) {
			leftButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏右上角的按钮
	 */
	public void hidebtn_right() {
		if (rightButton != null) {
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示左上角的按钮
	 */
	public void showbtn_left() {
		if (leftButton != null) {
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示右上角的按钮
	 */
	public void showbtn_right() {
		if (rightButton != null) {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deregisters the reference that onCreate pushed.
		appManagers.removeTask(stackActivity);
	}

	/**
	 * 返回到Title下的内容视图
	 */
	protected abstract void getContent(View lyContentView);

	/**
	 * 实现 传入 Intent
	 *
	 * @param intent
	 */
	protected abstract void sendIntent(Intent intent);

	/**
	 * 设置内容显示 在Activity中实现此方法， 只需 return R.layout.***; 即可实现内容显示。
	 */
	protected abstract int setContent();

	/**
	 * 设置Title显示
	 */
	protected abstract String setTitleStr();
}
