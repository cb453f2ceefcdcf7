package com.sellelor.uc.activity.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.library.im.media.MediaInfo;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UriDocumentLoadTask extends AsyncTask<Object, Object, ReturnMessage> {
  private String tag = UriDocumentLoadTask.class.getSimpleName();

  private Context context;

  private FinishCallback<ReturnMessage> callback;

  /**
   * Read by index in doInBackground: 0 id, 1 size, 2 display name, 3 data path; reordering this
   * array changes what each getter reads.
   */
  private final String[] projection = new String[] {
      MediaStore.Files.FileColumns._ID,
      MediaStore.Files.FileColumns.SIZE,
      MediaStore.Files.FileColumns.DISPLAY_NAME,
      MediaStore.Files.FileColumns.DATA };
  private final String selection = null;

  public UriDocumentLoadTask(Context context, FinishCallback<ReturnMessage> callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected ReturnMessage doInBackground(Object... params) {
    // params[0] must be a List; anything else throws ClassCastException on this cast.
    List<String> listPath = (List<String>) params[0];
    LogUtil.debug(tag, "dataLoadTask->background");
    ReturnMessage ret = new ReturnMessage();
    // A null context or an empty list returns errorCode -1, which onPostExecute never passes to
    // the callback.
    if (context == null) {
      ret.errorCode = -1;
      return ret;
    }

    if (ListUtil.isEmpty(listPath)) {
      ret.errorCode = -1;
      return ret;
    }

    // Holds both MediaInfo and DocumentInfo objects, so consumers must check the type of each
    // element.
    CopyOnWriteArrayList<Object> documentList = new CopyOnWriteArrayList<Object>();
    MediaInfo media = null;
    String filePath = null;
    Uri uri;
    Cursor cursor = null;

    Iterator<String> iterator = listPath.iterator();
    while (iterator.hasNext()) {
      filePath = iterator.next();

      if (TextUtils.isEmpty(filePath)) {
        LogUtil.d(tag, " doInBackground-> uriString is null");
        continue;
      }
      boolean isNoCotentImageFile = filePath.startsWith("file://");
      if (filePath.startsWith("content://") && !isNoCotentImageFile) {
        try {
          ContentResolver resolver = context.getContentResolver();
          uri = Uri.parse(filePath);
          // The query runs inside the try so that a SecurityException from the provider reaches
          // the fallback below.
          cursor = resolver.query(uri, projection, selection, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            media = new MediaInfo();
            media.mediaId = cursor.getInt(0);
            media.size = (int) cursor.getLong(1);
            media.fileName = cursor.getString(2);
            media.path = cursor.getString(3);
            if (TextUtils.isEmpty(media.fileName) && !TextUtils.isEmpty(media.path)) { // 校正文件名称
              // For example, a path /sdcard/Doc/a.pdf gives a.pdf; a path without a slash keeps
              // its whole text because lastIndexOf returns -1.
              int pos = media.path.lastIndexOf("/");
              media.fileName = media.path.substring(pos+1);
            }

            // A zero size drops the entry before the type check.
            if (media.size == 0) {
              LogUtil.d(tag, " doInBackground-> filesize = 0. %s", media.fileName);
              cursor.close();
              continue;
            }

            // Non-image rows use the data column as url without checking that the file exists;
            // image rows must exist on disk below.
            if (!MediaType.isImageFileType(media.fileName)) {
              LogUtil.debug(tag, " doInBackground-> not image type file.%s", media.fileName);
              DocumentInfo doc = new DocumentInfo();
              doc.size = media.size;
              doc.title = media.fileName;
              doc.url = media.path;

              documentList.add(doc);
              cursor.close();
              continue;
            }
            if (!FileUtil.exists(media.path)) {
              LogUtil.d(tag, " doInBackground-> file not exist .%s", media.fileName);
              cursor.close();
              continue;
            }

            media.mediaType = 1;//代表是图片
            documentList.add(media);
            cursor.close();
            continue;
          }else{  //读取不到的情况，直接copy文件到临时目录
            // Reached when the provider returns no row for this projection; a null copy result
            // drops the entry.
            DocumentInfo doc = copyUriToFile(Uri.parse(filePath));
            if(doc != null){
              documentList.add(doc);
            }
            continue;
          }
        } catch(SecurityException e){
          // The uri is first copied through its file descriptor. If that fails, each known
          // provider prefix is tried as a mapping to a local file.
          try {
            LogUtil.d(tag, " doInBackground-> enter SecurityException, filePath = %s", filePath);
            DocumentInfo doc = copyUriToFile(Uri.parse(filePath));
            if(doc != null){
              documentList.add(doc);
            } else {
              LogUtil.d(tag, " doInBackground-> readFileProvider failed, try special case", filePath);
              // 将已知的provider地址映射到本地存储路径
              String[] providerList = new String[] {
                  "content://cn.wps.moffice_eng.fileprovider/external/",
                  "content://com.android.fileexplorer.myprovider/external_files/"
              };
              for(String curPrefix : providerList){
                // The prefix is stripped and the rest is appended to the root directory with
                // Vendor/uc/ removed. If the uri does not start with this prefix, replace leaves
                // the whole uri appended.
                String localFilePath = DirectoryManager.getRootDir().replace("Vendor/uc/", "")
                    + filePath.replace(curPrefix, "");
                // Only the last segment is decoded at first, and that decoded name becomes the
                // title even if a later fallback changes the path.
                String encodedName = localFilePath.substring(localFilePath.lastIndexOf("/")+1);
                String fileName = StringUtil2.urlDecode(encodedName);
                localFilePath = localFilePath.replace(encodedName, fileName);
                LogUtil.debug(tag, "filePath = %s", localFilePath);
                File file = new File(localFilePath);
                if (!file.exists()) {
                  // Keeps the part from the last /storage onward, so
                  // .../external/storage/emulated/0/x.pdf becomes /storage/emulated/0/x.pdf. As a
                  // last try, the whole path is decoded.
                  int position = localFilePath.lastIndexOf("/storage");
                  if(position != -1){
                    localFilePath = localFilePath.substring(position);
                    file = new File(localFilePath);
                  }
                  if(!file.exists()){
                    LogUtil.d(tag, "file isn't exist, path = %s", localFilePath);
                    localFilePath = StringUtil2.urlDecode(localFilePath);
                    file = new File(localFilePath);
                    if(!file.exists()) {
                      LogUtil.d(tag, "file isn't exist, url decode path = %s", localFilePath);
                      // This continue moves on to the next prefix, not to the next input string.
                      continue;
                    }
                  }
                }
                DocumentInfo documentInfo = new DocumentInfo();
                documentInfo.size = FileUtil.getFileSize(localFilePath);
                documentInfo.title = fileName;
                documentInfo.url = file.getAbsolutePath();
                documentList.add(documentInfo);
              }
            }
          } catch (Exception ex) {
            LogUtil.d(tag, " doInBackground-> query Exception.%s", filePath);
          }
          continue;
        } catch (Exception e) {
          LogUtil.d(tag, " doInBackground-> query Exception.%s", filePath);
          continue;
        } finally {
          // Closes any cursor left open by an exception or by the no-row branch, and resets it so
          // the next iteration starts with null.
          if (cursor != null) {
            cursor.close();
            cursor = null;
          }
        }
      }
      if (isNoCotentImageFile) {
        filePath = filePath.replaceFirst("file://", "");
      }
      String path = Uri.decode(filePath);
      if (!FileUtil.exists(path)) {
        LogUtil.d(tag, " doInBackground-> file not exist .%s", path);
        continue;
      }
      if (FileUtil.getFileSize(path) == 0) {
        LogUtil.d(tag, " doInBackground-> filesize = 0. %s", path);
        continue;
      }

      if (!MediaType.isImageFileType(path)) {
        LogUtil.debug(tag, " doInBackground-> not image type file.%s", path);
        DocumentInfo doc = new DocumentInfo();
        doc.size = FileUtil.getFileSize(path);
        doc.title = FileUtil.getName(path);
        doc.url = path;

        documentList.add(doc);
        continue;
      }

      media = new MediaInfo();
      media.mediaType = 1; // 1表示图片类型。
      media.size = FileUtil.getFileSize(path);
      media.fileName = FileUtil.getName(path);
      media.path = path;
      documentList.add(media);
    }

    // 组装返回结果，这两部分需要要同时赋值,表示处理成功
    ret.errorCode = 0;
    ret.body = documentList;
    return ret;
  }

  /**
   * uri转文件
   */
  private DocumentInfo copyUriToFile(Uri uri) {
    if(uri == null){
      LogUtil.d(tag, "readFile -> uri is null");
      return null;
    }
    // Copies the uri's bytes into a new temp file and returns a DocumentInfo for it, or null on
    // any failure. The descriptor is opened before the metadata query, so a uri that cannot be
    // opened is rejected first. Every later path closes the descriptor.
    Context context = MyApplication.getInstance();
    ParcelFileDescriptor parcelFileDescriptor;
    try {
      parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.d(tag, "readFile -> ", e);
      return null;
    }

    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
    if(cursor == null) {
      LogUtil.d(tag, "cursor is null");
      try {
        parcelFileDescriptor.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return null;
    }
    // Name and size come from the first row, and doc.size uses this reported size rather than the
    // number of bytes copied.
    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
    cursor.moveToFirst();
    String name = (cursor.getString(nameIndex));
    long size = (cursor.getLong(sizeIndex));
    cursor.close();

    FileInputStream fileInputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      // The new file is named FileNameUtil.generateName() followed by the last segment of the
      // display name, inside the temp directory.
      String filePath = DirectoryManager.getTempDir() + FileNameUtil.generateName()
          + lastPathSegment(name);
      File file = new File(filePath);
      file.createNewFile();
      outputStream = new BufferedOutputStream(new FileOutputStream(file));
      fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
      byte[] bytes = new byte[1024];
      int start;
      // read returns -1 at end of stream, and only the bytes actually read in each 1024-byte chunk
      // are written.
      while ((start = fileInputStream.read(bytes)) != -1) {
        outputStream.write(bytes, 0, start);
      }
      outputStream.flush();
      fileInputStream.close();

      DocumentInfo doc = new DocumentInfo();
      doc.size = size;
      doc.title = name;
      doc.url = file.getAbsolutePath();
      return doc;
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.d(tag, "readFile -> ", e);
    } finally {
      if (fileInputStream != null){
        try {
          fileInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        parcelFileDescriptor.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Returns the text after the last slash, so docs/a.pdf gives a.pdf. A name with no slash is
   * returned whole, and null stays null.
   */
  private static String lastPathSegment(String name) {
    if (name == null) {
      return null;
    }
    return name.substring(name.lastIndexOf('/') + 1);
  }

  @Override
  protected void onPostExecute(ReturnMessage result) {
    super.onPostExecute(result);
    // Failures and a null body stop here, so the callback only ever sees successful results.
    if (result.isSuccess() && result.body != null) {
      if (callback != null) {
        callback.onFinish(result);
      }
    }
  }
}
