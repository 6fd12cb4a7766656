/*
 * Wraps one decoded scan result and, by switching on classId, supplies its actions, title, details
 * text, field count and debug text for five kinds of result. For kinds 0 to 3 the payload in url
 * is cast to String, and for any other classId it is cast to a zxing GeoParsedResult.
 * getAllActions puts together an ordered list from getUrlAction, getCopyAction and getShareAction,
 * dropping any that come back null. The static getUri is the single place where a URL string is
 * normalized, and the copy, share and details output for kind 0 all go through it.
 */
package com.motorola.camera.detector.results.tidbit;


import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.WorkContinuation;

import com.google.zxing.client.result.GeoParsedResult;
import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public final class Url extends BaseTidbitData {

    // Selects the tidbit kind: 0 url, 1 Google Matter, 2 RDP connection, 3 product, otherwise geo location.
    public final int classId;
    /**
     * Payload for the chosen kind. It is left null by the one-argument constructor, and every
     * String-kind method checks for null before using it.
     */
    public Object url;

    /**
     * Leaves url null. The String kinds then report 0 fields and no copy or share action until url
     * is assigned.
     */
    public Url(int value) {
        classId = value;
    }

    /**
     * The payload must match classId: a String for 0 to 3, and a GeoParsedResult for any other
     * value.
     */
    public Url(Object work, int value) {
        classId = value;
        this.url = work;
    }

    /**
     * A null input gives Uri.EMPTY, whose text is empty. Callers such as getShareAction rely on
     * that to skip sharing.
     */
    public static Uri getUri(String data) {
        Uri uri;
        if (data != null) {
            Uri parse = Uri.parse(data);
            if (TextUtils.isEmpty(parse.getScheme())) {
                uri = Uri.parse(Uri.decode("http://" + parse));
            } else {
                uri = parse;
            }
            // An "lpa" URI is returned as parsed, so normalizeScheme does not rewrite it.
            if ("lpa".equalsIgnoreCase(uri.getScheme())) {
                return uri;
            }
            // normalizeScheme lowercases the scheme, so "HTTP:" becomes "http:".
            return uri.normalizeScheme();
        }
        return Uri.EMPTY;
    }

    /**
     * Returns null for null or empty text, or when no installed activity can VIEW the normalized
     * URI. The caller must check for null.
     */
    public static IntentAction getUrlAction(String urlStr) {
        boolean isEmpty;
        IntentAction intentAction = null;
        if (urlStr != null) {
            if (urlStr.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (!isEmpty) {
                Intent intent = new Intent("android.intent.action.VIEW", getUri(urlStr));
                if (TidbitAction.isSupported(intent)) {
                    intentAction = new IntentAction(TidbitAction.Resource.WEB, intent);
                }
            }
        }
        return intentAction;
    }

    /**
     * The list order is the order in which actions are offered: for a url, open, then copy, then
     * share.
     */
    @Override
    public final List getAllActions() {
        Intent intent;
        switch (classId) {
            case 0:
                ArrayList arrayList = new ArrayList();
                IntentAction urlAction = Url.getUrlAction((String) this.url);
                if (urlAction != null) {
                    arrayList.add(urlAction);
                }
                TidbitAction copyAction = getCopyAction();
                if (copyAction != null) {
                    arrayList.add(copyAction);
                }
                TidbitAction shareAction = getShareAction();
                if (shareAction != null) {
                    arrayList.add(shareAction);
                }
                return arrayList;
            case 1:
                ArrayList matterActions = new ArrayList();
                Intent matterIntent = new Intent("android.intent.action.VIEW");
                // The raw string is used as the data URI without going through getUri.
                matterIntent.setData(Uri.parse((String) this.url));
                // The intent is limited to one package, so only that app can handle it.
                matterIntent.setPackage("com.google.android.gms");
                matterActions.add(new IntentAction(TidbitAction.Resource.MATTER, matterIntent));
                return matterActions;
            case 2:
                Intent rdpIntent = new Intent("com.motorola.mobiledesktop.rdp_qrcode");
                rdpIntent.putExtra("BARCODE_RESULT", (String) this.url);
                // Collections.singletonList is immutable, so callers cannot add to the RDP action
                // list.
                return Collections.singletonList(new IntentAction(TidbitAction.Resource.MOTORDP, rdpIntent));
            case 3:
                ArrayList productActions = new ArrayList();
                String text = (String) this.url;
                if (text == null || text.isEmpty()) {
                    intent = null;
                } else {
                    // The product text is passed unchanged as the web search query. Null or empty
                    // text yields no search action.
                    intent = new Intent("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", (String) this.url);
                }
                IntentAction intentAction = null;
                if (intent != null && TidbitAction.isSupported(intent)) {
                    intentAction = new IntentAction(TidbitAction.Resource.SEARCH, intent);
                }
                if (intentAction != null) {
                    productActions.add(intentAction);
                }
                TidbitAction productCopyAction = getCopyAction();
                if (productCopyAction != null) {
                    productActions.add(productCopyAction);
                }
                TidbitAction productShareAction = getShareAction();
                if (productShareAction != null) {
                    productActions.add(productShareAction);
                }
                return productActions;
            default:
                // Capacity 2 matches the most this branch can add: one map action and one
                // clipboard action.
                ArrayList geoActions = new ArrayList(2);
                GeoParsedResult geoParsedResult = (GeoParsedResult) this.url;
                StringBuilder sb = new StringBuilder("geo:");
                sb.append(geoParsedResult.getLatitude());
                sb.append(',');
                sb.append(geoParsedResult.getLongitude());
                // Altitude is appended only when it is positive. For example, latitude 1.5,
                // longitude 2.0, altitude 0 and no query give "geo:1.5,2.0".
                if (geoParsedResult.getAltitude() > 0.0d) {
                    sb.append(',');
                    sb.append(geoParsedResult.getAltitude());
                }
                if (geoParsedResult.getQuery() != null) {
                    sb.append('?');
                    sb.append(geoParsedResult.getQuery());
                }
                Uri parse = Uri.parse(sb.toString());
                IntentAction geoAction = null;
                Intent geoIntent = new Intent("android.intent.action.VIEW", parse);
                if (TidbitAction.isSupported(geoIntent)) {
                    geoAction = new IntentAction(TidbitAction.Resource.LOCATION, geoIntent);
                }
                if (geoAction != null) {
                    geoActions.add(geoAction);
                }
                String string = CameraApp.sInstance.getResources().getString(R.string.app_name);
                // The geo kind builds its clipboard text from getDetailsString, because
                // getCopyAction assumes a String payload.
                geoActions.add(new ClipboardAction(ClipData.newPlainText(string, getDetailsString())));
                return geoActions;
        }
    }

    /**
     * The clipboard label is always the app name. Kind 0 copies the normalized URI, and other
     * kinds copy the raw string. A null payload gives null.
     */
    public final TidbitAction getCopyAction() {
        switch (classId) {
            case 0:
                String string = CameraApp.sInstance.getResources().getString(R.string.app_name);
                if (((String) this.url) != null) {
                    return new ClipboardAction(ClipData.newPlainText(string, getUri((String) this.url).toString()));
                }
                return null;
            default:
                String text = (String) this.url;
                String appName = CameraApp.sInstance.getResources().getString(R.string.app_name);
                if (text != null) {
                    return new ClipboardAction(ClipData.newPlainText(appName, text));
                }
                return null;
        }
    }

    /**
     * Kind 0 returns the normalized URI text, kind 3 returns the raw string, and kinds 1 and 2
     * return empty text.
     */
    @Override
    public final String getDetailsString() {
        switch (classId) {
            case 0:
                return getUri((String) this.url).toString();
            case 1:
            case 2:
                return "";
            case 3:
                String text = (String) this.url;
                if (text != null) {
                    return text;
                }
                return "";
            default:
                // Wrapped in left-to-right marks.
                return "\u200e" + ((GeoParsedResult) this.url).getDisplayResult() + "\u200e";
        }
    }

    /**
     * Each String kind counts as one field when its payload is non-null.
     */
    @Override
    public final int getFieldsCount() {
        int i;
        switch (classId) {
            case 0:
                if (((String) this.url) != null) {
                    return 1;
                }
                return 0;
            case 1:
                if (((String) this.url) != null) {
                    return 1;
                }
                return 0;
            case 2:
                if (((String) this.url) != null) {
                    return 1;
                }
                return 0;
            case 3:
                if (((String) this.url) != null) {
                    return 1;
                }
                return 0;
            default:
                GeoParsedResult geoParsedResult = (GeoParsedResult) this.url;
                // Latitude and longitude always count as 2. Altitude adds 1 only when positive,
                // and a non-null query adds 1, so altitude 10 with a query gives 4.
                if (geoParsedResult.getAltitude() > 0.0d) {
                    i = 3;
                } else {
                    i = 2;
                }
                String query = geoParsedResult.getQuery();
                if (query != null) {
                    return i + 1;
                }
                return i;
        }
    }

    @Override
    public final BaseTidbitData.Kind getKind() {
        switch (classId) {
            case 0:
                return BaseTidbitData.Kind.Url;
            case 1:
                return BaseTidbitData.Kind.GoogleMatter;
            case 2:
                return BaseTidbitData.Kind.MotoRdpConnection;
            case 3:
                return BaseTidbitData.Kind.Product;
            default:
                return BaseTidbitData.Kind.Location;
        }
    }

    /**
     * Returns null when there is nothing to share.
     */
    public final TidbitAction getShareAction() {
        switch (classId) {
            case 0:
                String uri = getUri((String) this.url).toString();
                if (uri.isEmpty()) {
                    return null;
                }
                // The url share is wrapped in a chooser with no title, and it is created without
                // an isSupported check.
                Intent intent = Intent.createChooser(new Intent().setAction("android.intent.action.SEND").putExtra("android.intent.extra.TEXT", uri).setType("text/plain"), null);
                return new IntentAction(TidbitAction.Resource.SHARE, intent);
            default:
                String text = (String) this.url;
                // Null and empty text are both treated as empty, so no share action is made.
                boolean isEmpty = true;
                if (text != null) {
                    if (text.isEmpty()) {
                        isEmpty = true;
                    } else {
                        isEmpty = false;
                    }
                }
                if (isEmpty) {
                    return null;
                }
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", (String) this.url);
                // A share action is returned only when some activity can take plain-text SEND.
                if (TidbitAction.isSupported(sendIntent)) {
                    return new IntentAction(TidbitAction.Resource.SHARE, sendIntent);
                }
                return null;
        }
    }

    @Override
    public final String getTitleString() {
        switch (classId) {
            case 0:
                return CameraApp.sInstance.getString(R.string.aware_info_url);
            case 1:
                return CameraApp.sInstance.getString(R.string.qr_code_bar_matter_title);
            case 2:
                return CameraApp.sInstance.getString(R.string.qr_code_bar_motordp_title);
            case 3:
                return CameraApp.sInstance.getString(R.string.aware_info_product);
            default:
                return CameraApp.sInstance.getString(R.string.aware_info_geo);
        }
    }

    /**
     * Debug text in the form Kind{field='payload'}, with the geo kind using its display result.
     */
    @Override
    public final String toString() {
        switch (classId) {
            case 0:
                StringBuilder sb = new StringBuilder("Url{url='");
                return sb.append((String) this.url).append("\'}").toString();
            case 1:
                StringBuilder matterBuilder = new StringBuilder("GoogleMatter{mData='");
                return matterBuilder.append((String) this.url).append("\'}").toString();
            case 2:
                StringBuilder rdpBuilder = new StringBuilder("MotoRdpConnection{mData='");
                return rdpBuilder.append((String) this.url).append("\'}").toString();
            case 3:
                StringBuilder productBuilder = new StringBuilder("Product{id='");
                return productBuilder.append((String) this.url).append("\'}").toString();
            default:
                StringBuilder geoBuilder = new StringBuilder("Geo { ");
                return geoBuilder.append(((GeoParsedResult) this.url).getDisplayResult()).append(" }").toString();
        }
    }
}
