/*
 * Overlay for the cart that asks the user to log in. It inflates a layout holding a login button,
 * and a click runs the login flow through LoginManager. The overlay hides itself when the
 * LoginAgent callback executes.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;

/**
 * 
 * 购物车需要登录的View
 * 
 * 
 */
public class CartNeedLoginView extends RelativeLayout {

	private Context context;

	private Button buttonLogin;

	public CartNeedLoginView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CartNeedLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CartNeedLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Order matters: initEvent attaches a listener to buttonLogin, which only initView assigns.
	 */
	private void init() {
		initView();
		initData();
		initEvent();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.view_cart_need_login, null);
		if (view != null) {
			buttonLogin = (Button) view.findViewById(R.id.buttonLogin);
			addView(view);
		}
	}

	private void initData() {

	}

	private void initEvent() {
		buttonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginManager.run(context, new LoginAgent() {
					@Override
					public void execute() {
						// Setting GONE keeps the view in its parent, so it can be made visible
						// again later.
						CartNeedLoginView.this.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes every touch, so events do not reach the views behind this
		// overlay while it is shown.
		return true;
	}
}
