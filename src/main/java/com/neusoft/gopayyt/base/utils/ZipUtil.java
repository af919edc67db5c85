package com.neusoft.gopayyt.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive that holds one file (e.g. the bundled region database).
 */
public class ZipUtil {

    /**
     * Writes the first file of the zip stream to target and closes the stream.
     */
    public static void doUnpackageFile(InputStream zip, File target) throws IOException {
        ZipInputStream zis = new ZipInputStream(zip);
        try {
            ZipEntry entry = zis.getNextEntry();
            // Directory entries carry no data, so the first real file is the one written; any
            // later entries are ignored.
            while (entry != null && entry.isDirectory()) {
                entry = zis.getNextEntry();
            }
            // Also thrown when the archive holds only folders.
            if (entry == null) {
                throw new IOException("Empty archive");
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                // If the folder cannot be made, the FileOutputStream below throws.
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the current entry, not of the whole archive.
                while ((read = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            zis.close();
        }
    }
}
