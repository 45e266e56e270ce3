/*
 * Wraps a single NoPersonShopsResponse.NoPersonShop in a package-private data field with plain
 * accessors.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

public class NoPersonShopResponse extends BaseBean{
	
	NoPersonShopsResponse.NoPersonShop data;

	public NoPersonShopsResponse.NoPersonShop getData() {
		return data;
	}

	public void setData(NoPersonShopsResponse.NoPersonShop data) {
		this.data = data;
	}
	
}
