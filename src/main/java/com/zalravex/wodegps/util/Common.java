/*
 * Static helpers for the map screens. processInternetGetXml posts form pairs to a URL and returns
 * the lower-cased body, and getNodeListByXMLAndTagName turns such text into DOM node lists. Other
 * helpers convert between Location, microdegree GeoPoint, address lines and "lat,lon" text. The
 * set* methods append MyOverLay instances, each with a mode number, to a MapView's overlay list,
 * and resetOverlay clears that list. Network and location results are recorded in Memory.isNetWork
 * and Memory.flagLocation, and the println helpers print only when Const's output flags are set.
 */
package com.zalravex.wodegps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Common {

	// 获取InternetXML信息（可带参数或空参数）
	public static String processInternetGetXml(String url,
			ArrayList<String> listName, ArrayList<String> listValue) {
		// Returns the response body trimmed and lower-cased, and sets Memory.isNetWork true. Any
		// exception returns "" and sets it false instead; the finally block still shuts the client
		// down first.
		String strRet = "";
		// 获取Internet中的信息
		println(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httpost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// A null or empty listName posts an empty form. Otherwise listValue.get(i) is paired
			// with listName.get(i), so a shorter listValue throws, and the catch turns that into a
			// "" result.
			if (!(listName == null || listName.size() == 0)) {
				for (int i = 0; i < listName.size(); i++) {
					nvps.add(new BasicNameValuePair(listName.get(i), listValue
							.get(i)));
				}
			}
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpclient.execute(httpost);

			HttpEntity entity = response.getEntity();
			strRet = EntityUtils.toString(entity);
			// Lower-casing applies to the whole body, so callers must match tags and values in
			// lower case; for example, <Status>OK</Status> arrives as <status>ok</status>.
			strRet = strRet.trim().toLowerCase();
			httpclient.getCookieStore().getCookies();

			if (entity != null) {
				// The body has already been copied into strRet, so this only releases the
				// remaining stream.
				entity.consumeContent();
			}
			httpclient.getCookieStore().getCookies();
			Memory.isNetWork = true;
		} catch (Exception ex) {
			Memory.isNetWork = false;
			return "";
		} finally {
			// 每次请求后关闭连接
			httpclient.getConnectionManager().shutdown();
		}
		println(strRet);
		return strRet;
	}

	// 通过xml和node名称解析成NodeList
	public static NodeList getNodeListByXMLAndTagName(String xml,
			String tagName) {
		// Returns null when parsing fails, so callers must check before use. On success the list
		// holds every element named tagName in document order and may be empty.
		NodeList nodeList = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// keep the parser from resolving external entities where it supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parsers without these features are used as they are
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			nodeList = doc.getElementsByTagName(tagName);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nodeList;

	}

	// 根据坐标信息获取GeoPoint
	public static GeoPoint getGeoByLocation(Location location) {
		// A null location returns null. The casts truncate toward zero; for example, 30.5 and
		// 120.25 become 30500000 and 120250000.
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				int geoLatitude_int = (int) geoLatitude;
				int geoLongitude_int = (int) geoLongitude;
				gp = new GeoPoint(geoLatitude_int, geoLongitude_int);
				// Shifts the point by +900 microdegrees of latitude and +6000 of longitude, so the
				// example above ends at 30500900, 120256000.
				gp = new GeoPoint(gp.getLatitudeE6() + 900,
						gp.getLongitudeE6() + 6000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return gp;
	}

	public static void setTarget(GeoPoint gp1, GeoPoint gp2, MapView mapView,
			Resources resources, List<String> text, boolean showText,
			int targetID) {
		// Mode 5 draws the drawable with id targetID centred on gp1, plus the text lines when
		// showText is set. Each call adds one more overlay, and none is removed until resetOverlay
		// runs.
		int mode = 5;
		MyOverLay mOverlay = new MyOverLay(resources, gp1, gp2, mode, text,
				showText, targetID);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(mOverlay);
	}

	public static void setPoint(GeoPoint gp1, GeoPoint gp2, MapView mapView) {
		// Mode 4 draws a red dot at gp1; gp2 is stored but not drawn in this mode.
		int mode = 4;
		MyOverLay mOverlay = new MyOverLay(gp1, gp2, mode);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(mOverlay);
	}

	public static void setStartPoint(GeoPoint gp1, GeoPoint gp2, MapView mapView) {
		// Mode 1 draws a blue dot at gp1.
		int mode = 1;
		MyOverLay mOverlay = new MyOverLay(gp1, gp2, mode);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(mOverlay);
	}

	public static void setRoute(GeoPoint gp1, GeoPoint gp2, MapView mapView) {
		// Mode 2 draws a translucent black line from gp1 to gp2; calling this for each pair of
		// consecutive points builds a track.
		int mode = 2;
		MyOverLay mOverlay = new MyOverLay(gp1, gp2, mode);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(mOverlay);
	}

	public static void setEndPoint(GeoPoint gp1, GeoPoint gp2, MapView mapView) {
		// Mode 3 draws a translucent line from gp1 to gp2 and an opaque dot at gp2.
		int mode = 3;
		MyOverLay mOverlay = new MyOverLay(gp1, gp2, mode);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(mOverlay);
	}

	public static void resetOverlay(GeoPoint gp1, GeoPoint gp2, MapView mapView) {
		List<Overlay> overlays = mapView.getOverlays();
		// Removes every overlay on the map, including any not added by these helpers.
		overlays.clear();

	}

	public static void refreshMapView(MapView mapView, GeoPoint gp2) {
		// animateTo centres the map on gp2 with an animation and leaves the zoom level unchanged.
		mapView.displayZoomControls(true);
		MapController myMC = mapView.getController();
		myMC.animateTo(gp2);
	}

	// 根据坐标获取地址信息
	public static List<String> getAddressbyGeoPoint(Context context, GeoPoint gp) {
		// Returns an empty list when gp is null, the geocoder finds nothing or an exception
		// occurs.
		List<String> listStrAddresses = new ArrayList<String>();
		try {
			if (gp != null) {
				Geocoder gc = new Geocoder(context, Locale.getDefault());
				// Divides the microdegrees back to degrees, for example 30500000 becomes 30.5.
				double geoLatitude = gp.getLatitudeE6() / 1e6;
				double geoLongitude = gp.getLongitudeE6() / 1e6;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, 1);
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					// The bound is inclusive because getMaxAddressLineIndex returns the last
					// index, not a count. When it returns -1 for an address without lines, the
					// loop is skipped.
					for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++) {
						listStrAddresses.add(adsLocation.getAddressLine(i));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return listStrAddresses;
	}

	// 消息提示
	public static void activityShowMessage(Context context, String title,
			String message, String btnMessage) {
		// The listener is empty because the positive button already dismisses the dialog when
		// clicked.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	// 获取坐标位置
	public static Location getLocationProvider(LocationManager lm,
			Context context) {

		// Tries the last GPS fix first and falls back to the network fix. Memory.flagLocation is
		// true only if either one is present; an exception leaves the flag unchanged.
		Location retLocation = null;
		try {

			retLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (retLocation == null)
				retLocation = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (retLocation == null) {
				Memory.flagLocation = false;
			} else {
				Memory.flagLocation = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retLocation;
	}

	// 将GeoPoint转成String（经、纬度）
	public static String GeoPointToString(GeoPoint gp) {
		// For example, 30500000 and 120250000 give "30.5,120.25". A null point gives "".
		String strReturn = "";
		try {
			if (gp != null) {
				double geoLatitude = gp.getLatitudeE6() / 1e6;
				double geoLongitude = gp.getLongitudeE6() / 1e6;
				strReturn = String.valueOf(geoLatitude) + ","
						+ String.valueOf(geoLongitude);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strReturn;
	}

	// 根据地址信息获取坐标信息
	public static GeoPoint getGeoByAddress(Context context,
			String strSearchAddress) {
		// An empty search string skips the geocoder and returns null. Only the first match is
		// used, and its degrees are truncated to microdegrees.
		GeoPoint gp = null;
		try {
			if (!"".equals(strSearchAddress)) {
				Geocoder mGeocoder01 = new Geocoder(context, Locale
						.getDefault());
				List<Address> lstAddress = mGeocoder01.getFromLocationName(
						strSearchAddress, 1);
				System.out.println("navigation" + lstAddress.size()
						+ strSearchAddress);
				if (!lstAddress.isEmpty()) {
					Address adsLocation = lstAddress.get(0);
					double geoLatitude = adsLocation.getLatitude() * 1E6;
					double geoLongitude = adsLocation.getLongitude() * 1E6;
					gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return gp;
	}

	// 网络连接共用
	public static String activityVisitInternetReturnXML(final Context context,
			String url, final ArrayList<String> listName,
			final ArrayList<String> listValue, boolean isShowDialog) {
		// A blank result covers both a failed request and an empty body, and either one shows the
		// dialog when requested.
		String xml = processInternetGetXml(url, listName, listValue);
		if (isShowDialog) {
			if (xml.trim().equals("")) {
				Common.activityShowMessage(context, "提示", "无法连接服务器！", "确定");
			}
		}
		return xml;
	}

	// 可控信息输出
	public static void println(String str) {
		// Prints only when Const.isOutPut is true.
		if (Const.isOutPut) {
			System.out.println(str);
		}
	}

	public static void println(Object obj) {
		if (Const.isOutPut) {
			// A null obj throws here only when output is on, because toString is reached only
			// inside the check.
			System.out.println(obj.toString());
		}
	}

	public static void println(Class c, String str) {
		if (Const.isOutPut) {
			System.out.println(c.getName() + ":" + str);
		}
	}

	public static void println(Class c, Object obj) {
		if (Const.isOutPut) {
			System.out.println(c.getName() + ":" + obj.toString());
		}
	}

	/**
	 * Gated by Const.isOutPutException, which is separate from the isOutPut flag that the println
	 * overloads check.
	 */
	public static void printlnException(Exception ex) {
		if (Const.isOutPutException) {
			ex.printStackTrace();
		}
	}

	public static void printlnException(Class c,Exception ex) {
		if (Const.isOutPutException) {
			ex.printStackTrace();
			System.out.println(c.getName()+":" + ex.getMessage());
		}
	}

}
