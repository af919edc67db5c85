/*
 * A RelativeLayout that consumes every touch it receives and, on an ACTION_UP or ACTION_POINTER_UP
 * event, shows a long toast with the fragment_drugcart_disabled string, so touches never reach
 * what lies beneath it.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;

public class MaskView extends RelativeLayout {
	private Context context;
	
	public MaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MaskView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP){
			Toast.makeText(context, context.getResources().getString(R.string.fragment_drugcart_disabled), Toast.LENGTH_LONG).show();
		}
		// Returning true for every action, including the down event, claims the whole gesture, so
		// the later up events keep arriving here.
		return true;
	}
	

}
