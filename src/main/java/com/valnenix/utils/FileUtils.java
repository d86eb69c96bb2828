/*
 * Checks paths and creates directories with java.io.File.
 */
package com.valnenix.utils;

import java.io.File;

/**
 * File and folder checks.
 */
public class FileUtils {
	/**
	 * 文件或目录是否存在
	 */
	public static boolean isDirExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建目录（含上级目录），返回目录是否存在
	 */
	public static boolean isExist(String dirPath) {
		File dir = new File(dirPath);
		// An existing directory short-circuits; mkdirs returns false when the path exists as a
		// file.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 创建目录（含上级目录）
	 */
	public static boolean mkDir(String dirPath) {
		return isExist(dirPath);
	}
}
