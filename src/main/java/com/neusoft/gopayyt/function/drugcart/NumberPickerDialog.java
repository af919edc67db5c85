/*
 * Shows an AlertDialog holding a NumberPicker limited to 1 through PICKER_THRESHOLD, with the
 * current choice echoed in the title. The constructor inflates the layout, seeds the picker with
 * the given number and wires a change listener that updates num and rewrites the title. The
 * confirm button routes to onClick, which hands num to the listener set by setNumSetListener.
 * Cancel has no listener, so it only closes the dialog.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.neusoft.gopayyt.R;

/**
 * 数量选择Dialog
 *
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	public static final int  PICKER_THRESHOLD = 999;
	private Context context;
	private NumberPicker numberPicker;
	private int num;
	private OnNumSetListener onNumSetListener;
	
	public interface OnNumSetListener {
		void OnNumSet(AlertDialog dialog, int number);
	}
	
	@SuppressLint("InflateParams")
	public NumberPickerDialog(Context context, int num) {
		super(context);
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_dialog_numpicker, null);
		this.setView(view);
		
		this.num = num;
		
		numberPicker = (NumberPicker)view.findViewById(R.id.picker);
		numberPicker.setMaxValue(PICKER_THRESHOLD);
		numberPicker.setMinValue(1);
		numberPicker.setValue(this.num);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value is changed by scrolling rather than by typing.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				//更新当前所选值
				NumberPickerDialog.this.num = numberPicker.getValue();
				setDialogTitle();
			}
		});
		
		setButton(context.getResources().getString(R.string.action_confirm), this);
		setButton2(context.getResources().getString(R.string.action_cancel), (OnClickListener)null);
		
		setDialogTitle();
	}
	
	private void setDialogTitle(){
		setTitle(context.getResources().getString(R.string.fragment_drugcart_quantity) + num);		
	}
	
	public void setNumSetListener(OnNumSetListener onNumSetListener) {
		this.onNumSetListener = onNumSetListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener set, confirming just closes the dialog and the chosen number is
		// dropped.
		if(this.onNumSetListener != null){
			this.onNumSetListener.OnNumSet(this, this.num);
		}
	}
}
