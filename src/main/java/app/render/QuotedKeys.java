/*
 * Holder for page metadata entries. The ten mutable entry fields each have two or more accessor
 * pairs that read and write the same field. The final fields hold the metadata keys and value
 * names from DocumentSession, each wrapped in double quotes for direct use in JSON text.
 */
package app.render;

public final class QuotedKeys {
    /**
     * Each of the extra fields starts out null and is public, so it can be set directly as well as
     * through the setters below.
     */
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
    /**
     * The quoted fields are built once in the constructor from DocumentSession's key fields, so
     * they hold the values those keys had at construction.
     */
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
        // Produces the key wrapped in literal double quotes; a key that contains a quote or
        // backslash is not escaped.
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
        // A complete "filter":"invalid" style pair, built by joining the two quoted strings with a
        // colon.
        this.quotedFilterInvalid = this.quotedFilter + ":" + this.quotedInvalid;
    }
    // The page's metadata entries ("key":value) under the names DocumentSession and its writers
    // use; appendJson writes each one that is set.

    /** The filter entry; empty writes the invalid filter ([getKeyPair]). */
    public String getTextZ() { return extraKey; }
    /**
     * setTextZ and setFilterKey write the same field, so a value set through either one is read
     * back by both getters.
     */
    public void setTextZ(String value) { extraKey = value; }
    public String getFilterKey() { return extraKey; }
    public void setFilterKey(String value) { extraKey = value; }

    /** The brightness entry. */
    public String getTextA() { return extraValue; }
    public void setTextA(String value) { extraValue = value; }
    /**
     * Aliases getTextA and setTextA.
     */
    public String getBrightnessJson() { return extraValue; }
    public void setBrightnessJson(String value) { extraValue = value; }

    /** The contrast entry. */
    public String getTextB() { return extraLabel; }
    public void setTextB(String value) { extraLabel = value; }
    /**
     * Aliases getTextB and setTextB.
     */
    public String getContrastJson() { return extraLabel; }
    public void setContrastJson(String value) { extraLabel = value; }

    /** The rotation entry. */
    public String getTextW() { return extraName; }
    public void setTextW(String value) { extraName = value; }

    /** The paper size entry. */
    public String getTextX() { return extraPath; }
    public void setTextX(String value) { extraPath = value; }

    /** The page scale entry. */
    public String getTextY() { return extraType; }
    public void setTextY(String value) { extraType = value; }

    /** The capture mode entry. */
    public String getTextC() { return extraTag; }
    public void setTextC(String value) { extraTag = value; }

    /** The first-image-landscape entry (the side of an ID card). */
    public String getTextD() { return extraText; }
    public void setTextD(String value) { extraText = value; }

    /** The markup file entry. */
    public String getTextE() { return extraTitle; }
    public void setTextE(String value) { extraTitle = value; }
    /**
     * Aliases getTextE and setTextE.
     */
    public String getMarkupJson() { return extraTitle; }
    public void setMarkupJson(String value) { extraTitle = value; }

    /** The active markup file entry. */
    public String getTextF() { return extraNote; }
    public void setTextF(String value) { extraNote = value; }
    /**
     * Aliases getTextF and setTextF.
     */
    public String getActiveMarkupJson() { return extraNote; }
    public void setActiveMarkupJson(String value) { extraNote = value; }

    // The quoted keys and values of those entries.
    public String getKeyPair() { return quotedFilterInvalid; }
    public String getBaseName() { return quotedFilter; }
    public String getBrightnessName() { return quotedBrightness; }
    public String getContrastName() { return quotedContrast; }
    public String getMarkupName() { return quotedMarkupFilename; }
    public String getActiveMarkupName() { return quotedActiveMarkupFilename; }
    public String getKeyD() { return quotedCaptureMode; }
    public String getKeyE() { return quotedRotation; }
    public String getKeyF() { return quotedPaperSize; }
    public String getKeyG() { return quotedPageScale; }
    public String getKeyH() { return quotedFirstImageLandscape; }

    // Capture modes: document (any mode without its own value), whiteboard, form, business card,
    // ID card.
    public String getJsonPairKeyO() { return quotedDocument; }
    public String getJsonPairKeyP() { return quotedWhiteboardLabel; }
    /**
     * A literal, not a DocumentSession key, so it stays the same whatever DocumentSession holds.
     */
    public String getJsonPairKeyQ() { return "\"Form\""; }
    public String getJsonPairKeyR() { return quotedBusinessCard; }
    public String getJsonPairKeyS() { return quotedIdCard; }

    // Filter modes -1 (none) to 4.
    public String getDefaultFilterName() { return quotedInvalid; }
    /**
     * Unlike the other names, this is built on each call from DocumentSession.originalKey, so it
     * reflects the value that field has at call time.
     */
    public String getFilterName0() { return "\"" + DocumentSession.originalKey + "\""; }
    public String getFilterName1() { return quotedAuto; }
    public String getFilterName2() { return quotedGrayscale; }
    public String getFilterName3() { return quotedWhiteboard; }
    public String getFilterName4() { return quotedLighttext; }
}
