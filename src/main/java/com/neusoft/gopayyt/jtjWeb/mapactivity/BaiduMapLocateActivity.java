/*
 * Shows one institution's location on a Baidu map and offers to navigate there or dial its phone.
 * onCreate reads the latitude, longitude and name extras, closes with a toast if any is empty, and
 * otherwise builds mLatLng. initBaiduMap centers the map on mLatLng, and initPop adds a marker and
 * an info window with name, go and phone views. The go view passes mLatLng to startNative_Baidu,
 * which falls back to an install prompt.
 */
package com.neusoft.gopayyt.jtjWeb.mapactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.si.base.core.utils.StrUtil;

/**
 * 百度地图的定位界面
 * 
 *
 */
public class BaiduMapLocateActivity extends SiActivity {

	/** 地图界面 */
	private MapView mMapView;

	/** 百度地图 */
	private BaiduMap mBaiduMap;

	/** 定位管理器 */
	private LocationManager locationManager;

	/** 当前方位的provider */
	private String provider;

	/** 展现当前地址位置的布局 */
	private InfoWindow mInfoWindow;

	/** 百度地图的标志 */
	private Marker mMarker;

	/** 百度地图覆盖层的options */
	private OverlayOptions overlayOptions;

	/**
	 * Destination built once in onCreate from the latitude and longitude extras; the map center,
	 * the marker, the info window and navigation all read it.
	 */
	private LatLng mLatLng;

	/** 默认的标志放大倍数 */
	private static final float DEFAULT_ZOOM = 14F;

	public static final String STR_EXTRA_LATITUDE = "latitude";

	public static final String STR_EXTRA_LONGIITUDE = "longitude";

	public static final String STR_EXTRA_INSTITUTION_NAME = "institutionName";

	private String latitude;

	private String longitude;

	/**
	 * 机构名称
	 */
	private String institutionlName;

	private String mUid = null;

	/** 自身的locaiton */
	private double selfLat;

	private double selfLon;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map_locate);

		Intent receiveIntent = getIntent();
		longitude = receiveIntent.getStringExtra(STR_EXTRA_LONGIITUDE);
		latitude = receiveIntent.getStringExtra(STR_EXTRA_LATITUDE);
		institutionlName = receiveIntent.getStringExtra(STR_EXTRA_INSTITUTION_NAME);

		// All three extras must be non-empty; returning after finish keeps the later setup from
		// running with a null mLatLng.
		if (StrUtil.isEmpty(longitude) || StrUtil.isEmpty(latitude) || StrUtil.isEmpty(institutionlName)) {
			Toast.makeText(this, "对不起，信息不全，无法展示！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// LatLng takes latitude first, though the extras are read longitude first.
			mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		}

		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		}, getResources().getString(R.string.activity_aboutus_title));
		// Applied after the first action bar setup, with a fixed title and a back listener that
		// finishes the activity.
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		}, "机构位置");
		// initView must come first, since initBaiduMap and initPop use the mBaiduMap it sets.
		initView();
		initData();
		initEvent();
		initBaiduMap();
		initPop();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initView() {
		// 获取地图控件引用
		mMapView = (MapView) this.findViewById(R.id.bmapView);
		// 获取当前的百度地图的引用
		mBaiduMap = mMapView.getMap();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initData() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initEvent() {

	}

	/**
	 * 初始化百度地图的内容
	 */
	private void initBaiduMap() {
		// Centering and zooming are sent as two separate status updates, so the map ends centered
		// on the target at zoom level 14.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
		mBaiduMap.setMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * 初始化地图上的pop信息
	 */
	private void initPop() {

		overlayOptions = new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(0).draggable(false);
		mMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		// 通过LayoutInflater来生成
		View view = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		TextView textCache = (TextView) view.findViewById(R.id.textcache);
		TextView go = (TextView) view.findViewById(R.id.go);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		// The phone number comes unchecked from the tel extra, which onCreate does not require.
		phone.setText(getIntent().getStringExtra("tel"));
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startNative_Baidu(BaiduMapLocateActivity.this, mLatLng);

			}
		});
		
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent in1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getIntent().getStringExtra("tel")));  
				  startActivity(in1);  
				
			}
		});

		
		textCache.setText(institutionlName);

		// 创建InfoWindow
		LatLng ll = mMarker.getPosition();
		// The int cast applies before the sign flip, so a dimension of 30.6 px becomes an offset
		// of -30.
		mInfoWindow = new InfoWindow(view, ll, (int) getResources().getDimension(R.dimen.pop_margin) * -1);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			// mMapView is still null when onCreate finished early over missing extras, since
			// initView never ran; finishing inside onCreate goes straight to onDestroy.
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	public void showDialog() {

		// Shown by startNative_Baidu when the navigation intent cannot be parsed or started;
		// confirming asks OpenClientUtil to get the Baidu Map app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(BaiduMapLocateActivity.this);
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 调用百度地图app进行导航
	 * 
	 * @param context
	 * @param endLocation
	 */
	public void startNative_Baidu(Context context, LatLng endLocation) {

		// A coordinate of exactly 0 on either axis counts as missing, so the call then does
		// nothing.
		if (null == endLocation || endLocation.latitude == 0 || endLocation.longitude == 0) {
			return;
		}
		String names = institutionlName;

		String endString = genLatlngString(endLocation);

		StringBuffer stringBuffer = new StringBuffer("intent://map/direction?destination=");
		stringBuffer.append("latlng:").append(endString).append("|name:" + names).append("&mode=driving&src=").append("示例应用#Intent;");

		stringBuffer.append("scheme=bdapp;package=com.baidu.BaiduMap;end");

		Intent intent = null;
		try {

			// Intent.getIntent parses the URI; if no activity handles it, startActivity throws and
			// the catch shows the install dialog instead.
			intent = Intent.getIntent(stringBuffer.toString());
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showDialog();

		}
	}

	// 拼装位置的 纬度 +','+ 经度
	private String genLatlngString(LatLng latLng) {
		StringBuilder sb = new StringBuilder();

		// Uses Double's default text form, so 39.9 and 116.4 give 39.9,116.4.
		sb.append(latLng.latitude).append(",").append(latLng.longitude);

		return sb.toString();
	}
}
