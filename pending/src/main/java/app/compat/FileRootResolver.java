/*
 * Maps a URI path of the form /tag/rest to a file under the root stored in roots for that tag.
 * Anything whose canonical path leaves that root is rejected.
 */
package app.compat;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class FileRootResolver implements a3.i_2 {

    public final String authority;

    public final HashMap roots = new HashMap<>();

    public FileRootResolver(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();

        // The first segment after the leading slash is the tag. For /images/a%20b.png, splitIndex
        // is 7, tag is images and subPath decodes to a b.png. A path with no second slash gives
        // -1, and substring then throws.
        final int splitIndex = path.indexOf('/', 1);
        final String tag = Uri.decode(path.substring(1, splitIndex));
        final String subPath = Uri.decode(path.substring(splitIndex + 1));

        File root = (File) roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException(
                    "Unable to find configured root for " + uri
            );
        }

        File file = new File(root, subPath);
        try {
            // Canonicalizing resolves .. segments and links, so the prefix check below sees the
            // real location.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "Failed to resolve canonical path for " + file
            );
        }

        String rootPath = root.getPath();
        String filePath = file.getPath();
        // The resolved file must be the root itself or lie inside it, not in a sibling sharing its prefix
        if (!filePath.equals(rootPath)
                && !filePath.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/')) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

}
