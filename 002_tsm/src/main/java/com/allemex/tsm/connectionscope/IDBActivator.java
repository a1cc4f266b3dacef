/*
 * Contract for components that supply ConnectionScope instances, as DBActivator does.
 */
package com.allemex.tsm.connectionscope;

public interface IDBActivator {

	public ConnectionScope createConnectionScope();
}
