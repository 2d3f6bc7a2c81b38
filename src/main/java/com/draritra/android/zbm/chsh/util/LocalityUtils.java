/*
 * Holds shared location constants and turns an AMap location result into text. A null location
 * gives null, and a GPS fix gives an empty string. A successful fix from any other provider gives
 * province, city and district joined without separators, and any nonzero error code gives a fixed
 * Chinese failure message.
 */
package com.draritra.android.zbm.chsh.util;

import com.amap.api.location.AMapLocation;

public class LocalityUtils {

	public static final String URL_H5LOCATION = "file:///android_asset/location.html";
	public static final int MSG_LOCATION_START = 0;
	public static final int MSG_LOCATION_FINISH = 1;
	public static final int MSG_LOCATION_STOP = 2;
	
	public static final String KEY_URL = "URL";

	/**
	 * synchronized on the class, so concurrent callers format one at a time.
	 */
	public static synchronized String getLocationStr(AMapLocation location) {
		if (null == location) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		if (location.getErrorCode() == 0) {
			if (location.getProvider().equalsIgnoreCase(
					android.location.LocationManager.GPS_PROVIDER)) {
				// 判断是否为gps定位结果

			} else {
				// 判断是否为网络定位结果
				sb.append(location.getProvince());
				sb.append(location.getCity());
				sb.append(location.getDistrict());
								
			}
		} else {
			sb.append("定位失败，请打开网络链接");
		}		

		return sb.toString();
	}

}
