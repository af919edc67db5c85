/*
 * Declares reOrder(start, end) for adapters to implement with two positions.
 */
package com.neusoft.gopayyt.home.draggridview;

public interface DragAdapterInterface {
	public void reOrder(int start, int end); 
}
