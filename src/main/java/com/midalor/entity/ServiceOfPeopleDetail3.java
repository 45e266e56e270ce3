/*
 * Holds a total count on top of ServiceOfPeopleDetailBean and is built only with a viewType.
 */
package com.midalor.entity;

public class ServiceOfPeopleDetail3 extends ServiceOfPeopleDetailBean{
	private int total;

	public ServiceOfPeopleDetail3(int viewType) {
		super(viewType);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
