/*
 * Hosts a Compose screen that shows document sessions through two linked pagers, one over sessions
 * and one over every page of every session. Content flattens the session list into a
 * PageImageLookup and derives the starting session and page from the current DocumentPosition. It
 * then builds both pager states and a PagerSyncController over them, starts page loading and draws
 * the themed content. Each composition writes scope, pagerSync and overlayState into fields, so
 * code that reads them, such as getDocumentScrollScope, sees null until Content has composed once.
 */
package app.live;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.foundation.pager.PagerStateKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.pager.DocumentPosition;
import app.pager.DocumentState;
import app.pager.EditorUiState;
import app.pager.LoadingCallbacks;
import app.pager.MultiActionLambda;
import app.pager.PageCountSupplier;
import app.pager.PageImageLookup;
import app.pager.PagerSyncController;
import app.pager.SaveConfirmationCallbacks;
import app.render.DocumentModel;
import app.render.DocumentSession;
import app.render.SyncScheduler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;

public final class PagerHost {
    /**
     * Set on every composition to the same remembered scope, which is tied to the composition's
     * coroutine context.
     */
    public CoroutineScope scope;
    public PagerSyncController pagerSync;
    public DocumentState overlayState;
    public boolean pendingRecompose;
    public OnLoadRequest loadRequest;
    public final EditorUiState pagesHolder;
    public final DocumentModel sessionCallbacks;
    public final ScanSession sessionImpl;
    public final SyncScheduler pageSet = new SyncScheduler();
    public final BitSet pageFlags = new BitSet();
    public final SaveConfirmationCallbacks pageSession;

    /** The scope of the composition that shows the pages; page steps run in it. */
    public final CoroutineScope getDocumentScrollScope() {
        return scope;
    }

    /**
     * Only the session argument is null-checked here; the callback objects built below hold a
     * reference to this host.
     */
    public PagerHost(EditorUiState editorUiState, DocumentModel documentModel, ScanSession cropState) {
        Intrinsics.checkNotNullParameter(cropState, "sessionImpl");
        this.pagesHolder = editorUiState;
        this.sessionCallbacks = documentModel;
        this.sessionImpl = cropState;
        LoadingCallbacks loadingCallbacks = new LoadingCallbacks(new DocumentContentLambda(this, 1), new PageClearLambda(this));
        this.pageSession = new SaveConfirmationCallbacks(new MultiActionLambda(this, 9), loadingCallbacks);
    }

    public final void Content(Composer composer, int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-1163806512);
        composerImpl.startReplaceableGroup(773894976);
        composerImpl.startReplaceableGroup(-492369756);
        // The holder is created once, on the first composition, and kept in the slot table, so
        // recompositions reuse one scope instead of starting new ones.
        Object rememberedScope = composerImpl.rememberedValue();
        Object empty = Composer.Companion.getEmpty();
        if (rememberedScope == empty) {
            CompositionScopeHolder canceller = new CompositionScopeHolder(composerImpl.getApplyCoroutineContext());
            composerImpl.updateRememberedValue(canceller);
            rememberedScope = canceller;
        }
        composerImpl.endReplaceableGroup();
        CoroutineScope coroutineScope = ((CompositionScopeHolder) rememberedScope).coroutineScope;
        composerImpl.endReplaceableGroup();
        this.scope = coroutineScope;
        EditorUiState uiState = this.pagesHolder;
        Iterable sessions = (List) uiState.pagesHolder.getValue();
        int pageVersion = ((Number) uiState.pageVersion.getValue()).intValue();
        DocumentPosition position = (DocumentPosition) uiState.currentDocumentPosition.getValue();
        Intrinsics.checkNotNullParameter(sessions, "pagesHolder");
        composerImpl.startReplaceableGroup(-239917827);

