/*
 * Sets up the global image loader once when the process starts, with a 50 MB, 100-file disk cache
 * and default display options that show the ic_doctor drawable for empty or failed image URIs.
 */
package com.company.ydxty;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		ImageLoader.getInstance().init(getConfig()); 
		
	}
	/**
	 * Any caller can build matching options for its own placeholder drawable; caching in memory
	 * and on disk is always switched on.
	 */
	public static DisplayImageOptions getOptions(int defaultImage)
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(defaultImage);
		builder.showImageOnFail(defaultImage);
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		
		return builder.build();

	}

  	public ImageLoaderConfiguration getConfig()
	{
		DisplayImageOptions options = getOptions(R.drawable.ic_doctor);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(options)
		.discCacheSize(50 * 1024 * 1024)// 50 Mb
		.discCacheFileCount(100)
		.writeDebugLogs()
		.build();
		return config;
	}
}
