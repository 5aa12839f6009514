package com.dalnebex.misturnosmovil.bussines;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the key/value settings packed in assets/app.properties.
 */
public class AssetsProperties {

    private static final String ARCHIVO = "app.properties";

    /**
     * Returns null when the key is absent or the file can't be read.
     */
    public static String getProperty(String key, Context context) {
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(ARCHIVO);
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(key);
    }
}
