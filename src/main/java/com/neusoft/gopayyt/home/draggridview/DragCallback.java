/*
 * Two callbacks, one at drag start and one at end, each given the first visible position.
 */
package com.neusoft.gopayyt.home.draggridview;

public interface DragCallback {

	public void startDrag(int curFirstVisiblePosition);
	
	public void endDrag(int curFirstVisiblePosition);

}
