/*
 * Helpers for file names: extension lists for images, archives and documents, and string routines
 * that pull a name or extension out of a path or Uri. Each routine works on the text after the
 * last separator or dot and touches no file on disk.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

public class FileHelper {

    /**
     * Entries are lowercase without the dot and contains is case-sensitive, so an extension like
     * "JPG" is not found.
     */
    public static final Collection<String> LOCAL_IMAGE_EXT = Arrays.asList("bmp", "wbmp", "pbm", "jpg", "jpeg", "jpe", "jpf",
            "jps", "png", "pnm", "gif", "tiff", "tif", "ief", "icon", "pcx", "svgz", "raw", "heif", "pxr", "sct", "tga",
            "heic", "dng", "pbmp", "webp");

    public static final Collection<String> LOCAL_ZIP_EXT = Arrays.asList("rar", "zip", "7z", "tar", "gz");

    public static final Collection<String> LOCAL_DOC_EXT = Arrays.asList("doc", "docx", "xls", "xlsx", "pdf",
            "ppt", "pptx", "txt", "rtf", "htm", "html", "wpd", "pages", "key", "dot", "wps", "wpt",
            "docm", "dotm", "xlt", "et", "xltx", "csv", "xlsm", "xltm", "pptm", "ppsx", "ppsm", "pps", "potx",
            "potm", "dpt", "dps", "numbers");

    /**
     * 获取文件扩展名
     */
    public static String getFileExt(String fileName) {
        // Stripping the directory first keeps a dot in a folder name from counting, e.g. "a.b/c"
        // gives "" while "dir/x.tar.gz" gives "gz"; a null name throws.
        int lastPathIndex = fileName.lastIndexOf('/');
        if (lastPathIndex != -1) {
            fileName = fileName.substring(lastPathIndex + 1);
        }
        int extensionIndex = fileName.lastIndexOf('.');
        if (extensionIndex >= 0) {
            return fileName.substring(extensionIndex + 1);
        }
        return "";
    }

    /**
     * 根据文件的uri,返回文件的名称,比如：/a/b/c 返回c
     */
    @Nullable
    public static String getFileNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // On Android File.separator is "/"; e.g. "/a/b/c" gives "c", a trailing slash as in
        // "/a/b/" gives "", and a path with no separator returns null.
        int lastIndexOf = path.lastIndexOf(File.separator);
        if (lastIndexOf < 0 || lastIndexOf > path.length() - 1) {
            return null;
        }
        return path.substring(lastIndexOf + 1);
    }

    public static String getFileNameWithoutExtension(String nameWithExt) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(nameWithExt)) {
            return nameWithExt;
        }
        // Only the last dot is cut, e.g. "x.tar.gz" gives "x.tar", and ".nomedia" gives "".
        int index = nameWithExt.lastIndexOf('.');
        if (index < 0) {
            return nameWithExt;
        }
        return nameWithExt.substring(0, index);
    }
}
