/*
 * Holds a product identifier and derives up to three actions from it, in a fixed order: web
 * search, copy to clipboard and share as plain text. Search and share need a non-empty id and are
 * added only when TidbitAction.isSupported accepts their intent. Copy needs only a non-null id.
 * The details text is the id itself, or empty when the id is null, and the field count is 1 or 0
 * to match.
 */
package com.motorola.camera.detector.results.tidbit;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object class to represent product-related awareness info.
 */
public final class Product extends BaseTidbitData {
    /**
     * Public and mutable with no constructor, so callers set it after creating the object; every
     * method reads its current value at call time.
     */
    public String productId;

    @Override
    public Kind getKind() {
        return Kind.Product;
    }

    /**
     * Returns the list of actions associated to this product.
     *
     * @return The list of actions.
     */
    public List<TidbitAction> getAllActions() {
        // Order is search, copy, share, with absent actions skipped. For example, productId ""
        // yields only the copy action, because the empty string fails the non-empty checks but
        // passes the null check.
        List<TidbitAction> tidbitActions = new ArrayList<>();
        IntentAction searchAction = getSearchAction();
        if (searchAction != null) {
            tidbitActions.add(searchAction);
        }
        ClipboardAction copyAction = getCopyAction();
        if (copyAction != null) {
            tidbitActions.add(copyAction);
        }
        IntentAction shareAction = getShareAction();
        if (shareAction != null) {
            tidbitActions.add(shareAction);
        }
        return tidbitActions;
    }

    public String getTitleString() {
        return CameraApp.sInstance.getString(R.string.aware_info_product);
    }

    /**
     * Gets a copy action.
     *
     * @return A clip board action.
     */
    private ClipboardAction getCopyAction() {
        String productId = this.productId;
        // The app name is only the ClipData label; the copied text is the productId.
        String app_name = CameraApp.sInstance.getResources().getString(R.string.app_name);
        if (productId == null) return null;
        ClipData clip = ClipData.newPlainText(app_name, productId);
        return new ClipboardAction(clip);
    }

    private IntentAction getShareAction() {
        IntentAction shareAction = null;
        // Both null and empty ids are rejected here, so a share intent never carries blank text.
        if (productId != null && !productId.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, productId);
            if (TidbitAction.isSupported(intent)) {
                shareAction = new IntentAction(TidbitAction.Resource.SHARE, intent);
            }
        }
        return shareAction;
    }

    private IntentAction getSearchAction() {
        IntentAction searchAction = null;
        // The id travels as the SearchManager.QUERY extra of an ACTION_WEB_SEARCH intent.
        if (productId != null && !productId.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, productId);
            if (TidbitAction.isSupported(intent)) {
                searchAction = new IntentAction(TidbitAction.Resource.SEARCH, intent);
            }
        }
        return searchAction;
    }

    @Override
    public String toString() {
        return "Product{" +
                "id='" + productId + '\'' +
                '}';
    }

    @Override
    public String getDetailsString() {
        // Null maps to "" so the UI always receives a string.
        if (productId == null) {
            return "";
        }
        return productId;
    }

    @Override
    public int getFieldsCount() {
        return productId == null ? 0 : 1;
    }
}
