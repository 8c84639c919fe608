package biz.garretec.smartid.swig;

/** Stand-in for the document engine's match of a document in a frame (see RecognitionEngine). */
public class MatchResult {

    private final Quadrangle quadrangle;

    public MatchResult(Quadrangle quadrangle) {
        this.quadrangle = quadrangle;
    }

    public Quadrangle GetQuadrangle() {
        return quadrangle;
    }
}
