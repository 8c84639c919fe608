/*
 * Holds one process-wide recognition engine, its session settings and the UI texts, reached
 * through getInstance. initEngine loads the native library, reads the first .se bundle from an
 * asset folder, builds the engine and creates settings from it. Every settings method and
 * spawnSession throws "Engine is not initialized" until that has succeeded. Options, mode and
 * enabled document types all change the same settings object, which spawnSession uses for each new
 * session.
 */
package com.garretec.smartidreader;

import android.content.Context;
import android.content.res.AssetManager;

import biz.garretec.smartid.swig.RecognitionEngine;
import biz.garretec.smartid.swig.RecognitionSession;
import biz.garretec.smartid.swig.SessionSettings;
import biz.garretec.smartid.swig.StringVector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SmartIdEngine {

    /**
     * All state is static, so any instance, including one made through the public constructor,
     * shares the same engine and settings.
     */
    private static RecognitionEngine recognitionEngine;
    private static SessionSettings sessionSettings;
    private final String engineNotReadyMessage = "Engine is not initialized";
    private static final SmartIdEngine instance = new SmartIdEngine();
    /**
     * Set only after the engine and settings are both created, so a failure leaves it false and
     * the next initEngine call tries again.
     */
    private static boolean initialized = false;
    private static String label = null;
    private static String documentKind = null;
    private static String hintText = null;
    private static String backButtonText = null;

    public SmartIdEngine() {
    }
    public static SmartIdEngine getInstance() {
        return instance;
    }

    // reads the first ".se" bundle found in the given asset folder
    private byte[] readBundle(Context ctx, String assetFolderPath) throws Exception {
        AssetManager assetManager = ctx.getAssets();
        String [] list = assetManager.list(assetFolderPath);
        // An empty folder throws, and so does a folder without any .se file.
        if(list.length == 0)
            throw new Exception("Document's bundle not found");
        // Names are checked in the order the asset list returns them; the first one ending in .se
        // is used and the rest are ignored.
        for(String fileName : list){
            if(fileName.endsWith(".se")) {
                InputStream inputStream = assetManager.open(assetFolderPath + File.separator + fileName);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int readed;
                // Only a copy buffer; larger bundles are read over several passes of the loop.
                byte[] buffer = new byte[65535];
                // read returns -1 at end of stream; each chunk of readed bytes is appended to the
                // in-memory copy.
                while ((readed = inputStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, readed);
                }
                inputStream.close();
                return stream.toByteArray();
            }
        }
        throw new Exception("Document's bundle not found");
    }

    public void initEngine(Context ctx, String assetFolderPath) throws Exception{
        if(!initialized) {
            // Loaded before the engine is constructed, since the engine classes call into this
            // native library.
            System.loadLibrary("jniidengine");
            byte[] engData = readBundle(ctx, assetFolderPath);
            recognitionEngine = new RecognitionEngine(engData, true);
            // One settings object is created per engine and kept for every later configuration
            // call.
            sessionSettings = recognitionEngine.CreateSessionSettings();
            initialized = true;
        }
    }
    public String getVersion() throws Exception {
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        // The version comes from a static engine method, yet the call still requires
        // initialization to have succeeded.
        return RecognitionEngine.GetVersion();
    }

    public void setLabel(String label){
        // Writes the static field, so the value is shared by all instances.
        this.label = label;
    }
    public String getDocumentKind(){
        return documentKind;
    }
    public void setDocumentKind(String documentKind){
        this.documentKind = documentKind;
    }
    public String getHintText(){
        return hintText;
    }
    public void setHintText(String hintText){
        this.hintText = hintText;
    }
    public String getBackButtonText(){
        return backButtonText;
    }
    public void setBackButtonText(String backButtonText){
        this.backButtonText = backButtonText;
    }

    public void setOption(String name, String value) throws Exception {
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        // Changes the shared settings that later spawnSession calls use.
        sessionSettings.SetOption(name, value);
    }

    public void setMode(String mode) throws Exception {
       if(!initialized)
            throw new Exception(engineNotReadyMessage);
        sessionSettings.SetCurrentMode(mode);
    }

    public void addEnabledDocumentTypes(ArrayList<String> documentTypes) throws Exception {
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        // Types are added one at a time, so an engine error partway through leaves the earlier
        // ones enabled.
        for (String dt:documentTypes) {
            sessionSettings.AddEnabledDocumentTypes(dt);
        }
    }
    public void removeEnabledDocumentTypes(String documentType) throws Exception {
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        sessionSettings.RemoveEnabledDocumentTypes(documentType);
    }
    public List<String> getEnabledDocumentTypes() throws Exception {
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        StringVector res = sessionSettings.GetEnabledDocumentTypes();
        // Copies the native vector into a Java list of strings for callers.
        List<String> resStrings = new LinkedList<String>();
        for(int i = 0; i < res.size(); i++)
            resStrings.add(res.get(i));
        return resStrings;
    }

    public RecognitionSession spawnSession() throws Exception{
        if(!initialized)
            throw new Exception(engineNotReadyMessage);
        // Each call creates a new session from the current shared settings.
        return recognitionEngine.SpawnSession(sessionSettings);
    }
}
