package com.renberia.app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from the app's assets.
 */
public class AssetsUtils {

    /**
     * The asset's whole text (UTF-8), or null when it cannot be read.
     */
    public static String loadJsonFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return Http.readText(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
