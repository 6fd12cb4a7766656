/*
 * Paper sizes a page can be laid out for. Apart from FIT_TO_PAPER and BUSINESS_CARD, each standard
 * size comes in a portrait and a landscape variant.
 */
package app.render;

import kotlin.enums.EnumEntriesKt;

public enum PaperSize {
    FIT_TO_PAPER,
    LETTER_PORTRAIT,
    LETTER_LANDSCAPE,
    LEGAL_PORTRAIT,
    LEGAL_LANDSCAPE,
    A3_PORTRAIT,
    A3_LANDSCAPE,
    A4_PORTRAIT,
    A4_LANDSCAPE,
    A5_PORTRAIT,
    A5_LANDSCAPE,
    BUSINESS_CARD;

    static {
        // Lists the constants in declaration order for the entries list. The result of enumEntries
        // is not stored here.
        PaperSize[] values = new PaperSize[]{FIT_TO_PAPER, LETTER_PORTRAIT, LETTER_LANDSCAPE, LEGAL_PORTRAIT, LEGAL_LANDSCAPE, A3_PORTRAIT, A3_LANDSCAPE, A4_PORTRAIT, A4_LANDSCAPE, A5_PORTRAIT, A5_LANDSCAPE, BUSINESS_CARD};
        EnumEntriesKt.enumEntries(values);
    }

    PaperSize() {}
}
