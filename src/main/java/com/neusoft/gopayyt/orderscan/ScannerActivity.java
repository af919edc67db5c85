/*
 * Hosts a ZXing camera scanner whose view finder also draws a hint text under a square framing
 * rectangle, and hands the first decoded text back to the calling activity. onCreate places the
 * scanner view inside content_frame. onResume registers this activity as the result handler and
 * starts the camera, and onPause stops it again. handleResult can show the text in a toast when
 * the "isShow" extra was true, then returns it under "value" with RESULT_OK and finishes. Leaving
 * with the back button returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.orderscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.Result;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫码
 */
public class ScannerActivity extends SiActivity implements
		ZXingScannerView.ResultHandler {

	/**
	 * Created in onCreate; the camera runs only between onResume and onPause.
	 */
	private ZXingScannerView mScannerView;
	/**
	 * Read from the "isShow" intent extra, which defaults to false. When true, handleResult toasts
	 * the decoded text before returning it.
	 */
	private boolean isShow = false;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		setContentView(R.layout.activity_scanner);
		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		// Anonymous subclass that replaces the library's view finder factory, so the scanner draws
		// CustomViewFinderView instead of the default finder.
		mScannerView = new ZXingScannerView(this) {
			@Override
			protected IViewFinder createViewFinderView(Context context) {
				return new CustomViewFinderView(context);
			}
		};
		contentFrame.addView(mScannerView);
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void onDestroy() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A loose tolerance lets the library accept a wider range of camera preview aspect ratios
		// for this view.
		mScannerView.setAspectTolerance(0.5f);
		// 当前类包含处理结果的方法，所以是this
		mScannerView.setResultHandler(this);
		// The handler is registered before the camera starts, so any decoded frame already has a
		// receiver.
		mScannerView.startCamera();
		mScannerView.setAutoFocus(true);
	}

	@Override
	protected void initData() {
		// ActionBar
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						ScannerActivity.this.onBackPressed();
					}
				}, getResources().getString(R.string.settings_scan));

		isShow = getIntent().getBooleanExtra("isShow", false);

	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation gives the caller RESULT_CANCELED and no data.
		setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		if (isShow) {
			Toast.makeText(this, rawResult.getText(), Toast.LENGTH_LONG).show();
		}

		// The decoded text travels in the extras under the key "value" with RESULT_OK. The
		// activity then finishes, so one launch returns one scan.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("value",rawResult.getText() );
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Viewfinder that draws a hint text under the framing rectangle
	 */
	private static class CustomViewFinderView extends ViewFinderView {
		public final static String TRADE_MARK_TEXT = "请扫描二维码";
		public final static int TRADE_MARK_TEXT_SIZE_SP = 16;
		/**
		 * One white, anti-aliased paint per view. Its text size is 16sp converted to pixels. For
		 * example, at a display density of 2.0 and font scale 1, the size is 32 px.
		 */
		public final Paint PAINT = new Paint();

		public CustomViewFinderView(Context context) {
			super(context);
			init();
		}

		public CustomViewFinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		private void init() {
			PAINT.setColor(Color.WHITE);
			PAINT.setAntiAlias(true);
			float textPixelSize = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, TRADE_MARK_TEXT_SIZE_SP,
					getResources().getDisplayMetrics());
			PAINT.setTextSize(textPixelSize);
			// Keeps the framing rectangle square.
			setSquareViewFinder(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// The finder is drawn first, so the hint text paints over it.
			super.onDraw(canvas);
			drawTradeMark(canvas);
		}

		private void drawTradeMark(Canvas canvas) {
			Rect framingRect = getFramingRect();
			float tradeMarkTop;
			float tradeMarkLeft;
			if (framingRect != null) {
				// The baseline sits one text height plus 10 px below the frame, and x is the
				// frame's horizontal centre. For example, bottom 800, text size 32, left 100 and
				// right 500 give y = 842 and x = 300. Centre alignment then centres the text on x.
				tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
				tradeMarkLeft = framingRect.left;
				tradeMarkLeft = framingRect.left
						+ (framingRect.right - framingRect.left) / 2;
			} else {
				// Fallback position used while no framing rectangle exists.
				tradeMarkTop = 10;
				tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
			}
			PAINT.setTextAlign(Align.CENTER);
			canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
		}
	}

}
