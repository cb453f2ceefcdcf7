/*
 * Resolves a file path's MIME type by asking the platform MimeTypeMap first, then falling back to
 * extension mappings registered by the caller.
 */
package com.velvovik.library.mime;

import android.webkit.MimeTypeMap;

import com.velvovik.library.util.FileNameUtils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeRegistry {

    private Map<String, String> mimeMap = new HashMap<String, String>();

    public void register(String ext, String mime) {
        // Only the MIME value is lowercased; the extension key is stored as given. Because lookups
        // lowercase the extension, only lowercase keys can be found.
        String lowercaseMimeType = mime.toLowerCase();
        mimeMap.put(ext, lowercaseMimeType);
    }

    public String getMimeType(String filePath) {
        String extension = FileNameUtils.getExtension(filePath);

        // An extension-less path skips the platform map and goes straight to the registry.
        if (extension.length() > 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }

        String lowercaseExtension = extension.toLowerCase();

        return mimeMap.get(lowercaseExtension);
    }
}
