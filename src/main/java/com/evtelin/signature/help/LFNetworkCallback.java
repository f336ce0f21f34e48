/*
 * Subclasses must handle completed JSON; failed defaults to doing nothing.
 */
package com.evtelin.signature.help;

public abstract class LFNetworkCallback{

	public abstract void completed(String json);

	public void failed(int code,String msg)
	{
	}

}
