/*
 * Base for map markers tied to a map SDK. It keeps the context, the map of type M, the position,
 * the SDK marker of type K once a subclass creates it, an optional click listener and an info
 * bubble view. Subclasses create, add and clear the marker, while the base fills the bubble
 * through setInfoWindowView; its shorter overloads default to no content and the hospital type.
 * The bubble is built in code, not from a layout, as a white, bordered, rounded vertical box with
 * a single-line title and a grey content line.
 */
package com.neusoft.gopayyt.base.lbs.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.base.lbs.data.NLatLng;

/**
 * 地图标注基类：持有地图、坐标、标注与气泡视图；具体地图（如 NBDMarker）实现标注的生成、添加与清除。
 *
 * @param <M> 地图 SDK 的地图类型
 * @param <K> 地图 SDK 的标注类型
 */
public abstract class BaseMarker<M, K> {

	/** 气泡类型：医院 */
	public static final int INFO_TYPE_HOSPITAL = 0;
	/** 气泡类型：药店 */
	public static final int INFO_TYPE_STORE = 1;

	protected Context context;

	protected M map;

	protected NLatLng latLng;

	/**
	 * This field is null until a subclass stores the marker it created, and getMarker returns
	 * whatever is here.
	 */
	protected K marker;

	protected MarkerOnClickListener<K> markerOnClickListener;

	protected InfoWindowView infoWindowView;

	public BaseMarker(Context context, M map, NLatLng latLng) {
		// Delegates with a null listener, so markers built this way have no click callback.
		this(context, map, latLng, null);
	}

	public BaseMarker(Context context, M map, NLatLng latLng, MarkerOnClickListener<K> onClickListener) {
		this.context = context;
		this.map = map;
		this.latLng = latLng;
		this.markerOnClickListener = onClickListener;
		// Each marker builds its own bubble view when it is constructed, even if the bubble is
		// never shown.
		this.infoWindowView = new InfoWindowView(context);
	}

	/**
	 * 生成标注
	 *
	 * @param zIndex     标注层级
	 * @param layoutFile 标注图标资源
	 */
	protected abstract void initMaker(int zIndex, int layoutFile);

	/**
	 * 把标注加到地图上
	 */
	protected abstract K addMaker(NLatLng latLng);

	/**
	 * 清除一个标注
	 */
	protected abstract void clearMaker(K marker);

	/**
	 * 清除地图上全部标注
	 */
	protected abstract void clearAllMaker();

	public K getMarker() {
		return marker;
	}

	/**
	 * 气泡只显示标题
	 */
	protected void setInfoWindowView(InfoWindowView view, String title) throws Exception {
		setInfoWindowView(view, title, null);
	}

	/**
	 * 气泡显示标题与内容
	 */
	protected void setInfoWindowView(InfoWindowView view, String title, String content) throws Exception {
		setInfoWindowView(view, title, content, INFO_TYPE_HOSPITAL);
	}

	/**
	 * 气泡显示标题与内容，按类型（医院/药店）区分颜色
	 */
	protected void setInfoWindowView(InfoWindowView view, String title, String content, int type) throws Exception {
		// A null view raises a checked Exception, which is why every overload declares throws
		// Exception and callers must catch it.
		if (view == null) {
			throw new Exception("No info window view!");
		}
		view.textViewTitle.setText(title);
		// Empty or null content hides the second line with GONE so the bubble shrinks to the
		// title. VISIBLE is set again in the other branch because a reused view may have been
		// hidden earlier.
		if (content == null || content.length() == 0) {
			view.textViewContent.setVisibility(android.view.View.GONE);
		} else {
			view.textViewContent.setVisibility(android.view.View.VISIBLE);
			view.textViewContent.setText(content);
		}
		// Only INFO_TYPE_STORE selects the store colour; every other value, for example 7, falls
		// back to the hospital colour.
		view.textViewTitle.setTextColor(type == INFO_TYPE_STORE ? Color.rgb(0x2E, 0x9E, 0x5B) : Color.rgb(0x1E, 0x88, 0xE5));
	}

	/**
	 * 标注气泡视图：标题与内容两行文字
	 */
	public static class InfoWindowView {

		public LinearLayout totalView;

		public TextView textViewTitle;

		public TextView textViewContent;

		public InfoWindowView(Context context) {
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are given in dp and scaled by screen density: at density 2.0 the padding is 16
			// px, the border 2 px and the corner radius 8 px.
			int padding = (int) (8 * density);

			totalView = new LinearLayout(context);
			totalView.setOrientation(LinearLayout.VERTICAL);
			totalView.setPadding(padding, padding, padding, padding);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setStroke((int) density, Color.rgb(0xDD, 0xDD, 0xDD));
			bg.setCornerRadius(4 * density);
			totalView.setBackgroundDrawable(bg);

			textViewTitle = new TextView(context);
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// The title stays on one line, so a long name is cut off rather than making the bubble
			// taller, while the content line may wrap.
			textViewTitle.setSingleLine(true);
			totalView.addView(textViewTitle, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			textViewContent = new TextView(context);
			textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textViewContent.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			totalView.addView(textViewContent, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
