/*
 * Holds everything kept for one scanned page: its final images, layout, capture mode, two
 * classification flags and its annotations. It is a value type: equals and hashCode take in all
 * six fields. The two list fields compare element by element in order, through FinalPageImageData
 * and PageAnnot equality.
 */
package app.pdf;

import app.render.CaptureMode;
import app.render.PageLayout;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PageData {
    public final List<FinalPageImageData> imageFinals;
    public final PageLayout layout;
    public final CaptureMode captureMode;
    public final boolean classifiedAsBusinessCard;
    public final boolean classifiedAsForm;
    public final List<PageAnnot> annots;

    /**
     * Nothing is null-checked here, but hashCode calls hashCode on imageFinals, layout and annots,
     * so only captureMode may be null.
     */
    public PageData(List<FinalPageImageData> imageFinals, PageLayout layout, CaptureMode captureMode,
            boolean classifiedAsBusinessCard, boolean classifiedAsForm, List<PageAnnot> annots) {
        this.imageFinals = imageFinals;
        this.layout = layout;
        this.captureMode = captureMode;
        this.classifiedAsBusinessCard = classifiedAsBusinessCard;
        this.classifiedAsForm = classifiedAsForm;
        this.annots = annots;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageData)) {
            return false;
        }
        PageData other = (PageData) o;
        // List equality is ordered: the same two images in swapped order make the pages unequal.
        if (!Intrinsics.areEqual(imageFinals, other.imageFinals)) {
            return false;
        }
        if (!Intrinsics.areEqual(layout, other.layout)) {
            return false;
        }
        if (captureMode != other.captureMode) {
            return false;
        }
        if (classifiedAsBusinessCard != other.classifiedAsBusinessCard) {
            return false;
        }
        if (classifiedAsForm != other.classifiedAsForm) {
            return false;
        }
        if (!Intrinsics.areEqual(annots, other.annots)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields fold in declaration order, with a multiply by 31 after each one except annots,
        // which is added last without a multiply. A null captureMode adds 0.
        int result = imageFinals.hashCode() * 31;
        result = (layout.hashCode() + result) * 31;
        CaptureMode mode = captureMode;
        result = HashCodes.addBoolean(HashCodes.addBoolean((result + (mode == null ? 0 : mode.hashCode())) * 31,
                classifiedAsBusinessCard), classifiedAsForm);
        return annots.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "PageData(imageFinals=" + imageFinals + ", layout=" + layout + ", captureMode=" + captureMode
                + ", classifiedAsBusinessCard=" + classifiedAsBusinessCard + ", classifiedAsForm=" + classifiedAsForm
                + ", annots=" + annots + ")";
    }
}
