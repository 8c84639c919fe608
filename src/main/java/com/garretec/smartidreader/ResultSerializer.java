/*
 * Converts a recognition result into a single JSON string and keeps it for later retrieval through
 * one shared instance. serializeResult writes documentType and isTerminal, then three objects for
 * string, forensic and image fields. Each of those is keyed by field name and holds the field's
 * value and accepted flag. getResultJson returns the last string produced.
 */
package com.garretec.smartidreader;

import biz.garretec.smartid.swig.RecognitionResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSerializer {

    private static final ResultSerializer instance = new ResultSerializer();

    /**
     * Static, so it holds the latest serialized result for every caller; it is null until the
     * first serializeResult call completes.
     */
    private static String resultJson;
    public static ResultSerializer getInstance() {
        return instance;
    }

    public void serializeResult(RecognitionResult result) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("documentType", result.GetDocumentType());
        res.put("isTerminal", result.IsTerminal());

        JSONObject stringFields = new JSONObject();

        JSONObject forensicFields = new JSONObject();

        JSONObject imageFields = new JSONObject();


        for(int i = 0; i< result.GetStringFieldNames().size(); i++){
            String stringFieldName = result.GetStringFieldNames().get(i);
            JSONObject stringField = new JSONObject();
            stringField.put("value",result.GetStringField(stringFieldName).GetUtf8Value());
            stringField.put("accepted",result.GetStringField(stringFieldName).IsAccepted());
            // JSONObject keys are unique, so a repeated field name would overwrite the earlier
            // entry.
            stringFields.put(stringFieldName, stringField);
        }

        for(int i = 0; i< result.GetForensicFieldNames().size(); i++){
            String forensicFieldName = result.GetForensicFieldNames().get(i);
            JSONObject forensicField = new JSONObject();
            forensicField.put("value",result.GetForensicField(forensicFieldName).GetValue());
            forensicField.put("accepted",result.GetForensicField(forensicFieldName).IsAccepted());
            forensicFields.put(forensicFieldName, forensicField);
        }

        for(int i = 0; i< result.GetImageFieldNames().size(); i++){
            String imageFieldName = result.GetImageFieldNames().get(i);
            JSONObject imageField = new JSONObject();
            // Images are embedded as their Base64 text rather than as binary data.
            imageField.put("value",result.GetImageField(imageFieldName).GetValue().GetBase64String());
            imageField.put("accepted",result.GetImageField(imageFieldName).IsAccepted());
            imageFields.put(imageFieldName, imageField);
        }
        res.put("stringFields",stringFields);
        res.put("forensicFields",forensicFields);
        res.put("imageFields",imageFields);

        // Stored only after every field has been written, so a JSONException partway through
        // leaves the previous JSON unchanged.
        resultJson = res.toString();
    }
    public String getResultJson() { return resultJson; }
}
