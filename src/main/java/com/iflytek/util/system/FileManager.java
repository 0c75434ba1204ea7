/*
 * Copies a file out of the app's assets, packs the top-level files of a directory into a zip, and
 * unpacks a zip into a directory. Each public method returns true on success, and on an
 * IOException logs it and returns false. The private helpers copy the bytes and create a file's
 * missing parent directories before opening it, so callers may pass target paths in folders not
 * made yet.
 */
package com.iflytek.util.system;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作：拷贝 assets 文件、打包与解包 zip
 */
public class FileManager {
	private static final String TAG = "FileManager";

	/**
	 * Streams in to out in 8 KB chunks until read reports the end of the stream; neither stream is
	 * closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Creating the missing parents lets a target such as a/b/c.zip be written when a/b does not
	 * exist yet; an existing file is overwritten.
	 */
	private static FileOutputStream create(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new FileOutputStream(file);
	}

	/**
	 * 拷贝 assets 中的文件
	 * @param dstPath 目标文件路径
	 * @param assetPath assets 中的文件名
	 */
	public static boolean copyAssetFile(Context context, String dstPath, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			OutputStream out = create(new File(dstPath));
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logging.e(TAG, "copyAssetFile " + assetPath + " error", e);
			return false;
		}
	}

	/**
	 * 把目录中的文件打包成 zip
	 */
	public static boolean zip(String dir, String zipPath) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return false;
		}
		try {
			ZipOutputStream out = new ZipOutputStream(create(new File(zipPath)));
			try {
				for (File file : files) {
					// Subdirectories are skipped, so only the directory's own files are packed,
					// each under its bare name.
					if (file.isFile()) {
						out.putNextEntry(new ZipEntry(file.getName()));
						InputStream in = new FileInputStream(file);
						copy(in, out);
						in.close();
						out.closeEntry();
					}
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logging.e(TAG, "zip " + dir + " error", e);
			return false;
		}
	}

	/**
	 * 把 zip 包解到目录中
	 */
	public static boolean unZip(String zipPath, String dir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File file = new File(dir, entry.getName());
					String dirPath = new File(dir).getCanonicalPath();
					String filePath = file.getCanonicalPath();
					// An entry whose canonical path leaves dir, for example ../x, stops the whole
					// unpack with an IOException and a false result; entries written before it
					// stay on disk.
					if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
						throw new IOException("invalid zip entry: " + entry.getName());
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					OutputStream out = create(file);
					copy(in, out);
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Logging.e(TAG, "unZip " + zipPath + " error", e);
			return false;
		}
	}
}
