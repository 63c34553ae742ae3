/*
 * Small static helpers: a string test, a Uri's file extension, and a streamed file copy.
 */
package com.gardaza.ane.java;

import android.net.Uri;

import com.gardaza.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities
{
    public static boolean isNullOrEmpty(String s)
    {
        return StringUtil.isNullOrEmpty(s);
    }

    // the extension of the Uri's last path segment, without the dot; "" where it has none
    public static String getFileExt(Uri uri)
    {
        String name = uri.getLastPathSegment();
        // A null last segment or a name without a dot gives -1 and so ""; "doc.TXT" gives "TXT",
        // with case kept.
        int dot = (name == null) ? -1 : name.lastIndexOf('.');
        return (dot == -1) ? "" : name.substring(dot + 1);
    }

    public static void fileCopy(File src, File dst) throws IOException
    {
        // Both streams close when the block ends, even on failure, and dst is created or truncated
        // first.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
    }
}
