package biz.garretec.smartid.swig;

import java.util.ArrayList;

/** Stand-in for the document engine's vector of MatchResults (see RecognitionEngine). */
public class MatchResultVector extends ArrayList<MatchResult> {
}
