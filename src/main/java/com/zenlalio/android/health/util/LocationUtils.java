/*
 * Filters GPS fixes from the AMap location library. isLocPointValid uses calculate2Points to check
 * that the first three fixes imply speeds under 60 km/h between neighbours. midFilterLocPoints
 * uses variance to pick the axis with more spread, then returns the median fix along that axis.
 * writeFileToSD appends text to a file under /sdcard/health/. All methods are static and share
 * only the log tag.
 */
package com.zenlalio.android.health.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocationUtils {
	final private static String TAG = LocationUtils.class.getSimpleName();
	
	/**
	 * Returns 0 when the list is null or has fewer than three points, 1 when both the 0→1 and 1→2
	 * hops pass calculate2Points, and 2 otherwise; points after index 2 are never examined.
	 */
	public static int isLocPointValid(List<AMapLocation> srcPoints) {
		boolean speedFlag1 = false, speedFlag2 = false;
		if (srcPoints == null || srcPoints.size() < 3) {
			return 0;
		}
		
		speedFlag1 = calculate2Points(srcPoints.get(0), srcPoints.get(1));
		speedFlag2 = calculate2Points(srcPoints.get(1), srcPoints.get(2));
		return (speedFlag1 && speedFlag2)? 1 : 2;
	}
	
	/**
	 * 2 Points calculate
	 * @param l1 first location
	 * @param l2 2rd location
	 * @return true, if the speed of the l2 to l1 is less 60km/h, false, otherwise
	 */
	public static boolean calculate2Points(AMapLocation l1, AMapLocation l2) {
		boolean valid = false;
		LatLng lat1 = new LatLng(l1.getLatitude(),l1.getLongitude());  
		LatLng lat2 = new LatLng(l2.getLatitude(),l2.getLongitude()); 
		//计算两个点的距离  
		double distance = AMapUtils.calculateLineDistance(lat1,lat2);  
		// Time stamps are in milliseconds and the absolute difference makes argument order
		// irrelevant; equal stamps skip the check and leave valid false.
		double timecost = Math.abs(l1.getTime() - l2.getTime());
		if (timecost != 0) {
			// meters per (ms / 3600) equals km/h
			double speed = distance / (timecost / 3600);
			if (speed >= 60) {
				LogUtils.d(TAG, "calculate2Points, speed is out limit(km/h) = " + speed);
			} else {
				valid = true;
			}
		}
		
		return valid;
	}
	
	public static AMapLocation midFilterLocPoints(List<AMapLocation> srcPoints) {
		AMapLocation locfilter = null;
		if (srcPoints.size() < 3) {
			return locfilter;
		}
		// desList is the caller's list itself, so the sort below reorders srcPoints in place.
		List<AMapLocation> desList = srcPoints;
		List<Double> latList = new ArrayList<Double>();
		List<Double> lngList = new ArrayList<Double>();
		for (int i = 0; i < srcPoints.size(); i++) {
			latList.add(srcPoints.get(i).getLatitude());
			lngList.add(srcPoints.get(i).getLongitude());
		}
		double latVar = variance(latList);
		double lngVar = variance(lngList);
		
		// Exchange sort: after pass i, position i holds the smallest remaining value on the chosen
		// axis.
		for (int i = 0; i < desList.size(); i ++) {
			for (int j = i + 1; j < desList.size(); j ++) {
				double iPos = 0.0, jPos = 0.0;
				// Sort along the axis with the larger spread; equal variances fall back to
				// longitude.
				if (latVar > lngVar) {
					iPos = desList.get(i).getLatitude();
					jPos = desList.get(j).getLatitude();
				} else {
					iPos = desList.get(i).getLongitude();
					jPos = desList.get(j).getLongitude();
				}
				if (iPos > jPos) {
					AMapLocation ltmp = desList.get(i);
					desList.set(i, desList.get(j));
					desList.set(j, ltmp);
				}
			}
		}
		// size/2 is the middle for odd sizes and the upper of the two middles for even ones, e.g.
		// 3 points give index 1, 4 give index 2.
		int centerPos = srcPoints.size()/2;
		locfilter = desList.get(centerPos);
		
		return locfilter;
	}
	
	/**
	 * Population variance (divides by n, not n-1); lists of two or fewer values yield 0. Example:
	 * [1, 2, 3] has mean 2, squared deviations summing to 2, result 2/3.
	 */
	public static double variance(List<Double> src) {
		if (src == null || src.size() <= 2) {
			return 0.0;
		}
		List<Double> des = src;
		double ave = 0.0;
		for (int i = 0; i < des.size(); i++) {
			ave += des.get(i);
		}
		ave = ave / des.size();
		double sum = 0.0;
		for (int i = 0; i < des.size(); i++) {
			sum += (des.get(i) - ave) * (des.get(i) - ave);
		}
		
		return sum/des.size();
	}
	
	@SuppressLint("SdCardPath")
	public static void writeFileToSD(String filename, String value){
		// Returns with only a log line when external storage is not mounted.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtils.d("TestFile", "SD card is not avaiable/writeable right now.");
			return;
		}
		try {
			String pathName="/sdcard/health/";
			String fileName=filename;
			
			File path=new File(pathName);
			File file=new File(pathName+fileName);
			if(!path.exists()) {
				LogUtils.d("TestFile", "Create the path:"+pathName);
				// mkdir creates just the last directory level and its result is not checked; any
				// later I/O failure is caught and logged below.
				path.mkdir();
			}
			if(!file.exists()) {
				LogUtils.d("TestFile", "Create the file:"+fileName);
				file.createNewFile();
			}
			
			// Append mode, so each call adds value after existing content; getBytes uses the
			// platform default charset.
			FileOutputStream stream=new FileOutputStream(file,true);
			byte[] buf=value.getBytes();
			stream.write(buf);
			stream.close();
		} catch (Exception e) {
			LogUtils.e("TestFile", "Error on writeFilToSD.");
			e.printStackTrace();
		}
		
	}
    
}
