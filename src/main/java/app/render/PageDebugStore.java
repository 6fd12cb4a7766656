/*
 * Keeps per-page debug data in a Compose snapshot map keyed by page id, and draws it. Writers go
 * through updatePageState, which reads the current entry or a default one, transforms it and puts
 * the result back, so composables reading that id recompose. updateStateFromLambda narrows this to
 * the filter part of the entry, FilterIndicator only reads the map, and filterModeName turns a
 * filter code into its label.
 */
package app.render;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.Modifier;

import app.pager.ArcDrawLambda;
import app.pager.MultiActionLambda;
import app.pdf.CaptureTimings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * Stores and manages page debug data per page ID
 */
public final class PageDebugStore {
	/**
	 * A single shared instance; the map below is static, so every instance sees the same entries.
	 */
	public static final PageDebugStore instance = new PageDebugStore();
	/**
	 * Keyed by page id with PageDebugData values; as a snapshot map, each put is seen by
	 * composables that read that id.
	 */
	public static final SnapshotStateMap pageStates = new SnapshotStateMap();

	/**
	 * Maps a filter mode code to its display name; -1 through 4 are known, and any other value is
	 * logged and named "UNKNOWN".
	 */
	public static String filterModeName(int filterMode) {
		// Example: 3 gives WHITEBOARD, while 7 fails every check, is logged under the tag c.g0,
		// and gives UNKNOWN.
		if (filterMode != -1) {
			if (filterMode != 0) {
				if (filterMode != 1) {
					if (filterMode != 2) {
						if (filterMode != 3) {
							if (filterMode != 4) {
								CaptureTimings.log("c.g0", filterMode + " not handled.");
								return "UNKNOWN";
							} else {
								return "LIGHT_TEXT";
							}
						} else {
							return "WHITEBOARD";
						}
					} else {
						return "GRAYSCALE";
					}
				} else {
					return "AUTO";
				}
			} else {
				return "ORIGINAL";
			}
		} else {
			return "INVALID";
		}
	}

	/**
	 * Composable that shows the debug panel for this page only when showDebugInfo is set and debug
	 * data already exists for its id; it never creates an entry.
	 */
	public final void FilterIndicator(
		DocumentSession page,
		Modifier modifier,
		boolean showDebugInfo,
		Composer composer2,
		final int $changed,
		final int defaults
	) {
		Intrinsics.checkNotNullParameter(page, "<this>");
		ComposerImpl $composer = (ComposerImpl) composer2;
		$composer.startRestartGroup(-7982611);
		// bits of defaults mark the parameters left at their default values
		final Modifier modifier2 = (defaults & 1) != 0 ? Modifier.Companion : modifier;
		// Example: defaults 3 gives Modifier.Companion and showDebugInfo false, whatever the
		// caller passed.
		if ((defaults & 2) != 0) {
			showDebugInfo = false;
		}
		// With showDebugInfo false nothing is drawn, but the restart group is still closed below
		// so the composer stays balanced.
		if (showDebugInfo) {
			Integer pageId = page.getId();
			final PageDebugData info = (PageDebugData)
				pageStates.get(pageId);
			if (info != null) {
				CaptureTimings.DebugInfoPanel(
					modifier2,
					info,
					$composer,
					$changed >> 3 & 14,
					0
				);
			}
		}
		// The restart block re-runs this function with the same arguments when the scope is
		// invalidated; it is null when nothing was read that could trigger recomposition.
		ScopeUpdateScope endRestartGroup = $composer.endRestartGroup();
		if (endRestartGroup != null) {
			endRestartGroup.updateScope(new EditorContentLambda(this, page, modifier2,
					showDebugInfo, $changed, defaults));
		}
	}

	/**
	 * Applies update to the page's filter debug data and stores the result through
	 * updatePageState; a fresh PageDebugData is used if the page has no entry yet.
	 */
	public static void updateStateFromLambda(final DocumentSession page,
				final ArcDrawLambda update
		) {
		PageDebugData info;
		Intrinsics.checkNotNullParameter(page, "<this>");
		int pageId = page.getId();
		info = (PageDebugData) pageStates.get(pageId);
		if (info == null) {
			info = new PageDebugData(pageId, 6);
		}
		// The default entry made here is only read for its filterDebugData; updatePageState looks
		// the page up again and makes its own default if needed. The new filter data reaches it
		// wrapped in a MultiActionLambda, the callback type it casts to.
		FilterDebugData block = (FilterDebugData) update.invoke(info.filterDebugData);
		updatePageState(page, new MultiActionLambda(block, 2));
	}

	/**
	 * Replaces the page's entry in pageStates with the callback's result, so readers of the
	 * snapshot map recompose. The callback must be a MultiActionLambda or the cast fails.
	 */
	public static void updatePageState(final DocumentSession page,
				final Function1 callback
		) {
		PageDebugData currentDebug;
		Intrinsics.checkNotNullParameter(page, "<this>");
		int pageId = page.getId();
		currentDebug = (PageDebugData) pageStates.get(pageId);
		if (currentDebug == null) {
			// Missing pages start from a default PageDebugData, so the first update always inserts
			// an entry.
			currentDebug = new PageDebugData(pageId, 6);
		}
		// Example: a page with id 5 and no entry gets PageDebugData(5, 6) passed to the callback,
		// and the callback's result is stored under 5.
		pageStates.put(pageId, (PageDebugData) ((MultiActionLambda) callback).invoke(currentDebug));
	}
}
