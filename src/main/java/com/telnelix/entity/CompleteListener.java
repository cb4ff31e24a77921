/*
 * Callback DrogActor fires through canCheck when a piece lands on its matching square.
 */
package com.telnelix.entity;

public interface CompleteListener {
	void canCheck();
}
