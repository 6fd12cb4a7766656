package app.render;

/**
 * JSON-style quoted key strings, built once per instance from DocumentSession keys.
 */
public final class QuotedKeys {
    public String extraKey;
    public String extraValue;
    public String extraLabel;
    public String extraName;
    public String extraPath;
    public String extraType;
    public String extraTag;
    public String extraText;
    public String extraTitle;
    public String extraNote;
    public final String quotedFilter;
    public final String quotedBrightness;
    public final String quotedContrast;
    public final String quotedCaptureMode;
    public final String quotedRotation;
    public final String quotedPageType;
    public final String quotedPageScale;
    public final String quotedFirstImageLandscape;
    public final String quotedAuto;
    public final String quotedGrayscale;
    public final String quotedInvalid;
    public final String quotedPaperSize;
    public final String quotedWhiteboard;
    public final String quotedLighttext;
    public final String quotedDocument;
    public final String quotedBusinessCard;
    public final String quotedWhiteboardLabel;
    public final String quotedIdCard;
    public final String quotedBook;
    public final String quotedMarkupFilename;
    public final String quotedActiveMarkupFilename;
    public final String quotedFilterInvalid;

    public QuotedKeys() {
        // Each key is wrapped in double quotes so it matches the key as written in JSON text, e.g.
        // key filter becomes "filter".
        this.quotedFilter = "\"" + DocumentSession.filterKey + "\"";
        this.quotedBrightness = "\"" + DocumentSession.brightnessKey + "\"";
        this.quotedContrast = "\"" + DocumentSession.contrastKey + "\"";
        this.quotedCaptureMode = "\"" + DocumentSession.captureModeKey + "\"";
        this.quotedRotation = "\"" + DocumentSession.rotationKey + "\"";
        this.quotedPageType = "\"" + DocumentSession.pageTypeKey + "\"";
        this.quotedPageScale = "\"" + DocumentSession.pageScaleKey + "\"";
        this.quotedFirstImageLandscape = "\"" + DocumentSession.firstImageLandscapeKey + "\"";
        this.quotedAuto = "\"" + DocumentSession.autoKey + "\"";
        this.quotedGrayscale = "\"" + DocumentSession.grayscaleKey + "\"";
        this.quotedInvalid = "\"" + DocumentSession.invalidKey + "\"";
        this.quotedPaperSize = "\"" + DocumentSession.paperSizeKey + "\"";
        this.quotedWhiteboard = "\"" + DocumentSession.whiteboardKey + "\"";
        this.quotedLighttext = "\"" + DocumentSession.lighttextKey + "\"";
        this.quotedDocument = "\"" + DocumentSession.documentKey + "\"";
        this.quotedBusinessCard = "\"" + DocumentSession.businessCardKey + "\"";
        this.quotedWhiteboardLabel = "\"" + DocumentSession.whiteboardLabelKey + "\"";
        this.quotedIdCard = "\"" + DocumentSession.idCardKey + "\"";
        this.quotedBook = "\"" + DocumentSession.bookKey + "\"";
        this.quotedMarkupFilename = "\"" + DocumentSession.markupFilenameKey + "\"";
        this.quotedActiveMarkupFilename = "\"" + DocumentSession.activeMarkupFilenameKey + "\"";
        // Matches a filter entry set to the invalid key, e.g. "filter":"invalid" when the keys are
        // filter and invalid, with no space after the colon.
        this.quotedFilterInvalid = this.quotedFilter + ":" + this.quotedInvalid;
    }
}
