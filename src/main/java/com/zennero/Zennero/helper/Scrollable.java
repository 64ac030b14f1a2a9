/*
 * Lets a container ask a screen to jump back to its top.
 */
package com.zennero.Zennero.helper;

public interface Scrollable {
	public void shouldScrollToTop();
}
