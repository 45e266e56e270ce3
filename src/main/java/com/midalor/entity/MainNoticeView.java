/*
 * Only forwards its type value to the ViewBaseBean constructor and adds nothing else.
 */
package com.midalor.entity;

public class MainNoticeView extends ViewBaseBean {

	public MainNoticeView(int type) {
		super(type);

	}

}
