package biz.garretec.smartid.swig;

import java.util.ArrayList;

/** Stand-in for the document engine's vector of Strings (see RecognitionEngine). */
public class StringVector extends ArrayList<String> {
}
