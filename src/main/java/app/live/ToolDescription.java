/*
 * A tool's icon and label for Compose UI: three resource ids fixed at construction, plus a
 * snapshot-backed label that can be set later. getLabel tries the fixed label, then the runtime
 * label, then the default label, and keeps the first string it finds that is not empty. Equality
 * and hash cover only the three fixed ids, never the runtime label.
 */
package app.live;


import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.ui.graphics.painter.Painter;

import app.pdf.HashCodes;

import com.adobe.scan.sdk.ScanUIManager;

import java.util.Iterator;

import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.sequences.SequencesKt;

public final class ToolDescription implements ScanUIManager.ToolDescription {
    public final int label;
    public final int defaultLabel;
    public final int drawable;
    /**
     * Snapshot state, so composables that read it recompose when setValue changes it; it starts at
     * 0, meaning no runtime label.
     */
    public final MutableIntState labelState;

    public ToolDescription(int label, int defaultLabel, int drawable) {
        this.label = label;
        this.defaultLabel = defaultLabel;
        this.drawable = drawable;
        labelState = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    // Bits of defaultsMask select which arguments fall back to 0.
    public ToolDescription(int label, int defaultLabel, int drawable, int defaultsMask) {
        // For example, mask 6 keeps label and sets defaultLabel and drawable to 0.
        this((defaultsMask & 1) != 0 ? 0 : label, (defaultsMask & 2) != 0 ? 0 : defaultLabel,
                (defaultsMask & 4) != 0 ? 0 : drawable);
    }

    /** The label set at run time; 0 while none is set. */
    public final int getValue() {
        return labelState.getIntValue();
    }

    public final void setValue(int label) {
        labelState.setIntValue(label);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToolDescription)) {
            return false;
        }
        ToolDescription other = (ToolDescription) o;
        if (label != other.label) {
            return false;
        }
        if (defaultLabel != other.defaultLabel) {
            return false;
        }
        return drawable == other.drawable;
    }

    public final Painter getDrawable(Composer composer) {
        ComposerImpl impl = (ComposerImpl) composer;
        // Every startReplaceableGroup call must be paired with an endReplaceableGroup; the
        // constant key identifies this group.
        impl.startReplaceableGroup(-1324007281);
        Painter painter = PainterResources_androidKt.painterResource(drawable, impl, 0);
        impl.endReplaceableGroup();
        return painter;
    }

    public final String getLabel(Composer composer) {
        ComposerImpl impl = (ComposerImpl) composer;
        impl.startReplaceableGroup(134769929);
        String result = null;
        // Candidates are tried in a fixed order: label, runtime label, default label. For example,
        // with label 0 and runtime label 0, the default label's string is used.
        for (Iterator iterator = SequencesKt.sequenceOf(new Integer[]{label, labelState.getIntValue(), defaultLabel})
                .iterator(); iterator.hasNext();) {
            int candidate = ((Number) iterator.next()).intValue();
            impl.startReplaceableGroup(-1417342291);
            // Once a string that is not empty is found, later ids are skipped, but each still
            // opens and closes its inner group, so the group structure is the same on every
            // composition.
            if ((result == null || result.length() == 0) && candidate != 0) {
                result = StringResources_androidKt.stringResource(candidate, impl, 0);
            }
            impl.endReplaceableGroup();
        }
        // If all three ids are 0, result stays null and this throws; an empty string from the last
        // id tried is returned as is.
        if (result == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        impl.endReplaceableGroup();
        return result;
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(label) * 31;
        hash = HashCodes.mixInt(defaultLabel, hash);
        // Combines the three fixed ids in field order.
        return Integer.hashCode(drawable) + hash;
    }

    @Override
    public final String toString() {
        return "ScanSdkToolDescription(label=" + label + ", defaultLabel=" + defaultLabel + ", drawable=" + drawable + ")";
    }
}
