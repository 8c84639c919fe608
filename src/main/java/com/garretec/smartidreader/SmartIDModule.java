/*
 * Exposes the recognition engine to React Native JavaScript as promise-based methods.
 * Configuration calls forward to the shared SmartIdEngine and either resolve with null or reject
 * with the exception message. Calls that touch engine settings reject until initEngine has
 * succeeded. startRecognition keeps its promise and launches SmartIDActivity for a result.
 * onActivityResult then settles that promise: with the serialized JSON on success code 1, with the
 * activity's message on any other code, or with "Cancelled" when no data came back.
 */
package com.garretec.smartidreader;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartIDModule extends ReactContextBaseJavaModule implements ActivityEventListener{

    /**
     * Must equal the code passed to startActivityForResult; results carrying other request codes
     * are ignored.
     */
    private static final int requestCode = 1;
    /**
     * Matches the code SmartIDActivity passes to finishWithResult after a successful
     * serialization.
     */
    private static final int successCode = 1;
    /**
     * The single pending recognition promise; it stays set after being settled.
     */
    private Promise mPromise = null;
    private ReactApplicationContext cnt = null;
    private final String cancelError = "Cancelled";

    public SmartIDModule(ReactApplicationContext reactContext) {
        super(reactContext);
        cnt = reactContext;
        // Registering here lets onActivityResult receive results from activities started by the
        // current React activity.
        cnt.addActivityEventListener(this);
    }
    @Override
    public String getName() {
        return "SmartIDModule";
    }
    @ReactMethod
    public void initEngine(Promise promise) {
        try {
            // Reads the engine bundle from the "data-zip" asset folder; calls made after a
            // successful initialization do nothing more.
            SmartIdEngine.getInstance().initEngine(cnt, "data-zip");
            promise.resolve(null);
        }catch(Exception e){
            // Unlike the other methods, it rejects with e.toString(), which includes the exception
            // class name.
            promise.reject(getName(), e.toString());
        }
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        try {
            promise.resolve(SmartIdEngine.getInstance().getVersion());
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void setLabel(String label, Promise promise) {
        try {
            SmartIdEngine.getInstance().setLabel(label);
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void setOptions(ReadableMap options, Promise promise) {
        try {
            HashMap<String, Object> dict = options.toHashMap();
            for (Map.Entry<String, Object> entry : dict.entrySet()) {
                // Each value is sent as its toString text, so true becomes "true"; a null value
                // throws, and the call rejects after earlier entries were already applied.
                SmartIdEngine.getInstance().setOption(entry.getKey(), entry.getValue().toString());
            }
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void setMode(String mode, Promise promise) {
        try {
            SmartIdEngine.getInstance().setMode(mode);
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void addEnabledDocumentTypes(ReadableArray documentTypes, Promise promise) {
        try {
            ArrayList<String> dt = new ArrayList<String>();
            // All elements are turned into strings before any type is enabled, so a null element
            // rejects without changing the settings.
            for (Object x: documentTypes.toArrayList()) {
                dt.add(x.toString());
            }
            SmartIdEngine.getInstance().addEnabledDocumentTypes(dt);
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void removeEnabledDocumentTypes(String label, Promise promise) {
        try {
            // The string is passed on as a single document type to remove.
            SmartIdEngine.getInstance().removeEnabledDocumentTypes(label);
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void getEnabledDocumentTypes(Promise promise) {
        try {
            List<String> res = SmartIdEngine.getInstance().getEnabledDocumentTypes();

            // Converted into a React array so JavaScript receives a plain list of strings.
            WritableArray IdsArray = Arguments.createArray();

            for (String name : res) {
                IdsArray.pushString(name);
            }
            promise.resolve(IdsArray);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void setUpUI(String documentKind, String hintText, String backButtonText, Promise promise){
        try {
            // These setters do not check initialization, so UI texts can be set before initEngine;
            // null texts make the activity use its default strings.
            SmartIdEngine.getInstance().setDocumentKind(documentKind);
            SmartIdEngine.getInstance().setHintText(hintText);
            SmartIdEngine.getInstance().setBackButtonText(backButtonText);
            promise.resolve(null);
        }catch(Exception e){
            promise.reject(getName(), e.getMessage());
        }
    }

    @ReactMethod
    public void startRecognition(Promise promise) {
        // A second call replaces the pending promise, so the first is never settled. With no
        // current activity, the promise rejects.
        mPromise = promise;
        if (cnt.getCurrentActivity()!=null) {
            Intent intent = new Intent(cnt, SmartIDActivity.class);
            cnt.getCurrentActivity().startActivityForResult(intent, requestCode);
        } else {
            mPromise.reject(getName(), "Activity is not available");
        }
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result before any startRecognition has no promise to settle.
        if(requestCode == this.requestCode && mPromise != null) {
            // The activity always supplies an Intent when it sets a result, so null data means it
            // ended without one, for example through back navigation.
            if (data == null) {
                mPromise.reject(getName(), cancelError);
                return;
            }
            // The JSON comes from the shared serializer, not from the returned Intent.
            String resultJson = ResultSerializer.getInstance().getResultJson();
            if(resultCode != successCode){
                String message = data.getStringExtra("message");
                mPromise.reject(getName(), message);
                return;
            }
            // Resolves with the JSON as a string; JavaScript has to parse it.
            mPromise.resolve(resultJson);
        }
    }

    @Override
    public void onNewIntent(Intent intent){
    }
}
