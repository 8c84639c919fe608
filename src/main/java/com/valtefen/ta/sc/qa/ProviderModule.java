/*
 * Exposes a bridge module named ProviderModule that lets JavaScript check for installed apps and
 * read or write rows in a content provider addressed by URI. Each provider method first acquires
 * and then immediately releases a ContentProviderClient, only to confirm that the authority
 * resolves, and rejects with "404" otherwise. It then works through the ContentResolver. Rows
 * carry two string columns, id and value, and insert and query both return the whole table through
 * queryDB as an array of id/value maps.
 */
package com.valtefen.ta.sc.qa;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

public class ProviderModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;

    public ProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "ProviderModule";
    }

    /**
     * Resolves true when the package manager knows the package name, and resolves false on
     * NameNotFoundException instead of rejecting.
     */
    @ReactMethod
    public void isAppInstalled(String packageName, Promise promise) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            promise.resolve(true);
        } catch (PackageManager.NameNotFoundException e) {
            promise.resolve(false);
        }
    }

    /**
     * Returns the authorities of installed providers that match any requested name, ignoring case.
     * The pushed value is the authority as declared, so requesting "COM.EXAMPLE.DATA" yields
     * "com.example.data". The loops run over packages, then requested names, then providers, so a
     * name listed twice is pushed twice and a package without providers is skipped.
     */
    @ReactMethod
    public void getAvailableProviders(ReadableArray providers, Promise promise) {
        WritableArray array = Arguments.createArray();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo pack : packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            ProviderInfo[] ProviderInfoArray = pack.providers;
            if (ProviderInfoArray != null) {
                // The raw cast treats every element as a String, so a non-string element fails
                // with ClassCastException here.
                for (String providerName : (ArrayList<String>) (ArrayList) providers.toArrayList()) {
                    for (int j = 0; j < ProviderInfoArray.length; j++) {
                        if (providerName.equalsIgnoreCase(ProviderInfoArray[j].authority)) {
                            array.pushString(ProviderInfoArray[j].authority);
                        }
                    }
                }
            }
        }
        promise.resolve(array);
    }

    @ReactMethod
    public void checkProviderPermission(String packageName, Promise promise) {
        // The permission name is the given package name plus a fixed suffix;
        // checkCallingOrSelfPermission grants it if either the caller or this app holds it.
        String permission = packageName + ".TRAVISORY_PROVIDER";
        boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void insert(String providerUrl, String id, String value, Promise promise) {
        ContentValues newValues = new ContentValues();
        newValues.put("id", id);
        newValues.put("value", value);

        Uri uri = Uri.parse(providerUrl);

        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            promise.reject("404", "Content Provider Not Found");
            return;
        }
        // The client is released right away because it served only to check that the URI resolves
        // to a provider.
        client.release();

        Uri newRow = context.getContentResolver().insert(uri, newValues);
        // A provider that refuses the row returns no URI.
        long id1 = newRow == null ? -1 : ContentUris.parseId(newRow);
        // Success needs a positive row id parsed from the returned URI. For example, .../items/7
        // resolves with the table's rows, while a refused insert or a row id of 0 rejects.
        if (id1 > 0) {
            promise.resolve(queryDB(uri));
        } else {
            promise.reject("Insert Failed", "Error");
        }
    }

    @ReactMethod
    public void delete(String providerUrl, String id, Promise promise) {
        // The id is bound as a selection argument rather than concatenated into the clause.
        String selection = "id=?";
        String[] selectionArgs = new String[]{id};
        Uri uri = Uri.parse(providerUrl);

        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            promise.reject(new Exception("404"));
            return;
        }
        client.release();

        int deleteId = context.getContentResolver().delete(uri, selection, selectionArgs);
        // Resolves with the number of rows removed; zero matches, such as an absent id, rejects.
        if (deleteId > 0) {
            promise.resolve(deleteId);
        } else {
            promise.reject("Delete Failed", "Error");
        }
    }

    @ReactMethod
    public void reset(String providerUrl, Promise promise) {
        Uri uri = Uri.parse(providerUrl);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            promise.reject(new Exception("404"));
            return;
        }
        client.release();
        // Passes no selection and no arguments, so the provider applies no row filter; the count
        // is resolved even when it is zero.
        int resetId = context.getContentResolver().delete(uri, null, null);
        promise.resolve(resetId);
    }

    @ReactMethod
    public void query(String providerUrl, Promise promise) {
        Uri uri = Uri.parse(providerUrl);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            promise.reject(new Exception("404"));
            return;
        }
        client.release();
        promise.resolve(queryDB(uri));
    }

    /**
     * Reads every row at the URI with the projection id, value and converts each row to a map; a
     * null cursor or an empty result gives an empty array.
     */
    private WritableArray queryDB(Uri uri) {
        final String[] columns = new String[]{"id", "value"};
        WritableArray array = Arguments.createArray();

        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);

        // The count check guards the do-while loop, which would otherwise read once before testing
        // moveToNext.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                WritableMap writableMap = Arguments.createMap();
                // Columns are read by index, so 0 and 1 depend on the order of the projection
                // above.
                String id = cursor.getString(0);
                String value = cursor.getString(1);
                writableMap.putString("id", id);
                writableMap.putString("value", value);
                array.pushMap(writableMap);
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return array;
    }
}
