package com.talbedor.lib.identification;

import android.content.Context;
import android.provider.Settings;

import com.talbedor.lib.identification.utils.Defines;
import com.talbedor.lib.identification.utils.Funcs;

import java.io.IOException;
import java.util.UUID;

/**
 * Identification initialization
 */
public class SyvavoIdentification {

    /* User identifier */
    private static String IDENTIFIER;

    /**
     * INITIALIZE THE ENTIRE SYVAVO IDENTIFICATION LIBRARY.
     *
     * @param pContext Context of your application.
     */
    public static void initLib(final Context pContext) {
        // Initialise Debug
        Defines.initDebugValue(pContext);

        // Build user identifier
        initIdentifier(pContext);
    }

    /**
     * FETCH OR BUILD THE IDENTIFIER FOR THIS APP
     *
     * @param pContext Android application context
     */
    public static void initIdentifier(final Context pContext) {
        Funcs.d("Identifier initialization");
        // IDENTIFIER is null when storing a newly created UUID failed; calling this again runs the
        // whole build again.
        IDENTIFIER = buildUserIdentifier(pContext);
    }

    /**
     * @return User identifier
     */
    public static String getIdentifier() {
        // Null until initIdentifier has run, or after a failed UUID store.
        return IDENTIFIER;
    }

    /* *******************************
     * USER IDENTIFIER
     * ******************************/

    private static String buildUserIdentifier(final Context pContext) {
        // A null ANDROID_ID, or the one value listed below, falls back to a UUID kept in app
        // storage. Any other ANDROID_ID is turned into a name-based UUID.
        String result;
        // Fetch ANDROID_ID
        String androidId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Funcs.d("ANDROID_ID : " + androidId);

        // ANDROID_ID has been reported to be buggy
        if (androidId == null || androidId.equals("9774d56d682e549c")) {
            Funcs.d("Buggy ANDROID_ID !");

            // Try to read an UUID
            result = Funcs.readUUID(pContext);

            if (result == null) {

                Funcs.d("Creating UUID");
                // UUID does not exist, create a random one.
                result = UUID.randomUUID().toString();

                try {

                    Funcs.d("Storing UUID");
                    // UUID does not exist, store a random UUID
                    Funcs.storeUUID(pContext, result);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // Returning null avoids handing out a random id that was not stored and would
                    // differ on the next launch.
                    return null;
                }
            }

            Funcs.d("UUID : " + result);
        }

        else {
            // ANDROID_ID is not null/buggy, build an UUID
            UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
            Funcs.d("UUID : " + uuid);
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
            // identifier.
            result = uuid.toString();
        }

        return result;
    }
}
