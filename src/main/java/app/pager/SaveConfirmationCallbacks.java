/*
 * Bundles eleven callback slots. The constructor takes only the crop-change handler and the page
 * loading callbacks and fills the other nine from shared INSTANCE fields. equals and hashCode walk
 * all eleven in declaration order plus a constant null slot, and toString prints each one.
 */
package app.pager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SaveConfirmationCallbacks {
    public final Function1 setFilterOpened;
    public final Function1 setAdjustOpened;
    public final Function0 onFilenameClick;
    public final Function0 onAutoDetectClick;
    public final Function0 onNoCropClick;
    public final Function0 onShowSkipToPage;
    public final Function0 onDismissSkipToPage;
    public final Function1 onCropChanged;
    public final Function1 documentPagerRect;
    public final Function1 onImageSelected;
    public final LoadingCallbacks pageLoadingCallbacks;

    /**
     * MultiActionLambda is assigned to a Function1 field, so it is a Function1. Neither argument
     * is null-checked: a null onCropChanged makes hashCode throw, while a null
     * pageLoadingCallbacks counts there as 0.
     */
    public SaveConfirmationCallbacks(MultiActionLambda onCropChanged, LoadingCallbacks pageLoadingCallbacks) {
        // These nine slots come from each type's INSTANCE rather than from arguments, so equality
        // between instances turns on onCropChanged and pageLoadingCallbacks.
        this.setFilterOpened = NoOpBooleanConsumer.INSTANCE;
        this.setAdjustOpened = NoOpBooleanListener.INSTANCE;
        this.onFilenameClick = FilenameClickNoOp.INSTANCE;
        this.onAutoDetectClick = AutoDetectClickNoOp.INSTANCE;
        this.onNoCropClick = NoCropClickNoOp.INSTANCE;
        this.onShowSkipToPage = ShowSkipToPageNoOp.INSTANCE;
        this.onDismissSkipToPage = DismissSkipToPageNoOp.INSTANCE;
        this.onCropChanged = onCropChanged;
        this.documentPagerRect = RectNoOpLambda.INSTANCE;
        this.onImageSelected = NoOpIntConsumer.INSTANCE;
        this.pageLoadingCallbacks = pageLoadingCallbacks;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SaveConfirmationCallbacks)) {
            return false;
        }
        SaveConfirmationCallbacks other = (SaveConfirmationCallbacks) o;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // argument.
        if (!Intrinsics.areEqual(setFilterOpened, other.setFilterOpened)) {
            return false;
        }
        if (!Intrinsics.areEqual(setAdjustOpened, other.setAdjustOpened)) {
            return false;
        }
        if (!Intrinsics.areEqual(onFilenameClick, other.onFilenameClick)) {
            return false;
        }
        if (!Intrinsics.areEqual(onAutoDetectClick, other.onAutoDetectClick)) {
            return false;
        }
        if (!Intrinsics.areEqual(onNoCropClick, other.onNoCropClick)) {
            return false;
        }
        if (!Intrinsics.areEqual(onShowSkipToPage, other.onShowSkipToPage)) {
            return false;
        }
        if (!Intrinsics.areEqual(onDismissSkipToPage, other.onDismissSkipToPage)) {
            return false;
        }
        if (!Intrinsics.areEqual(onCropChanged, other.onCropChanged)) {
            return false;
        }
        if (!Intrinsics.areEqual(documentPagerRect, other.documentPagerRect)) {
            return false;
        }
        if (!Intrinsics.areEqual(onImageSelected, other.onImageSelected)) {
            return false;
        }
        if (!Intrinsics.areEqual(pageLoadingCallbacks, other.pageLoadingCallbacks)) {
            return false;
        }
        // imageLoadingCallbacks is always null
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field hash is added and the sum multiplied by 31, in declaration order. These calls
        // need non-null fields, unlike the pageLoadingCallbacks term below.
        int result = setFilterOpened.hashCode() * 31;
        result = (setAdjustOpened.hashCode() + result) * 31;
        result = (onFilenameClick.hashCode() + result) * 31;
        result = (onAutoDetectClick.hashCode() + result) * 31;
        result = (onNoCropClick.hashCode() + result) * 31;
        result = (onShowSkipToPage.hashCode() + result) * 31;
        result = (onDismissSkipToPage.hashCode() + result) * 31;
        result = (onCropChanged.hashCode() + result) * 31;
        result = (documentPagerRect.hashCode() + result) * 31;
        result = (onImageSelected.hashCode() + result) * 31;
        LoadingCallbacks callbacks = pageLoadingCallbacks;
        // The trailing * 31 + 0 folds in the always-null imageLoadingCallbacks. For example, if
        // the earlier steps give r and pageLoadingCallbacks is null, the result is r * 31.
        return (result + (callbacks == null ? 0 : callbacks.hashCode())) * 31 + 0;
    }

    @Override
    public final String toString() {
        return "SaveConfirmationCallbacks(setFilterOpened=" + setFilterOpened + ", setAdjustOpened=" + setAdjustOpened
                + ", onFilenameClick=" + onFilenameClick + ", onAutoDetectClick=" + onAutoDetectClick
                + ", onNoCropClick=" + onNoCropClick + ", onShowSkipToPage=" + onShowSkipToPage
                + ", onDismissSkipToPage=" + onDismissSkipToPage + ", onCropChanged=" + onCropChanged
                + ", documentPagerRect=" + documentPagerRect + ", onImageSelected=" + onImageSelected
                + ", pageLoadingCallbacks=" + pageLoadingCallbacks + ", imageLoadingCallbacks=null)";
    }
}
