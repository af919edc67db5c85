/*
 * Shows a full-screen QR code scanner and returns the first decoded text to the caller. onCreate
 * puts a ZXingScannerView into the layout's content frame and makes the back image finish the
 * screen. The camera runs only between onResume and onPause. handleResult puts the decoded text
 * into the "result" extra, sets QRCODE_NUM as the result code and closes the activity. The nested
 * CustomViewFinderView is a square viewfinder that draws a white prompt under the scan frame.
 */
package com.neusoft.si.j2clib.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.activitys.v7.J2CSiAppCompatActivity;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 二维码扫描基类，（主要用于继承后处理扫描结果）
 */
public class BaseQrcodeActivity extends J2CSiAppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * 返回码
     */
    public static final int QRCODE_NUM = 12138;

    /**
     * 二维码扫描控件
     */
    private ZXingScannerView mScannerView;

    /**
     * 返回按钮
     */
    private ImageView iv_back;

    /**
     * 自定义二维码扫描框
     */
    private static class CustomViewFinderView extends ViewFinderView {

        /**
         * 提示文字
         */
        public static final String TRADE_MARK_TEXT = "请扫描二维码";

        /**
         * 文字大小
         */
        public static final int TRADE_MARK_TEXT_SIZE_SP = 16;

        /**
         * 文字画笔
         */
        public final Paint PAINT = new Paint();

        /**
         * 初始化
         * @param context
         */
        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        /**
         * 初始化
         * @param context
         * @param attrs
         */
        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            // Converts 16 sp to pixels with the display metrics, so the prompt follows the screen
            // density and the user's font scale.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);

            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The base finder is drawn first, so the prompt is painted on top of the mask and
            // frame.
            super.onDraw(canvas);
            drawTradeMark(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkWidth;
            float tradeMarkHeight = 10;
            if (framingRect != null) {
                // The baseline sits one text height plus 10 px below the frame, and x is the
                // frame's center. For example, a frame with left 100, right 500 and bottom 600,
                // and a 48 px text size, gives x = 300 and y = 658.
                tradeMarkHeight = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkWidth = framingRect.left + (framingRect.right - framingRect.left) / 2;
            } else {
                tradeMarkWidth = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            /** 添加文字 */
            PAINT.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkWidth, tradeMarkHeight, PAINT);
        }
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.j2clib_activity_qrcode_scan);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        iv_back = (ImageView) findViewById(R.id.imageViewBack);
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra("result",rawResult.getText());
        // The caller sees QRCODE_NUM as resultCode, not RESULT_OK, and must check for that value
        // to read the "result" extra.
        setResult(QRCODE_NUM,intent);
        mScannerView.resumeCameraPreview(this);
        finish();
    }
}