        // Flatten the sessions into one list of positions, remembering where each session starts
        composerImpl.startReplaceableGroup(-277601162);
        // The non-short-circuit | makes both changed() calls run every time, which keeps the slot
        // reads in a fixed order. pageVersion forces a rebuild even when the list is the same
        // object.
        boolean sessionsChanged = composerImpl.changed(sessions) | composerImpl.changed(pageVersion);
        Object rememberedLookup = composerImpl.rememberedValue();
        if (sessionsChanged || rememberedLookup == empty) {
            ArrayList startIndices = new ArrayList<>();
            ArrayList positions = new ArrayList<>();
            int sessionIndex = 0;
            // For sessions of 3 and 2 pages this gives starts [0, 3] and positions (0,0), (0,1),
            // (0,2), (1,0), (1,1). A session with no pages adds a start but no positions.
            for (Object item : sessions) {
                int nextIndex = sessionIndex + 1;
                // A negative index can only come from int overflow, which throwIndexOverflow
                // reports by throwing.
                if (sessionIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                DocumentSession session = (DocumentSession) item;
                startIndices.add(Integer.valueOf(positions.size()));
                int size = session.getPages().size();
                for (int pageIndex = 0; pageIndex < size; pageIndex++) {
                    positions.add(new DocumentPosition(sessionIndex, pageIndex));
                }
                sessionIndex = nextIndex;
            }
            PageImageLookup newLookup = new PageImageLookup(startIndices, positions);
            composerImpl.updateRememberedValue(newLookup);
            rememberedLookup = newLookup;
        }
        PageImageLookup lookup = (PageImageLookup) rememberedLookup;
        composerImpl.endReplaceableGroup();

        composerImpl.startReplaceableGroup(-277601048);
        boolean lookupChanged = composerImpl.changed(lookup) | composerImpl.changed(pageVersion);
        Object rememberedLast = composerImpl.rememberedValue();
        if (lookupChanged || rememberedLast == empty) {
            // The fallback is the last page of the last session; when there are no pages at all, a
            // fixed default position is used.
            DocumentPosition last = (DocumentPosition) CollectionsKt.lastOrNull(lookup.imageToPositionIndex);
            rememberedLast = last == null ? new DocumentPosition(0, 3, 0) : last;
            composerImpl.updateRememberedValue(rememberedLast);
        }
        DocumentPosition lastPosition = (DocumentPosition) rememberedLast;
        composerImpl.endReplaceableGroup();
        // With no current position, both pagers open on that last page.
        if (position == null) {
            position = lastPosition;
        }
        // In this method pageIndex serves as the session index and imageIndex as the page within
        // that session.
        int initialSession = position.pageIndex;

        composerImpl.startReplaceableGroup(-277600860);
        boolean changed = composerImpl.changed(lookup);
        Object rememberedSessionCount = composerImpl.rememberedValue();
        if (changed || rememberedSessionCount == empty) {
            rememberedSessionCount = new PageCountSupplier(lookup, 1);
            composerImpl.updateRememberedValue(rememberedSessionCount);
        }
        Function0 sessionCount = (Function0) rememberedSessionCount;
        composerImpl.endReplaceableGroup();
        // rememberPagerState uses the initial page only when the state is first created, so later
        // changes of position do not move an existing pager.
        PagerState sessionPager = PagerStateKt.rememberPagerState(initialSession, 0f, sessionCount, composerImpl, 0, 2);

        int index = position.pageIndex;
        Object startIndex;
        // An out-of-range session index falls back to start 0, so the initial page is just
        // imageIndex.
        if (index >= 0) {
            List starts = lookup.pageToImageIndex;
            if (index <= CollectionsKt.getLastIndex(starts)) {
                startIndex = starts.get(index);
            } else {
                startIndex = 0;
            }
        } else {
            startIndex = 0;
        }
        // With starts [0, 3], pageIndex 1 and imageIndex 1, the global page is 3 + 1 = 4. A
        // session index past the last start, such as 5, gives just imageIndex.
        int initialPage = ((Number) startIndex).intValue() + position.imageIndex;

        composerImpl.startReplaceableGroup(-277600769);
        boolean changed1 = composerImpl.changed(lookup);
        Object rememberedPageCount = composerImpl.rememberedValue();
        if (changed1 || rememberedPageCount == empty) {
            rememberedPageCount = new PageCountSupplier(lookup, 0);
            composerImpl.updateRememberedValue(rememberedPageCount);
        }
        Function0 pageCount = (Function0) rememberedPageCount;
        composerImpl.endReplaceableGroup();
        PagerState pagePager = PagerStateKt.rememberPagerState(initialPage, 0f, pageCount, composerImpl, 0, 2);

        composerImpl.startReplaceableGroup(-277600718);
        boolean pagersChanged = composerImpl.changed(lookup) | composerImpl.changed(sessionPager) | composerImpl.changed(pagePager);
        boolean syncChanged = composerImpl.changed(pageVersion) | pagersChanged;
        Object rememberedSync = composerImpl.rememberedValue();
        // The controller is rebuilt when the lookup, either pager or pageVersion changes, and it
        // takes the position read in this composition.
        if (syncChanged || rememberedSync == empty) {
            rememberedSync = new PagerSyncController(lookup, sessionPager, pagePager, position);
            composerImpl.updateRememberedValue(rememberedSync);
        }
        PagerSyncController controller = (PagerSyncController) rememberedSync;
        composerImpl.endReplaceableGroup();
        composerImpl.endReplaceableGroup();
        this.pagerSync = controller;

        State<Boolean> busy = uiState.isBusy;
        // This state follows the inverse of isBusy on every composition while staying one State
        // object. The overlay built below holds it, so the overlay sees fresh values without being
        // rebuilt.
        State notBusy = SnapshotStateKt.rememberUpdatedState(!busy.getValue(), composerImpl, 0);
        composerImpl.startReplaceableGroup(-2077449977);
        boolean stateChanged = composerImpl.changed(uiState);
        Object rememberedOverlay = composerImpl.rememberedValue();
        // Rebuilt only when the uiState object itself changes.
        if (stateChanged || rememberedOverlay == empty) {
            rememberedOverlay = new DocumentState(notBusy, busy);
            composerImpl.updateRememberedValue(rememberedOverlay);
        }
        DocumentState documentState = (DocumentState) rememberedOverlay;
        composerImpl.endReplaceableGroup();
        this.overlayState = documentState;

        // Keyed on Unit, the effect runs loadPages once when Content enters the composition and is
        // not restarted by recompositions. It is cancelled when Content leaves the composition.
        EffectsKt.LaunchedEffect(Unit.INSTANCE, (Function2<CoroutineScope, Continuation<? super Unit>, Object>) (effectScope, continuation) -> new LaunchEffectAction(this).loadPages(continuation), composerImpl, 0);
        ScanTheme.INSTANCE.Theme((Function2) ComposableLambdaKt.composableLambda(composerImpl, -1325126825, true, new DocumentContentLambda(this, 0).getContent()), composerImpl, 54);
        // Runs after each composition that is applied, so it sees the fields set above.
        EffectsKt.SideEffect((Function0) new PageStateInitializer(this, 5), composerImpl, 0);
        ScopeUpdateScope recomposeScope = composerImpl.endRestartGroup();
        if (recomposeScope != null) {
            // When this scope is invalidated, Compose calls Content again with the caller's flags
            // and the lowest bit set.
            recomposeScope.updateScope((restartComposer, changedFlags) -> { Content(restartComposer, i | 1); return Unit.INSTANCE; });
        }
    }
}
