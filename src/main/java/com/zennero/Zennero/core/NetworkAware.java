/*
 * Callback pair through which an implementer is told that network connectivity was gained or lost.
 */
package com.zennero.Zennero.core;

public interface NetworkAware
{
	public void onNetworkConnected();

	public void onNetworkDisconnected();


}
