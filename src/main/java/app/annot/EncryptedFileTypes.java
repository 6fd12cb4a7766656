/*
 * Holds the one list of suffixes that mark a page image file as encrypted; the list can't be
 * modified and the class has no instances.
 */
package app.annot;

import java.util.Collections;
import java.util.List;

/**
 * File name suffixes of page images that are stored encrypted (their bytes are no image, see
 * ImageRendition.isEncrypted). The page checks a file's name against each of them.
 */
public final class EncryptedFileTypes {
    /** The suffixes, lower case with their dot; ".enc" is the one the page code names. */
    public static final List<String> extensions = Collections.singletonList(".enc");

    private EncryptedFileTypes() {
    }
}
