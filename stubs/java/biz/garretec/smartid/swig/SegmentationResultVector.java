package biz.garretec.smartid.swig;

import java.util.ArrayList;

/** Stand-in for the document engine's vector of SegmentationResults (see RecognitionEngine). */
public class SegmentationResultVector extends ArrayList<SegmentationResult> {
}
