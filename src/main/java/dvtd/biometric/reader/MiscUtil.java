package dvtd.biometric.reader;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Miscellaneous utilities
 */
public class MiscUtil {


    // Configure the gson builder
    public static final Gson msGson = new GsonBuilder()
            .serializeNulls()
            .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
            .disableHtmlEscaping()
            .create();


    /**
     * Converts the DVTD to JSON using the GSON singleton.
     * @param completeFile - DVTD
     * @return - JSON String, or null on error
     */
    public static String convertDVTDtoJson(DMRTDCompleteFile completeFile) {
        String returnValue  = null;
        try {
            // Any exception is logged and swallowed, so callers must handle a null result.
            returnValue =  msGson.toJson(completeFile);
        } catch (Exception e) {
            Log.e("Exception","convertDVTDtoJson",e);
        }
        return returnValue;
    }

    /**
     * Returns the bytes as characters, replacing those outside 32-127 with '.'
     */
    public static String displayableAsciiString(byte[] toPrint){
        // A null array throws NullPointerException in the loop.
        StringBuffer sb = new StringBuffer();
        for( byte b : toPrint) {
            // Java bytes are signed, so 0x80 to 0xFF are negative and become '.', while 127 is
            // kept.
            if ( b >= 32 && b <= 127 ) {
                sb.append((char) b);
            } else {
                sb.append('.');
            }
        }
        return sb.toString();
    }

    /**
     * Serializes the log to JSON, gzips it and encodes the result as Base64.
     * @param fullNFCLog -  object containing the log and credential information
     * @return base64 encoded gzipped JSON of the Complete NFC Log object, or an empty string
     */
    public static String encodeDiagnostics(FullNFCLog fullNFCLog){

        // Stays empty for a null log and for any failure below.
        String toReturn = "";
        if ( null != fullNFCLog ) {
            try {
                String jsondiags = msGson.toJson(fullNFCLog);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
                gzipOutputStream.write(getUTF8Bytes(jsondiags));
                // finish writes the gzip trailer, which must be done before toByteArray or the
                // data cannot be decompressed.
                gzipOutputStream.finish();
                baos.flush();

                // Base64.DEFAULT adds line breaks and a trailing newline, so the decoder must
                // accept them.
                toReturn = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                baos.close();
            }catch(Throwable t){
                // nothing to do, will return empty string
            }

        }
        return toReturn;

    }



    /**
     * Utility to extract a string from the UFT8 encoded byte array
     */
    public static String fromUTF8Bytes(final byte[] source) {
        return new String( source );
    }

    /**
     * Utility to extract byte array for UTF8 encoding from a string
     * @return the UTF-8 bytes, or null if source is null
     */
    public static byte[] getUTF8Bytes(final String source) {
        byte[] toReturn = null;
        if (null != source) {
            toReturn = source.getBytes(StandardCharsets.UTF_8);
        }
        return toReturn;
    }

    /**
     * Function to test if a string is empty, is null or equals "",
     * @param sourceString the String to test
     * @return true if empty, otherwise false
     */

    public static boolean isEmpty ( final String sourceString ) {

        boolean toReturn = false;
        if( null == sourceString ) {
            toReturn = true;
        } else {
            // A string of only whitespace is not treated as empty.
            if( "".equals(sourceString)) {
                toReturn = true;
            }
        }
        return toReturn;
    }
    /**
     * TypeAdapter for Gson, that will convert the supplied byte array to Base64, and vice versa.
     */
    private static class ByteArrayToBase64TypeAdapter implements
            JsonSerializer<byte[]>, JsonDeserializer<byte[]>{

        /**
         * Decodes the input as a base64 representation of a byte array
         */
        public byte[] deserialize(final JsonElement json, final Type type,
                                  final JsonDeserializationContext context) {
            return Base64.decode(json.getAsString(), Base64.DEFAULT);
        }

        /**
         * Encodes the byte array to Base64, and returns a String primitive
         * with that value.
         */
        @Override
        public JsonElement serialize(final byte[] src, final Type typeOfSrc,
                                     final JsonSerializationContext context) {
            // Output from DEFAULT contains line breaks, which the DEFAULT decode in deserialize
            // accepts.
            return new JsonPrimitive( Base64.encodeToString( src, Base64.DEFAULT) );
        }
    }
}
