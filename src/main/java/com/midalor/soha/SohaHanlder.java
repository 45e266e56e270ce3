/*
 * Implemented by components that receive the SohaContext they navigate through.
 */
package com.midalor.soha;

public interface SohaHanlder
{
	/**
	 * 设置SohaContext容器
	 */
	public void setSohaContext(SohaContext sohaContext);
}
