/*
 * Debug logging plus a UUID kept in the app's private files folder. storeUUID writes the value and
 * creates any missing folders first. readUUID gives back its first line, or null, and never
 * creates the file.
 */
package com.talbedor.lib.identification.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Funcs {

    /**
     * The null check keeps the Boolean unboxing from throwing before the flag is set.
     */
    public static void d(final String msg) {
        // Silent until initDebugValue has read a true metadata flag.
        if (Defines.DEBUG != null && Defines.DEBUG) {
            Log.d("SyvavoIdentificationLib", msg);
        }
    }

    /**
     * The UUID kept at Defines.UUID_STORAGE_PATH in the app's files, or null when none is kept.
     */
    public static String readUUID(final Context pContext) {
        File file = new File(pContext.getFilesDir(), Defines.UUID_STORAGE_PATH);
        // Null both for a missing path and for a folder of that name.
        if (!file.isFile()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                // Only the first line is read; an empty file gives null.
                return reader.readLine();
            } finally {
                reader.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void storeUUID(final Context pContext, final String pUUID) throws IOException {
        File file = new File(pContext.getFilesDir(), Defines.UUID_STORAGE_PATH);
        // Throws only when the folder is absent and mkdirs fails.
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("Cannot create " + file.getParent());
        }
        // Replaces any earlier UUID rather than appending.
        FileWriter writer = new FileWriter(file);
        try {
            // Written without a newline, so readUUID's readLine returns pUUID unchanged.
            writer.write(pUUID);
        } finally {
            writer.close();
        }
    }
}
