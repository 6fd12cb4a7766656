/*
 * Consumer of Map.Entry items that fills one of MotoCtaDialog's permission maps: classId 0 writes
 * the basic map and any other value the advanced map. Each entry's Integer value is resolved as a
 * string resource through the dialog's context, so the maps hold text keyed by the entry's Integer
 * key.
 */
package com.motorola.tools.myui.ctadialog;

import java.util.Map;
import java.util.function.Consumer;

public final class PermissionEntryConsumer implements Consumer {
    public final int classId;
    public final MotoCtaDialog dialog;

    public PermissionEntryConsumer(MotoCtaDialog dialog, int i) {
        this.classId = i;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.classId) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                // A repeated key replaces the earlier description but keeps its first position in
                // the LinkedHashMap. Non-Integer keys or values throw ClassCastException.
                this.dialog.basicPermissionDescMap.put((Integer) entry.getKey(),
                        this.dialog.getContext().getString((Integer) entry.getValue()));
                return;
            default:
                Map.Entry entry2 = (Map.Entry) obj;
                dialog.advancePermissionDescMap.put((Integer) entry2.getKey(),
                        this.dialog.getContext().getString((Integer) entry2.getValue()));
                return;
        }
    }
}
