/*
 * Only passes its type value on to the ViewBaseBean constructor, adding no state.
 */
package com.midalor.entity;

public class MainTopView extends ViewBaseBean {

	public MainTopView(int type) {
		super(type);

	}

}
