/*
 * Lets the user pick a nearby place from an AMap map and return it to the caller. The first good
 * network fix, or a tap on the map, sets a point. That point gets a marker and starts an
 * asynchronous POI search within 2000 metres, whose results fill the address list. isUserClickMap,
 * mClickLatLng and mLastAmapLocation are shared between the location callback, the tap handler and
 * activate, so a reactivation restores the last point. Tapping a row selects it and moves the
 * marker. The title-bar select action returns the selected row as JSON under "location" with
 * RESULT_OK, and back returns RESULT_CANCELED.
 */
package cn.talrator.merchant.activity.material.audit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.LocationAddressAdapter;
import cn.talrator.merchant.model.Location;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址定位
 */
public class RequestLocationActivity extends Activity implements LocationSource,
AMapLocationListener, AMap.OnMapClickListener, View.OnClickListener{

	private String TAG = getClass().getSimpleName();

	private MapView mapView;
	private AMap aMap;

	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Becomes true on the first handled fix or on any map tap, and nothing here sets it back to
	 * false. After that, periodic fixes no longer move the marker or rerun the search, so a tapped
	 * point is not overwritten.
	 */
	private boolean isUserClickMap = false;
	private LocationManagerProxy mAMapLocationManager;
	private AMapLocation mLastAmapLocation;
	/**
	 * The last tapped point; activate prefers it over the last fix when restoring the marker and
	 * list.
	 */
	private LatLng mClickLatLng;
	/**
	 * Replaced on every search call; the previous instance is kept only so its listener can be
	 * detached.
	 */
	private PoiSearch poiSearch;
	/**
	 * Stays empty, so the query is narrowed only by the category list and the circular bound.
	 */
	private String keyWord;
	private ListView addressListView;
	private View addressRequestingTip;
	private LocationAddressAdapter locationAddressAdapter;
	
	/**
	 * Category names joined by '|', passed as the type filter of the POI query.
	 */
	private static final String SEARCH_CONTENT = "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|"+
			"公司企业|道路附属设施|地名地址信息|商务住宅|政府机构及社会团体|交通设施服务|金融保险服务";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location);
		mapView = (MapView) findViewById(R.id.request_location_map);
		addressListView = (ListView) findViewById(R.id.request_location_address_list);
		addressRequestingTip = findViewById(R.id.request_location_address_empty_tip);
		locationAddressAdapter = new LocationAddressAdapter(this);
		addressListView.setAdapter(locationAddressAdapter);
		// MapView needs the activity's lifecycle forwarded, and its onCreate must run before
		// getMap; setUpMap and every later map call depend on aMap set here.
		mapView.onCreate(bundle);
		aMap = mapView.getMap();
		setUpMap();
		
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks only the tapped row as selected, so the select action later finds exactly
				// that row. It then moves the marker there without starting a new search.
				List<Location> locations = locationAddressAdapter.getLocations();
				for(int i = 0; i < locations.size(); i++)
					locations.get(i).setSelected(i == position);
				locationAddressAdapter.notifyDataSetChanged();
				LatLng latLng = new LatLng(locations.get(position).getLatitude(), locations.get(position).getLongitude());
				drawMarkers(latLng);
			}
		});
		keyWord = "";
		((TextView)findViewById(R.id.title_name)).setText("位置");
		((TextView)findViewById(R.id.title_operator)).setText("选择");
		findViewById(R.id.title_operator).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		CameraUpdateFactory.zoomTo(32);
		aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
		// With this activity as location source, enabling the location layer makes the map call
		// activate and later deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void onProviderDisabled(String arg0) {
		Logs.d(TAG, "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String arg0) {
		Logs.d(TAG, "onProviderEnabled");
	}

	@Override
	public void onLocationChanged(android.location.Location arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		Logs.d(TAG, "onStatusChanged");
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Logs.v(TAG, "onLocationChanged amapLocation = " + amapLocation);
		// Fixes that arrive after deactivate has cleared mListener are ignored.
		if (mListener != null && amapLocation != null) {
			// Error code 0 is a usable fix; any other code is only logged and leaves
			// mLastAmapLocation unchanged.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				mLastAmapLocation = amapLocation;
				// Only the first good fix moves the camera to zoom 16 and starts a search. Later
				// fixes still refresh mLastAmapLocation for use on reactivation.
				if(!isUserClickMap) {
					isUserClickMap = true;
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					LatLng latLng = new LatLng(mLastAmapLocation.getLatitude(),mLastAmapLocation.getLongitude(),true);
					drawMarkers(latLng);
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
					search(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude());
				}
			} else {
				Logs.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Logs.e(TAG, "activate");
		mListener = listener;
		// The manager is created once per activation and asks for network fixes every 1000 ms with
		// a 15 m minimum distance. deactivate destroys it and nulls it, so this branch runs again
		// after a pause.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 此方法为每个固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 1000, 15, this);
		}
		// The last fix outlives deactivate, so on reactivation the marker and list are restored at
		// once instead of waiting for a new fix; a tapped point is restored instead of the fix.
		if(mClickLatLng != null) {
			search(mClickLatLng.latitude, mClickLatLng.longitude);
			drawMarkers(mClickLatLng);
		} else if(mLastAmapLocation != null) {
			search(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude());
			LatLng latLng = new LatLng(mLastAmapLocation.getLatitude(),mLastAmapLocation.getLongitude());
			drawMarkers(latLng);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		Logs.e(TAG, "deactivate");
		// Clearing the listener makes onLocationChanged drop any callback that is still pending.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	public void drawMarkers(LatLng latLng) {
		// Clearing all overlays first keeps at most one marker on the map.
		aMap.clear();// 清掉所有的点
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLng.latitude, latLng.longitude)));
		Logs.e(TAG, "drawMarkers " + latLng.toString());
		aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.defaultMarker())
				.draggable(true));// 设置标记是否可拖拽
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Setting the flag stops later location fixes from replacing the tapped point with the
		// device position.
		isUserClickMap = true;
		mClickLatLng = latLng;
		Logs.e(TAG, "onMapClick" + latLng.toString());
		drawMarkers(latLng);
		search(latLng.latitude, latLng.longitude);
	}

	/**
	 * Detaching the old listener keeps results from an earlier, slower search from overwriting
	 * this one. The list is cleared and the loading tip shown before the new query starts. Results
	 * arrive on a callback and are posted back to the UI thread.
	 */
	public void search(final double latitude, final double longitude) {
		if (poiSearch != null) {
			poiSearch.setOnPoiSearchListener(null);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addressRequestingTip.setVisibility(View.VISIBLE);
				locationAddressAdapter.dataChange(null);
			}
		});
		PoiSearch.Query query = new PoiSearch.Query(keyWord, SEARCH_CONTENT, "029");// keyword，查询字符串
		// Only the first page, up to 300 items, is requested, so any results past that are not
		// shown.
		query.setPageSize(300);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail,
					int rCode) {
				Logs.e(TAG, "onPoiItemDetailSearched");
			}

			@Override
			public void onPoiSearched(final PoiResult result, int rCode) {
				Logs.e(TAG, "onPoiSearched");
				// rCode 返回结果成功或者失败的响应码。0为成功，其他为失败
				if (rCode == 0) {
					final List<Location> locations = new ArrayList<Location>();
					List<PoiItem> list = result.getPois();
					// Each POI becomes a Location whose address is province, city, district and
					// snippet joined by single spaces, with the title and coordinates copied as
					// they are.
					for (int i = 0; i < list.size(); i++) {
						PoiItem poiItem = list.get(i);
						String cityCode = poiItem.getCityCode(), 
								cityName = poiItem.getCityName(), 
								typeDes = poiItem.getTypeDes(), 
								provinceName = poiItem.getProvinceName(), 
								title = poiItem.getTitle(), 
								area = poiItem.getAdName(),
								snippt = poiItem.getSnippet();
						Logs.v(TAG, "cityCode = " + cityCode 
								+ ", cityName = " + cityName
								+ ", typeDes = " + typeDes
								+ ", provinceName = " + provinceName
								+ ", snippt = " + snippt);
						StringBuilder builder = new StringBuilder();
						builder.append(poiItem.getProvinceName()).append(" ").append(poiItem.getCityName())
						.append(" ").append(area).append(" ").append(snippt);
						Logs.v(TAG, "address = " + builder.toString());
						Location location = new Location();
						location.setAddress(builder.toString());
						location.setTitle(title);
						location.setLatitude(poiItem.getLatLonPoint().getLatitude());
						location.setLongitude(poiItem.getLatLonPoint().getLongitude());
						locations.add(location);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addressRequestingTip.setVisibility(View.INVISIBLE);
							// The first result is preselected so the select action works without a
							// tap. An empty result still reaches the adapter, leaving the list
							// empty with the tip hidden.
							if(locations.size() > 0) {
								locations.get(0).setSelected(true);
								locationAddressAdapter.dataChange(locations);
								addressListView.setSelection(0);
							}else 
								locationAddressAdapter.dataChange(locations);
						}
					});
				} else {
					// a failed search hides the tip and says so, leaving the list empty
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addressRequestingTip.setVisibility(View.INVISIBLE);
							ToastUtils.makeTextShort(R.string.net_fail);
						}
					});
				}
			}
		});
		LatLonPoint poiont = new LatLonPoint(latitude, longitude);
		// The search area is a circle of 2000 metres around the given point.
		poiSearch.setBound(new PoiSearch.SearchBound(poiont, 2000, true));
		poiSearch.searchPOIAsyn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground; the stored point lets
		// activate redraw the marker and list afterwards.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back : {
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		case R.id.title_operator : {
			// If the list is empty, the user is asked to pick a place. Otherwise the first
			// selected row is returned. If no row is selected, nothing happens and the screen
			// stays open.
			List<Location> locations = locationAddressAdapter.getLocations();
			if(locations == null || locations.size() == 0)
				ToastUtils.makeTextShort("请选择一个位置。");
			else {
				for(Location location : locations) {
					if(location.isSelected()) {
						Intent intent = new Intent();
						intent.putExtra("location", GsonUtil.toJson(location));
						setResult(Activity.RESULT_OK, intent);
						finish();
						// This break only leaves the loop; the outer break below leaves the case.
						break;
					}
				}
			}
			break;
		}
		}
	}
}
