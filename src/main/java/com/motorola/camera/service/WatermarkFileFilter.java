/*
 * One FilenameFilter class serves four file selections, picked by the int given to the
 * constructor. Each selection matches name prefixes and suffixes taken from WatermarkEditorService
 * constants. Only the name is tested; the directory argument is never read.
 */
package com.motorola.camera.service;

import java.io.File;
import java.io.FilenameFilter;

public final /* synthetic */ class WatermarkFileFilter
        implements
            FilenameFilter {
    /**
     * Chooses the test in accept; any value other than 0, 1 or 2, negatives included, gets the rtl
     * test.
     */
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ WatermarkFileFilter(
            int i) {
        this.$r8$classId = i;
    }

    @Override
    public final boolean accept(File file, String filename) {
        boolean equals;
        switch (this.$r8$classId) {
            // Mode 0 picks the files migrateFiles deletes, and mode 1 the old files ACTION_MIGRATE
            // scans. Modes 2 and 3 match ltr and rtl files.
            case 0 :
                // Reading AREA_RATIO makes the service class initialize first.
                float f = WatermarkEditorService.AREA_RATIO;
                // Either suffix is enough here, while modes 2 and 3 need a direction prefix and
                // the file extension together.
                return filename.endsWith(WatermarkEditorService.FILE_EXTENSION)
                        || filename.endsWith(
                                WatermarkEditorService.LIB_KEY_FILE);
            case 1 :
                float f2 = WatermarkEditorService.AREA_RATIO;
                equals = filename.endsWith(WatermarkEditorService.LIB_KEY_FILE);
                break;
            case 2 :
                float f3 = WatermarkEditorService.AREA_RATIO;
                equals = filename.startsWith(WatermarkEditorService.DIRECTION_LTR)
                        && filename.endsWith(WatermarkEditorService.FILE_EXTENSION);
                break;
            default :
                float f4 = WatermarkEditorService.AREA_RATIO;
                equals = filename.startsWith(WatermarkEditorService.DIRECTION_RTL)
                        && filename.endsWith(WatermarkEditorService.FILE_EXTENSION);
                break;
        }
        return equals;
    }
}
