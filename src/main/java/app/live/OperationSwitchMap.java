/*
 * A table from an operation's ordinal to a switch case number, sized to the operation enum's
 * length. It is published only after every slot has been written.
 */
package app.live;

import com.adobe.scan.sdk.ScanAppConnection;

public abstract class OperationSwitchMap {
    public static final int[] $SwitchMap$com$adobe$scan$sdk$ScanAppConnection$Operation;

    static {
        // Slots 0 to 7 receive 1 to 8, so slot i holds i + 1; for example, ordinal 3 maps to case
        // 4. Any slot past 7 stays 0, meaning no case.
        int[] switchMap = new int[ScanAppConnection.Operation.values().length];
        try {
            // Each write sits in its own try, so a NoSuchFieldError from the enum constant leaves
            // only that slot at 0 and the others still get filled.
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ScanAppConnection.Operation operation = ScanAppConnection.Operation.Camera;
            switchMap[7] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$adobe$scan$sdk$ScanAppConnection$Operation = switchMap;
    }
}
