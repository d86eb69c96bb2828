package com.valnenix.utils;

import java.io.IOException;

/**
 * Unpacks a course package next to itself: X.book goes into the folder X/.
 */
public class ZipControl {
	public static void unZip(String archivePath) throws IOException {
		String folder = archivePath;
		int dot = folder.lastIndexOf('.');
		if (dot > folder.lastIndexOf('/')) {
			folder = folder.substring(0, dot);
		}
		upZipFile.unZipFile(archivePath, folder + "/");
	}
}
