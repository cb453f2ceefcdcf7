/*
 * Zips files and directories into one archive, and unzips an archive into a directory while
 * rejecting any entry whose path resolves outside it. unZipFile extracts entries one by one
 * through extractZipEntry, which makes missing parents and replaces conflicting files via
 * createNewFile before copying bytes. The directory actually used is returned, since a failure on
 * the first entry moves the rest into a generated subfolder.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Each given file or directory becomes a top-level entry under its own name; the stream is
	 * closed even when an entry fails.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {  
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile),  1024*1024));
		try {
			for (File resFile : resFileList) {  
				zipFileEntry(resFile, zipout, "");
			}
		} finally {
			zipout.close();
		}
	}
	
	/**
	 * 解压缩
	 * 
	 * @param zipFile
	 * @param destdir
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 */
	public static String unZipFile(File zipFile, String destdir) throws ZipException, IOException {
		ZipFile zf = null;
		File fFile = new File(destdir);
		if (!fFile.exists()) {
			fFile.mkdirs();
		}
		zf = new ZipFile(zipFile);
		try {
			Enumeration<?> em = zf.entries();
			int count = 0;
			while (em.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) em.nextElement();
				try {
					extractZipEntry(zf, entry, destdir);
				} catch (Exception e) {
					LogUtil.error("ZipUtil", "unZipFile->exception: %s, try again...", e.getMessage());
					// 第一个文件解压错误， 把解压路径中增加一个临时文件夹
					if (count == 0) {
						String folderName = FileNameUtil.generateName();
						destdir += File.separatorChar + folderName;
					}
					extractZipEntry(zf, entry, destdir);
				}

				count++;
			}
		} finally {
			zf.close();
		}

		return destdir;
	}

	/**
	 * Builds the target as destdir + separator + entry name and checks it before anything is
	 * created or written.
	 */
	private static void extractZipEntry(ZipFile zipFile, ZipEntry zipEntry, String destdir) throws ZipException, IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			in = zipFile.getInputStream(zipEntry);
			// 因为zip中的文件中文名是乱码，避免乱码
			String entryName = destdir + File.separator + zipEntry.getName();
			// The path is used as it is, since ZipFile already decodes entry names as UTF-8.
			String realName = entryName;
			
			boolean isDir = zipEntry.isDirectory();
			File newFile = new File(realName);
			if (!isInsideDir(newFile, destdir)) {
				throw new ZipException("entry is outside of target dir: " + zipEntry.getName());
			}
			// An existing file of the wrong kind is deleted and recreated; an unwritable one is
			// recreated only if it cannot be made writable.
			if (!newFile.exists()) {
				createNewFile(newFile, isDir);
			} else if (newFile.isDirectory() != isDir) {
				newFile.delete();
				createNewFile(newFile, isDir);
			} else if (!newFile.canWrite()) {
				// 文件不可用写入， 则删除
				if (!newFile.setWritable(true)) {
					newFile.delete();
					createNewFile(newFile, isDir);
				}
			}
			
			// Directory entries need only to exist, so no data is copied.
			if (isDir) {
				return;
			}
			out = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024 * 1024]; // buffer 1M
			int readLen = 0;
			// read returns -1 at end of stream and, with a non-empty buffer, does not return 0
			// before that.
			while ((readLen = in.read(buffer)) > 0) {
				out.write(buffer, 0, readLen);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the trailing separator keeps
	 * /d/outx from passing as inside /d/out. An entry ../x under /d/out becomes /d/x and fails.
	 */
	private static boolean isInsideDir(File file, String dir) throws IOException {
		String basePath = new File(dir).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Creates missing parents recursively; a plain file sitting where a parent directory must be
	 * is deleted and replaced by a directory.
	 */
	private static void createNewFile(File newFile, boolean isDir) throws IOException {
		File parent = newFile.getParentFile();
		if (!parent.exists()) {
			createNewFile(parent, true);
		} else if (parent.isFile()) {
			boolean result = parent.delete();
			createNewFile(parent, true);
			LogUtil.info("ZipUtil", "createNewFile->delete [%s], result [%b]", parent.getAbsolutePath(), result);
		}
		if (isDir) {
			newFile.mkdir();
		} else {
			newFile.createNewFile();
		}
		
		LogUtil.info("ZipUtil", "createNewFile->file: %s, isDir = %b", newFile.getAbsolutePath(), isDir);
	}

	/**
	 * Entry names grow by separator and file name per level: directory a holding b.txt gives entry
	 * a/b.txt on a / separator system. Directories get no entry of their own, so an empty
	 * directory adds nothing.
	 */
	private static void zipFileEntry(File resFile, ZipOutputStream zipout, String rootPath) throws FileNotFoundException, IOException {
		System.out.println(rootPath.trim().length());
		System.out.println(resFile.getName());
		rootPath = rootPath + (rootPath.trim().length() == 0 ? "" : File.separator) + resFile.getName();  
		// ZipOutputStream writes entry names as UTF-8, so Chinese names are kept as they are.

		if (resFile.isDirectory()) {  
		    File[] fileList = resFile.listFiles();  
		    for (File file : fileList) {  
		        zipFileEntry(file, zipout, rootPath);  
		    }  
		} else {  
		    byte buffer[] = new byte[1024*1024];  
		    BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile), 1024*1024);  
		    try {
		        zipout.putNextEntry(new ZipEntry(rootPath)); 
		        int realLength;  
		        while ((realLength = in.read(buffer)) != -1) {  
		            zipout.write(buffer, 0, realLength);  
		        }  
		    } finally {
		        in.close();  
		    }
		    // Each entry is closed before the next putNextEntry.
		    zipout.flush();  
		    zipout.closeEntry();  
		} 
	}
}
