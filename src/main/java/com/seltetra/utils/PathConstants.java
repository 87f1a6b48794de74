/*
 * Builds the image cache path on external storage and takes a file extension from an image URL.
 */
package com.seltetra.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathConstants {

	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() ;
	public static final String TUBI_SDPATH = SDPATH + "/tubecast/";
	public static String IMAGECACHE_PATH = TUBI_SDPATH + ".imagecache/";

	/**
	 * Creates the directory on demand and returns the path with its trailing slash, so callers
	 * append a file name directly.
	 */
	public static String getImageCacheDir(){

		File dir = new File(IMAGECACHE_PATH);
		if (!dir.exists()){
			dir.mkdirs();
		}

		return IMAGECACHE_PATH;
	}

	static String getSuffix(String url){
		String suffix;
		// only the last path segment, without query or fragment, gives the extension
		if (!TextUtils.isEmpty(url)){
			url = url.replaceAll("[?#].*", "");
			url = url.substring(url.lastIndexOf("/") + 1);
		}

		if (TextUtils.isEmpty(url)){
			suffix = ".jpg";
		}else if (url.lastIndexOf(".") < 0) {
			suffix = ".jpg";
		}else {
			suffix = url.substring(url.lastIndexOf("."), url.length());
			if (TextUtils.isEmpty(suffix)) {
				suffix = ".jpg";
			}
		}

		return suffix;
	}

}
