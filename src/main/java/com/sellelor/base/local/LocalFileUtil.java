/*
 * Builds paths inside a "tmp" folder under the internal files directory and a "download" folder
 * under external storage. Each folder is made to exist before its path is returned. The file-path
 * helpers only build names; they never create the files.
 */
package com.sellelor.base.local;

import java.io.File;

public class LocalFileUtil {
   public static String getTmpDir() {
      String tmpFileDir = DeviceUtil.getInternalFilesDir(AppContext.getContext());
      File tmpFile = new File(FileUtils2.joinPath(tmpFileDir, "tmp"));
      if (!tmpFile.exists()) {
         tmpFile.mkdirs();
      } else if (!tmpFile.isDirectory()) {
         tmpFile.delete();
         tmpFile.mkdirs();
      }

      return tmpFile.getAbsolutePath();
   }

   public static String getDownloadDir() {
      File downloadDir = new File(FileUtils2.joinPath(DeviceUtil.getExternalStorage(), "download"));
      if (!downloadDir.exists()) {
         downloadDir.mkdirs();
      } else if (!downloadDir.isDirectory()) {
         downloadDir.delete();
         downloadDir.mkdirs();
      }

      return downloadDir.getAbsolutePath();
   }

   public static String createTmpFilePath(String fileName) {
      // The millisecond clock prefix keeps repeated names apart: "a.jpg" at 123456 becomes
      // "123456.a.jpg", while getTmpFilePath gives the same path for the same name every time.
      fileName = System.currentTimeMillis() + "." + fileName;
      return FileUtils2.joinPath(getTmpDir(), fileName);
   }

   public static String getTmpFilePath(String fileName) {
      return FileUtils2.joinPath(getTmpDir(), fileName);
   }

   public static String createDownloadFilePath(String fileName) {
      fileName = System.currentTimeMillis() + "." + fileName;
      return FileUtils2.joinPath(getDownloadDir(), fileName);
   }
}
