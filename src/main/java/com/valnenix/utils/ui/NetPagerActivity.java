package com.valnenix.utils.ui;

/**
 * Full-screen zoomable pictures from the network: extras "urlarray" (String[] of full URLs) and "idx" (page shown
 * first). ViewPagerActivity does the work; ImageUtils.loadBitmap fetches a URL the way it reads a local file.
 */
public class NetPagerActivity extends ViewPagerActivity {
}
