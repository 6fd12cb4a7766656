/*
 * Pipeline stage fed by the page's mask processor that writes the adjusted screen-resolution
 * layer. It accepts a state change only when crop, filter, brightness and contrast all stay the
 * same. loadBitmapAsync runs a LockedPageLoader on the IO context, passing forEditor through.
 */
package app.render;

import android.app.ActivityManager;

import app.annot.DrawUtils;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class PageSourceImpl extends PipelineNode {
	public final ScanPage session;

	public PageSourceImpl(final ScanPage session) {
		super(session, CollectionsKt.listOf(session.getMaskProcessor()), session.getAdjustedScreenResLayer());
		this.session = session;
	}

	@Override
	public final boolean canTransition(final ImageState fromState, final ImageState toState) {
		Intrinsics.checkNotNullParameter(fromState, "fromState");
		Intrinsics.checkNotNullParameter(toState, "toState");
		// Applies the same crop and filter rules as the cleaned stage, plus exact equality on
		// brightness and contrast. A brightness change from 0 to 10 returns false.
		return Intrinsics.areEqual(fromState.crop, toState.crop)
			&& !toState.crop.isZero()
			&& fromState.filter == toState.filter
			&& toState.filter != -1
			&& fromState.brightness == toState.brightness
			&& fromState.contrast == toState.contrast;
	}

	@Override
	public final Object loadBitmapAsync(final boolean forEditor, final Continuation $completion) {
		ActivityManager manager = DrawUtils.activityManager;
		return DrawUtils.INSTANCE.withIoContext(new LockedPageLoader(this, this.session, forEditor), $completion);
	}
}
