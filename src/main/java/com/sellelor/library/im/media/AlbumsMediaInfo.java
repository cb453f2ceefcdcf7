/*
 * Describes one media album as a list entry: its id, type, name, item count and cover media. Its
 * natural order, used when the album list is sorted, ranks the camera, MEDIA_100 and download
 * folders first by their MediaDirs ids, then albums of type 3, then all others as equal.
 */
package com.sellelor.library.im.media;

import java.io.Serializable;

/**
 * 相册媒体信息
 */
public class AlbumsMediaInfo implements Serializable, Comparable {
    private static final long serialVersionUID = -6401845758480204683L;

    public int albumsId; //相册id
    public int albumsType; //相册类型：图片和视频
    public String albumsName; //相册名
    public int count; //相册媒体个数
    public int id; //封面媒体id
    public String data; //封面媒体路径

    public int compareTo(Object object) {
        return this.compareByPriority((AlbumsMediaInfo)object);
    }

    public String toString() {
        return "AlbumsMediaInfo{" +
                "albumsId=" + albumsId +
                ", albumsType=" + albumsType +
                ", albumsName='" + albumsName + '\'' +
                ", count=" + count +
                ", id=" + id +
                ", data='" + data + '\'' +
                '}';
    }

    /**
     * 相册排序算法，按由上至下优先级从高到低
     * 1，照片拍摄目录
     * 2，MEDIA_100 目录
     * 3，系统下载目录
     * 4，视频相册
     * @param anotherAlbums 被比相册
     * @return -1 优先, 0 相等, 1 劣后
     */
    public int compareByPriority(AlbumsMediaInfo anotherAlbums) {
        // Each pair of branches first checks this album, then the other. For example, camera
        // against download gives -1, download against camera gives 1, and two plain image albums
        // give 0.
        if(this.albumsId == MediaDirs.CAMERA_DIR_HASH) {
            return anotherAlbums.albumsId == MediaDirs.CAMERA_DIR_HASH ? 0 : -1;
        }
        else if(anotherAlbums.albumsId == MediaDirs.CAMERA_DIR_HASH) {
            return 1;
        }
        else if(this.albumsId == MediaDirs.MEDIA_100_DIR_HASH) {
            return anotherAlbums.albumsId == MediaDirs.MEDIA_100_DIR_HASH ? 0 : -1;
        }
        else if(anotherAlbums.albumsId == MediaDirs.MEDIA_100_DIR_HASH) {
            return 1;
        }
        else if(this.albumsId == MediaDirs.DOWNLOAD_DIR_HASH) {
            return anotherAlbums.albumsId == MediaDirs.DOWNLOAD_DIR_HASH ? 0 : -1;
        }
        else if(anotherAlbums.albumsId == MediaDirs.DOWNLOAD_DIR_HASH) {
            return 1;
        }
        else if(this.albumsType == 3) {
            return anotherAlbums.albumsType == 3 ? 0 : -1;
        }
        else if(anotherAlbums.albumsType == 3){
            return 1;
        }
        else {
            return 0;
        }
    }
}
