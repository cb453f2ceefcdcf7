/*
 * Models one remote file or folder entry of a mount and converts it between server JSON, Android
 * Bundles, Parcels and outgoing JSON strings. Static factories fill the fields from a response:
 * fromBundle and countFromBundle also copy the response code and error details into the inherited
 * BaseData state, while fromJson and fromJsonWithPermissions read a single list item. Several
 * getters compute a derived value on first call and keep it in a field that later calls reuse:
 * parent path, thumbnail URLs, icon, sort key, parsed properties and mount. Equality and hashing
 * are keyed on the hash string, and equals also compares propertyJson.
 */
package com.velvovik.cloud.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.SortKeyUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileData extends BaseData implements Parcelable, ImageLoadAble {

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them;
     * adding, removing or reordering a field on one side without the other shifts every later
     * read.
     */
    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }

        @Override
        public FileData createFromParcel(Parcel source) {
            // Starting from the no-arg constructor means field initializers still run, so an
            // unparceled object gets extra as an empty string and syncStatus as the REMOTE
            // ordinal, not the sender's values, and favorites, bigThumbnailUrl, dataType, fileKind
            // and the cached propertyData and mount start at their defaults.
            FileData fileData = new FileData();
            fileData.mountId = source.readInt();
            fileData.parentPath = source.readString();
            fileData.fileName = source.readString();
            fileData.fileHash = source.readString();
            fileData.fileSize = source.readLong();
            fileData.fullPath = source.readString();
            fileData.dir = source.readInt();
            fileData.cmd = source.readInt();
            fileData.lastDateline = source.readLong();
            fileData.lastMemberId = source.readInt();
            // The three booleans travel as single bytes, and any nonzero byte reads back as true.
            fileData.folder = source.readByte() != 0;
            fileData.shared = source.readByte() != 0;
            fileData.pinned = source.readByte() != 0;
            fileData.thumbnailUrl = source.readString();
            fileData.hash = source.readString();
            fileData.createMemberName = source.readString();
            fileData.createMemberId = source.readInt();
            fileData.createDateline = source.readLong();
            fileData.lastMemberName = source.readString();
            fileData.url = source.readString();
            // createStringArray pairs with writeStringArray, so a null uris array comes back as
            // null.
            fileData.uris = source.createStringArray();
            fileData.description = source.readString();
            fileData.lastAccessTime = source.readLong();
            fileData.sortKey = source.readString();
            fileData.iconResId = source.readInt();
            fileData.lock = source.readInt();
            fileData.propertyJson = source.readString();
            fileData.note = source.readString();
            fileData.preview = source.readString();
            return fileData;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * thumbnailUrl is written from the field rather than through getThumbnailUrl, so a URL that
     * was never built is sent as is and built on the receiving side when first requested.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mountId);
        dest.writeString(this.parentPath);
        dest.writeString(this.fileName);
        dest.writeString(this.fileHash);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fullPath);
        dest.writeInt(this.dir);
        dest.writeInt(this.cmd);
        dest.writeLong(this.lastDateline);
        dest.writeInt(this.lastMemberId);
        dest.writeByte((byte) (this.isFolder() ? 1 : 0));
        dest.writeByte((byte) (this.isShared() ? 1 : 0));
        dest.writeByte((byte) (this.isPinned() ? 1 : 0));
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.hash);
        dest.writeString(getCreateMemberName());
        dest.writeInt(this.createMemberId);
        dest.writeLong(this.createDateline);
        dest.writeString(this.lastMemberName);
        dest.writeString(this.url);
        dest.writeStringArray(this.uris);
        dest.writeString(this.description);
        dest.writeLong(this.lastAccessTime);
        dest.writeString(this.sortKey);
        dest.writeInt(this.iconResId);
        dest.writeInt(this.lock);
        dest.writeString(this.propertyJson);
        dest.writeString(this.note);
        dest.writeString(this.preview);
    }

    /**
     * Keys the lookup in getMount and is the last argument of the built thumbnail URL.
     */
    private int mountId;

    private String description = "";
    /**
     * 文件名
     */
    private String fileName = "";
    /**
     * 文件hash
     */
    private String fileHash = "";
    /**
     * 文件大小
     */
    private long fileSize = 0;
    /**
     * 文件路径
     */
    private String fullPath = "";
    /**
     * 当前的是否是文件夹 1文件夹 0文件
     */
    private int dir;
    private int cmd;
    /**
     * 最后修改日期（时间戳）
     */
    private long lastDateline = 0;
    /**
     * 最后修改人id
     */
    private int lastMemberId;
    /**
     * 最后修改人
     */
    private String lastMemberName = "";
    /**
     * 是否是文件夹
     */
    private boolean folder = false;
    /**
     * 是否是共享文件
     */
    private boolean shared = false;
    /**
     * Empty until set from the server's "thumbnail" value or built by getThumbnailUrl; once
     * non-empty it is not rebuilt, even if hash or fileName change later.
     */
    private String thumbnailUrl = "";
    /**
     * Derived from the thumbnail URL on first request and not parceled.
     */
    private String bigThumbnailUrl = "";
    private String hash = "";
    /**
     * 父级目录
     */
    private String parentPath;
    private String createMemberName = "";
    private int createMemberId;
    private long createDateline;
    /**
     * Filled from the response's "uri" key by fromBundle; hasProperty tests this field.
     */
    private String url;
    private int iconResId;
    private String preview;
    private String note;
    private String[] uris;
    private int lock;
    /**
     * Set only by fromBundle from the "favorite" array, and not parceled.
     */
    private int[] favorites;

    /**
     * 最后浏览时间
     */
    private long lastAccessTime;
    /**
     * 是否置顶
     */
    private boolean pinned;
    /**
     * Cached result of SortKeyUtils for fileName; it is parceled, so a receiver reuses the
     * sender's key.
     */
    private String sortKey;
    /**
     * Parsed form of propertyJson built on demand by getPropertyData; setting propertyJson
     * afterwards does not clear it, and it is not parceled.
     */
    private PropertyData propertyData;
    private String propertyJson;
    /**
     * Holds the hash id when the object comes from fromDialogMessage.
     */
    private String extra = "";
    /**
     * Stored as the ordinal of DatabaseColumns.SyncStatus, so it must be compared with ordinal()
     * values; new objects default to REMOTE.
     */
    private int syncStatus = DatabaseColumns.SyncStatus.REMOTE.ordinal();
    /**
     * Mount found by getMount, kept so the database lookup runs once per object.
     */
    private CompareMount mount;
    /**
     * countFromBundle stores the response's file count here and the folder count in fileKind, so
     * for objects built that way these two fields hold counts.
     */
    private int dataType;
    private int fileKind;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFileKind() {
        return fileKind;
    }

    public void setFileKind(int fileKind) {
        this.fileKind = fileKind;
    }

    public int[] getFavorites() {
        return favorites;
    }

    public void setFavorites(int[] favorites) {
        this.favorites = favorites;
    }

    /**
     * Only the folder flag is set; dir stays 0, and getDirPath and the parent-path derivation read
     * dir, not folder, so this entry is still handled as a file there unless setDir(1) is also
     * called.
     */
    public static FileData createFolder() {
        FileData fileData = new FileData();
        fileData.folder = true;
        return fileData;
    }


    /**
     * Parses a single-entry response stored in the bundle under "response", with the code under
     * "code". Returns null when the response is not a JSON object; otherwise the code is recorded,
     * code 200 fills the file fields and any other code fills error_code and error_msg instead.
     * parentPath and lastMemberId are not set here, so getParentPath later derives the parent from
     * fullPath.
     */
    public static FileData fromBundle(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        FileData fileData = new FileData();
        int code = bundle.getInt("code");
        fileData.setCode(code);

        if (code == 200) {
            fileData.setFileName(json.optString("filename"));
            fileData.setDir(json.optInt("dir"));
            fileData.setCmd(json.optInt("cmd"));
            fileData.setLastDateline(json.optLong("last_dateline"));
            fileData.setLastMemberName(json.optString("last_member_name"));
            fileData.setCreateMemberId(json.optInt("create_member_id"));
            fileData.setCreateMemberName(json.optString("create_member_name"));
            fileData.setCreateDateline(json.optLong("create_dateline"));
            fileData.setFullPath(json.optString("fullpath"));
            fileData.setFileSize(json.optLong("filesize"));
            fileData.setFileHash(json.optString("filehash"));
            fileData.setHash(json.optString("hash"));
            // The server key "uri" goes into url, while the separate "uris" array below goes into
            // uris.
            fileData.setUrl(json.optString("uri"));
            fileData.setPropertyJson(json.optString("property"));
            fileData.setPreview(json.optString("preview"));
            fileData.setMountId(json.optInt("mount_id"));
            fileData.setLock(json.optInt("lock"));
            fileData.thumbnailUrl = json.optString("thumbnail");
            // When the key is present its array is copied element by element into a plain
            // String[]; when absent, uris stays null.
            if (json.has("uris")) {
                JSONArray uris = json.optJSONArray("uris");
                String[] strings = new String[uris.length()];
                for (int i = 0; i < uris.length(); i++) {
                    strings[i] = uris.optString(i);
                }
                fileData.setUris(strings);
            }

            // Elements are read with optInt, so an element that is not a number becomes 0.
            if (json.has("favorite")) {
                JSONArray favorites = json.optJSONArray("favorite");
                int[] datas = new int[favorites.length()];
                for (int i = 0; i < favorites.length(); i++) {
                    datas[i] = favorites.optInt(i);
                }
                fileData.setFavorites(datas);
            }
        } else {
            fileData.setErrorCode(json.optInt("error_code"));
            fileData.setErrorMsg(json.optString("error_msg"));
        }

        return fileData;
    }

    /**
     * Handles a count response the same way as fromBundle: null for a response that is not a JSON
     * object, error fields for any code other than 200. On 200, file_count goes into dataType and
     * folder_count into fileKind, and callers read them back through those getters; no file fields
     * are filled.
     */
    public static FileData countFromBundle(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        FileData fileData = new FileData();
        int code = bundle.getInt("code");
        fileData.setCode(code);

        if (code == 200) {
            fileData.setDataType(json.optInt("file_count"));
            fileData.setFileKind(json.optInt("folder_count"));
        } else {
            fileData.setErrorCode(json.optInt("error_code"));
            fileData.setErrorMsg(json.optString("error_msg"));
        }

        return fileData;
    }

    /**
     * Builds the entry with fromJsonWithPermissions, then replaces the parent path that method
     * derived from fullPath with the given path. Returns null for a null json.
     */
    public static FileData fromJsonWithPath(JSONObject json, String path, ArrayList<String> permisson) {
        if (json == null) {
            return null;
        }

        FileData fileData = fromJsonWithPermissions(json, permisson);
        if (fileData != null) {
            fileData.setParentPath(path);
        }
        return fileData;
    }

    /**
     * Reads one list item into a new object. Unlike fromBundle it reads last_member_id with -1 as
     * the default for an absent key, derives parentPath from the folder-aware getDirPath, and
     * rewrites the property text so it carries the given permission list.
     */
    public static FileData fromJsonWithPermissions(JSONObject json, ArrayList<String> permisson) {
        if (json == null) {
            return null;
        }

        FileData data = new FileData();
        data.setMountId(json.optInt("mount_id"));
        data.setHash(json.optString("hash"));
        data.setFileHash(json.optString("filehash"));
        data.setFileSize(json.optLong("filesize"));
        data.setFullPath(json.optString("fullpath"));
        data.setFileName(json.optString("filename"));
        data.setDir(json.optInt("dir"));
        data.setCmd(json.optInt("cmd"));
        data.setLastDateline(json.optLong("last_dateline"));
        data.setLastMemberId(json.optInt("last_member_id", -1));
        data.setLastMemberName(json.optString("last_member_name"));
        data.setCreateMemberId(json.optInt("create_member_id"));
        // create_dateline is read with optInt here and widened to long, whereas fromBundle reads
        // it with optLong.
        data.setCreateDateline((long) json.optInt("create_dateline"));
        data.setCreateMemberName(json.optString("create_member_name"));
        // getDirPath reads dir and fullPath, so both setters must run before this line; for a
        // folder the trailing slash it adds is part of what getParentPath receives.
        data.setParentPath(AppInfo2.getParentPath(data.getDirPath()));
        data.setLock(json.optInt("lock"));
        data.thumbnailUrl = json.optString("thumbnail");
        // A missing key gives an empty string, which does not parse as an object and leaves
        // propertyJson null, so the raw text is kept below.
        String property = json.optString("property");
        JSONObject propertyJson = null;
        try {
            propertyJson = new JSONObject(property);
        } catch (Exception e) {
        }

        // A parsed object without the "permisson" key is replaced by a new one with only discuss,
        // tag and collection_type as strings plus the caller's list under "permisson"; other keys
        // are dropped. If the key is already there or the text is not a JSON object, the raw text
        // is kept. The key spelling must stay the same, since getPropertyData tests for this exact
        // substring to pick its parser.
        if (propertyJson != null && !propertyJson.has("permisson")) {
            HashMap<String, Object> propertyBundle = new HashMap<>();
            propertyBundle.put("discuss", propertyJson.optString("discuss"));
            propertyBundle.put("tag", propertyJson.optString("tag"));
            propertyBundle.put("collection_type", propertyJson.optString("collection_type"));
            propertyBundle.put("permisson", permisson);

            data.setPropertyJson(new Gson().toJson(propertyBundle));
        } else {
            data.setPropertyJson(property);
        }

        return data;
    }

    /**
     * Same field mapping as fromJsonWithPermissions, but the property text is stored unchanged, so
     * getPropertyData later parses it with fromJsonArray unless it already contains "permisson".
     */
    public static FileData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        FileData data = new FileData();
        data.setMountId(json.optInt("mount_id"));
        data.setHash(json.optString("hash"));
        data.setFileHash(json.optString("filehash"));
        data.setFileSize(json.optLong("filesize"));
        data.setFullPath(json.optString("fullpath"));
        data.setFileName(json.optString("filename"));
        data.setDir(json.optInt("dir"));
        data.setCmd(json.optInt("cmd"));
        data.setLastDateline(json.optLong("last_dateline"));
        data.setLastMemberId(json.optInt("last_member_id", -1));
        data.setLastMemberName(json.optString("last_member_name"));
        data.setCreateMemberId(json.optInt("create_member_id"));
        data.setCreateDateline((long) json.optInt("create_dateline"));
        data.setCreateMemberName(json.optString("create_member_name"));
        data.setParentPath(AppInfo2.getParentPath(data.getDirPath()));
        data.setLock(json.optInt("lock"));
        data.thumbnailUrl = json.optString("thumbnail");
        data.setPropertyJson(json.optString("property"));
        return data;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * A folder (dir == 1) gets a trailing slash and a file returns fullPath as is; for example
     * "/docs" with dir 1 gives "/docs/", and "/docs/" stays "/docs/". Expects a non-null fullPath
     * when dir is 1.
     */
    public String getDirPath() {
        if (dir == 1) {
            return fullPath + (fullPath.endsWith("/") ? "" : "/");
        } else {
            return fullPath;
        }
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public long getLastDateline() {
        return lastDateline;
    }

    public void setLastDateline(long lastDateline) {
        this.lastDateline = lastDateline;
    }

    public int getLastMemberId() {
        return lastMemberId;
    }

    public void setLastMemberId(int lastMemberId) {
        this.lastMemberId = lastMemberId;
    }

    public String getLastMemberName() {
        return lastMemberName;
    }

    public void setLastMemberName(String lastMemberName) {
        this.lastMemberName = lastMemberName;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * When no parent was set, it is derived from fullPath on first call and stored. A non-empty
     * value is returned with a trailing slash added only to the returned string, not to the field;
     * a stored "/docs" is returned as "/docs/". It stays null when fullPath is also null, and an
     * empty value is returned unchanged.
     */
    public String getParentPath() {
        if (this.parentPath == null && fullPath != null) {
            this.parentPath = AppInfo2.getParentPath(fullPath);
        }

        if (!TextUtils.isEmpty(this.parentPath) && !this.parentPath.endsWith("/")) {
            return this.parentPath + "/";
        }

        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * All entries without a hash share one hash code; otherwise it follows the hash string, which
     * agrees with equals, where equal distinct objects always have the same non-empty hash.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(hash)) {
            return "".hashCode();
        } else {
            return hash.hashCode();
        }
    }

    /**
     * Two distinct objects are equal only with the same class, the same non-empty hash and the
     * same propertyJson, where null and empty property text count as the same. An entry with an
     * empty hash equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileData fileData = (FileData) o;

        if (TextUtils.isEmpty(hash)) {
            return false;
        } else if (!hash.equals(fileData.getHash())) {
            return false;
        }

        if (!TextUtils.isEmpty(propertyJson) ? !propertyJson.equals(fileData.propertyJson) : !TextUtils.isEmpty(fileData.propertyJson))
            return false;

        return true;
    }

    /**
     * A server-provided thumbnail is returned directly; otherwise the URL is formatted from
     * YKConfig.thumbnailUrlFormat with hash, fileHash, the URL-encoded file name and mountId and
     * kept in the field, so later changes to those values do not alter it.
     */
    public String getThumbnailUrl() {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            this.thumbnailUrl = String.format(YKConfig.thumbnailUrlFormat, hash, fileHash, FileNameUtils.urlEncode(fileName), mountId);
        }

        return thumbnailUrl;
    }

    /**
     * Adds "&big=1" to the normal thumbnail URL and keeps the result separately, so it is built
     * once per object and is rebuilt after unparceling.
     */
    public String getBigThumbnailUrl() {
        if (TextUtils.isEmpty(bigThumbnailUrl)) {
            bigThumbnailUrl = getThumbnailUrl() + "&big=1";
        }
        return bigThumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUris(String[] uris) {
        this.uris = uris;
    }

    public String getCreateMemberName() {
        return createMemberName;
    }

    public void setCreateMemberName(String createMemberName) {
        this.createMemberName = createMemberName;
    }

    public long getCreateDateline() {
        return createDateline;
    }

    public int getCreateMemberId() {
        return createMemberId;
    }

    public void setCreateMemberId(int id) {
        this.createMemberId = id;
    }

    public void setCreateDateline(long createDateline) {
        this.createDateline = createDateline;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * Zero means not yet resolved: the icon is looked up from the file name once and kept; with a
     * null name it stays 0 and the lookup is tried again next time.
     */
    public int getIconResId(Context context) {
        if (iconResId == 0 && fileName != null) {
            iconResId = FileNameUtils.getFileIconResId(context, fileName);
        }
        return iconResId;
    }

    /**
     * Computes the key from fileName on first use, and again whenever the stored key is empty.
     */
    public String getSortKey() {
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = SortKeyUtils.getSortKey(fileName);
        }
        return sortKey;
    }

    /**
     * Returns 1 when the first character of fileName is in Unicode category OTHER_LETTER, such as
     * a Chinese character, and -1 otherwise; "报告.doc" gives 1, while "report.doc" gives -1.
     * fileName must be non-empty.
     */
    public int getNameType() {
        return Character.getType(fileName.charAt(0)) == Character.OTHER_LETTER ? 1 : -1;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Parses propertyJson once and keeps the result. Text containing "permisson" anywhere, as
     * written by fromJsonWithPermissions, goes to fromCollectionJsonString, and any other
     * non-empty text goes to fromJsonArray. Empty text returns null, and a null parse result is
     * retried on the next call.
     */
    public PropertyData getPropertyData() {
        if (propertyData == null && !TextUtils.isEmpty(propertyJson)) {
            if (this.propertyJson.contains("permisson")) {
                propertyData = PropertyData.fromCollectionJsonString(propertyJson);
            } else {
                propertyData = PropertyData.fromJsonArray(propertyJson);
            }
        }

        return propertyData;
    }

    public String getPropertyJson() {
        return propertyJson;
    }

    public void setPropertyJson(String propertyJson) {
        this.propertyJson = propertyJson;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Looks the mount up by mountId through the shared MountDataBaseManager instance on first call
     * and keeps it; a null result is not kept, so the lookup repeats on the next call.
     */
    public CompareMount getMount() {
        if (mount == null) {
            mount = MountDataBaseManager.getInstance().getMount(this.mountId);
        }
        return mount;
    }

    /**
     * Copies only size, hashes, name, mount, path, dir and property text from a dialog message
     * entry; the message's hash id goes into extra, and every other field keeps its default.
     */
    public static FileData fromDialogMessage(DialogMessageFileData fileData) {
        FileData f = new FileData();
        f.setFileSize(fileData.getFileSize());
        f.setFileHash(fileData.getFileHash());
        f.setHash(fileData.getHash());
        f.setExtra(fileData.getHashId());
        f.setFileName(fileData.getFileName());
        f.setMountId(fileData.getMountId());
        f.setFullPath(fileData.getFullPath());
        f.setDir(fileData.getDir());
        f.setPropertyJson(fileData.getPropertyJson());
        return f;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.FILE;
    }

    @Override
    public String getAvatarUrl() {
        return getThumbnailUrl();
    }

    public String toJsonString() {
        return toJsonWithExtras(null);
    }


    public boolean hasPreview() {
        return !TextUtils.isEmpty(preview);
    }


    /**
     * Returns true when url is non-empty; propertyJson is not consulted.
     */
    public boolean hasProperty() {
        return !TextUtils.isEmpty(url);
    }


    /**
     * Serializes a fixed set of keys with Gson; extras are added last, so an extras entry with the
     * same key, such as "url", replaces the built-in value. The thumbnail comes from
     * getThumbnailUrl, so calling this may build and store that URL.
     */
    public String toJsonWithExtras(HashMap<String, Object> extras) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("mount_id", getMountId());
        data.put("hash", getHash());
        data.put("filehash", getFileHash());
        data.put("filename", getFileName());
        data.put("filesize", getFileSize());
        data.put("url", getUrl());
        data.put("preview", getPreview());
        data.put("thumbnail", getThumbnailUrl());
        if (extras != null) {
            data.putAll(extras);
        }
        return new Gson().toJson(data);
    }

    /**
     * Produces a display summary: the name, the size both formatted for the application context
     * and as a raw number, and lastDateline formatted as a date.
     */
    public String toInfoJson() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("filename", getFileName());
        data.put("filesize_description", AppInfo2.formatFileSize(CustomApplication.getInstance(), getFileSize()));
        data.put("filesize", getFileSize());
        data.put("dateline", AppInfo2.formatDate(getLastDateline()));
        return new Gson().toJson(data);
    }


}
