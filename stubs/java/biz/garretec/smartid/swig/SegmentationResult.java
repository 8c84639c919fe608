package biz.garretec.smartid.swig;

/** Stand-in for the document engine's raw fields found in a document (see RecognitionEngine). */
public class SegmentationResult {

    private final FieldsMap<Quadrangle> rawFields = new FieldsMap<>();

    void add(String name, Quadrangle quadrangle) {
        rawFields.put(name, quadrangle);
    }

    public StringVector GetRawFieldsNames() {
        StringVector names = new StringVector();
        names.addAll(rawFields.keySet());
        return names;
    }

    public Quadrangle GetRawFieldQuadrangle(String name) {
        return rawFields.get(name);
    }
}
