/*
 * Pipeline stage whose only input is the page's cropped stage and whose output is the cleaned
 * screen-resolution layer. canTransition accepts a state change only when crop and filter both
 * stay the same and are usable. loadBitmapAsync runs a LockedUpdate for this node and session on
 * the IO context.
 */
package app.render;

import android.app.ActivityManager;

import app.annot.DrawUtils;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class FullSaveRestriction extends PipelineNode {
	public final ScanPage session;

	public FullSaveRestriction(final ScanPage session) {
		super(session, CollectionsKt.listOf(session.getCroppedStage()), session.getCleanedScreenResLayer());
		this.session = session;
	}

	@Override
	public final boolean canTransition(final ImageState fromState, final ImageState toState) {
		Intrinsics.checkNotNullParameter(fromState, "fromState");
		Intrinsics.checkNotNullParameter(toState, "toState");
		// A zero crop or a filter of -1 fails even when it is unchanged, so two states that both
		// have filter -1 return false.
		return Intrinsics.areEqual(fromState.crop, toState.crop)
			&& !toState.crop.isZero()
			&& fromState.filter == toState.filter
			&& toState.filter != -1;
	}

	@Override
	public final Object loadBitmapAsync(final boolean forEditor, final Continuation $completion) {
		ActivityManager manager = DrawUtils.activityManager;
		return DrawUtils.INSTANCE.withIoContext(new LockedUpdate(this, this.session, forEditor), $completion);
	}
}
