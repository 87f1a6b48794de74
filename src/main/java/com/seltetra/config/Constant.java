/*
 * Storage folders under the app's root; the two built here end with a slash, so a file name can be
 * appended directly.
 */
package com.seltetra.config;

import com.seltetra.utils.PathConstants;

public class Constant {
    public static final String IMAGE_PATH = PathConstants.TUBI_SDPATH + "images/";
    public static final String IMAGECACHE_PATH = PathConstants.IMAGECACHE_PATH;
    public static final String VIDEOCACHE_PATH = PathConstants.TUBI_SDPATH + ".videocache/";
}
