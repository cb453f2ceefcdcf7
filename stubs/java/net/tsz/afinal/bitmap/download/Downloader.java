// Stand-in for afinal (net.tsz.afinal), which is not served: the bitmap downloader interface of FinalBitmap.
package net.tsz.afinal.bitmap.download;

public interface Downloader {
    /** Returns the bytes of the image at urlString, or null when it can't be had. */
    byte[] download(String urlString);
}
