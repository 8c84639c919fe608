package biz.garretec.smartid.swig;

/** Stand-in for the document engine's result for one frame (see RecognitionEngine). */
public class RecognitionResult {

    String documentType = "";
    boolean terminal;
    final FieldsMap<StringField> stringFields = new FieldsMap<>();
    final FieldsMap<ForensicField> forensicFields = new FieldsMap<>();
    final FieldsMap<ImageField> imageFields = new FieldsMap<>();
    final MatchResultVector matchResults = new MatchResultVector();
    final SegmentationResultVector segmentationResults = new SegmentationResultVector();

    public String GetDocumentType() {
        return documentType;
    }

    public boolean IsTerminal() {
        return terminal;
    }

    public FieldsMap<StringField> GetStringFields() {
        return stringFields;
    }

    public StringVector GetStringFieldNames() {
        return names(stringFields);
    }

    public StringField GetStringField(String name) {
        return stringFields.get(name);
    }

    public StringVector GetForensicFieldNames() {
        return names(forensicFields);
    }

    public ForensicField GetForensicField(String name) {
        return forensicFields.get(name);
    }

    public FieldsMap<ImageField> GetImageFields() {
        return imageFields;
    }

    public StringVector GetImageFieldNames() {
        return names(imageFields);
    }

    public ImageField GetImageField(String name) {
        return imageFields.get(name);
    }

    public MatchResultVector GetMatchResults() {
        return matchResults;
    }

    public SegmentationResultVector GetSegmentationResults() {
        return segmentationResults;
    }

    private static StringVector names(FieldsMap<?> fields) {
        StringVector names = new StringVector();
        names.addAll(fields.keySet());
        return names;
    }
}
