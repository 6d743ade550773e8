/*
 * Loads a JSON array from the app's assets: readAssetText reads the named file into one string,
 * and parseJsonAsset parses that string.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AssetJsonReader {
    /**
     * Returns null for malformed JSON. A missing or unreadable asset makes readAssetText return an
     * empty string, which also fails to parse, so the result is null.
     */
    public static JSONArray parseJsonAsset(String fileName, Context context) {
        try {
            String jsonString = readAssetText(fileName, context);
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readAssetText(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            // Lines are appended without separators, so line breaks are dropped; JSON needs none
            // between tokens.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
