/*
 * Names a resumable scan and defers two loads. lazyPrimary yields a MetadataParser and
 * lazySecondary a list of files, each built by a ScanFileLoader bound to this session on first
 * access and then cached.
 */
package app.live;


import app.render.MetadataParser;

import java.io.File;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import com.adobe.scan.sdk.ScanSession;

public final class ResumableSession {
    public ScanSession.ResumableState.Callbacks callbacks;
    public final String sessionName;
    public final Lazy<MetadataParser> lazyPrimary;
    public final Lazy<List<File>> lazySecondary;

    public ResumableSession(String sessionName) {
        this.sessionName = sessionName;
        // One loader class serves both lazies, told apart only by the int passed: 1 here and 0
        // below.
        ScanFileLoader primaryInitializer = new ScanFileLoader(this, 1);
        lazyPrimary = (Lazy) LazyKt.lazy(primaryInitializer);
        ScanFileLoader secondaryInitializer = new ScanFileLoader(this, 0);
        lazySecondary = (Lazy) LazyKt.lazy(secondaryInitializer);
    }
}
