/*
 * Turns one frame's non-empty ML Kit result into a tidbit for the scanning engine, running on the
 * detector's worker thread. It first feeds the list to processBarcodes and continues only when
 * that leaves a confirmed current barcode. The barcode's box is mapped back through the frame
 * rotation, wrapped in a ZXing Result and parsed with ResultParser. The parsed type picks the
 * tidbit payload and an intent code, and that code, together with the format's source value, fills
 * the analytics type. The tidbit goes to the engine's UI handler, and the scanning-time KPI record
 * is ended for every confirmed barcode, whether recognised or not.
 */
package com.motorola.camera.detector;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import com.google.zxing.client.result.ParsedResult;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.results.ZxingResultParser;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Event;
import com.motorola.camera.detector.results.tidbit.FidoAuthentication;
import com.motorola.camera.detector.results.tidbit.Message;
import com.motorola.camera.detector.results.tidbit.MotoMonopoly;
import com.motorola.camera.detector.results.tidbit.Text;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.detector.results.tidbit.WifiAp;
import com.motorola.camera.shared.PackageUtility;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResultProcessingRunnable implements Runnable {
    public ResultProcessingRunnable(MLKitBarcodeDetector detector, InputImage image, int rotation,
            long startTime, List results) {
        this.detector = detector;
        this.image = image;
        this.rotation = rotation;
        this.startTime = startTime;
        this.results = results;
    }

    public final MLKitBarcodeDetector detector;
    public final InputImage image;
    /**
     * Frame rotation in degrees; only 90, 180 and 270 add a translation after the rotation.
     */
    public final int rotation;
    /**
     * Uptime in milliseconds passed in by the scan task; the scan time is measured from it.
     */
    public final long startTime;
    /**
     * Always non-empty, because ScanResultListener queues only non-empty lists.
     */
    public final List results;

    @Override
    public final void run() {
        MLKitBarcodeDetector detector = this.detector;
        detector.getClass();
        // Taken before processBarcodes, so it spans the time from the start value until this task
        // began.
        long timeElapsed = SystemClock.uptimeMillis() - this.startTime;
        detector.processBarcodes(results);
        // Null while a 1D code still awaits confirmation, so such frames post nothing.
        if (detector.mCurrentBarcode != null) {
            RectF barcodeBoundingBox = new RectF(detector.mCurrentBarcode.getBoundingBox());
            Matrix transform = new Matrix();
            int degrees = rotation;
            // Rotates by minus the frame rotation and then translates back into positive
            // coordinates. At 90 degrees a point (x, y) becomes (y, H - x), with H the image
            // height, so (100, 50) with H = 480 maps to (50, 380).
            transform.setRotate(-degrees);
            if (degrees == 90) {
                transform.postTranslate(0.0F, image.getHeight());
            } else if (degrees == 180) {
                transform.postTranslate(image.getWidth(), image.getHeight());
            } else if (degrees == 270) {
                transform.postTranslate(image.getWidth(), 0.0F);
            }
            // mapRect stores the axis-aligned bounds of the mapped corners, so the box stays a
            // rectangle.
            transform.mapRect(barcodeBoundingBox);
            Barcode scannedBarcode = detector.mCurrentBarcode;
            ScanningEngine scanningEngine = detector.mBarcodeListener.getScanningEngine();
            scanningEngine.getClass();
            Tidbit tidbit = null;
            // A format missing from this map yields null, and then no tidbit is built.
            BarcodeFormat format = (BarcodeFormat) ZxingResultParser.sMlKitToZxingFormats.get(scannedBarcode.getFormat());
            byte[] data = scannedBarcode.getRawBytes();
            if (format != null && data != null) {
                // Corners in clockwise order from top-left, passed as ZXing result points.
                ResultPoint[] points = new ResultPoint[4];
                points[0] = new ResultPoint(barcodeBoundingBox.left, barcodeBoundingBox.top);
                points[1] = new ResultPoint(barcodeBoundingBox.right, barcodeBoundingBox.top);
                points[2] = new ResultPoint(barcodeBoundingBox.right, barcodeBoundingBox.bottom);
                points[3] = new ResultPoint(barcodeBoundingBox.left, barcodeBoundingBox.bottom);
                String text = scannedBarcode.getRawValue();
                // The text falls back from the raw value to the display value, and then to the
                // bytes decoded with the platform default charset.
                if (text == null) {
                    text = scannedBarcode.getDisplayValue();
                    if (text == null) {
                        text = new String(data);
                    }
                }
                Result barcodeResult = new Result(text, data, points, format);
                long barcodeHashKey;
                // Key trace with format ordinal k: text 12345 gives k + 12345 and text abc gives k
                // + 3. Text too long for a long also takes the length route, so non-numeric texts
                // of equal length and format share a key.
                long mixinValue = ((BarcodeFormat) barcodeResult.getBarcodeFormat()).ordinal();
                try {
                    long number = Long.parseLong(text);
                    barcodeHashKey = mixinValue + number;
                } catch (NumberFormatException e) {
                    barcodeHashKey = mixinValue + text.length();
                }
                tidbit = new Tidbit(barcodeHashKey);

                // Source is 2 for 2D formats and 0 for every other format.
                if (ZxingResultParser.FORMATS_2D.contains((BarcodeFormat) barcodeResult.getBarcodeFormat())) {
                    tidbit.mSource = 2;
                } else {
                    tidbit.mSource = 0;
                }

                float left = 0f;
                float right = 0f;
                float top = 0f;
                float bottom = 0f;
                // Takes the min and max over the four corners, skips any coordinate equal to -1,
                // and then truncates to whole pixels.
                for (ResultPoint point : (ResultPoint[]) barcodeResult.getResultPoints()) {
                    if (point.getX() != -1 && point.getY() != -1) {
                        if (left == 0f || left > point.getX()) {
                            left = point.getX();
                        }
                        if (right == 0f || right < point.getX()) {
                            right = point.getX();
                        }
                        if (top == 0f || top > point.getY()) {
                            top = point.getY();
                        }
                        if (bottom == 0f || bottom < point.getY()) {
                            bottom = point.getY();
                        }
                    }
                }
                tidbit.mImageRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                // The tidbit's own analytics record; it is filled here and finished with mType
                // after the switch.
                AlwaysAwareData alwaysAwareData = tidbit.mAlwaysAwareData;
                alwaysAwareData.scanTime = timeElapsed;

                BarcodeFormat barcodeFormat = (BarcodeFormat) barcodeResult.getBarcodeFormat();
                tidbit.mBarcodeFormat = barcodeFormat;
                // Looked up by ZXing format and used only after the switch.
                AlwaysAwareData.OBJECT_SOURCE objectSource =
                        (AlwaysAwareData.OBJECT_SOURCE) ZxingResultParser.sSourceAnalytics.get(barcodeFormat);
                // ResultParser classifies the text, for example a WIFI: string becomes a
                // WifiParsedResult, and the result's type selects the case below.
                ParsedResult parsedResult = ResultParser.parseResult(barcodeResult);
                // Starting value that only the MT: URI branch keeps; every other branch, including
                // default, sets its own value.
                int intent = 13;
                switch (parsedResult.getType()) {
                    case PRODUCT:
                        // The expanded form is checked first. Both forms become a product Url with
                        // intent 7: the expanded one from its product ID and the plain one from
                        // its normalized ID.
                        if (parsedResult instanceof ExpandedProductParsedResult) {
                            ExpandedProductParsedResult expandedProduct = (ExpandedProductParsedResult) parsedResult;
                            Url expandedUrl = new Url(3);
                            expandedUrl.url = expandedProduct.getProductID();
                            tidbit.mData = expandedUrl;
                            intent = 7;
                            break;
                        }
                        ProductParsedResult zxingDenormalizedProduct = (ProductParsedResult) parsedResult;
                        Url productUrl = new Url(3);
                        productUrl.url = zxingDenormalizedProduct.getNormalizedProductID();
                        tidbit.mData = productUrl;
                        intent = 7;
                        break;
                    case URI:
                        String uriString = ((URIParsedResult) parsedResult).getURI();
                        // Must match the whole string: MT: followed by at least 19 upper-case
                        // letters, digits, dots or hyphens. Such a URI becomes a Url of kind 1.
                        if (Pattern.matches("MT:[A-Z0-9.-]{19,}", uriString)) {
                            Url url = new Url(uriString, 1);
                            tidbit.mData = url;
                        } else {
                            Intrinsics.checkNotNullParameter(uriString, "uriScheme");
                            // Needs Util.isAtLeastBuildVersion(33), isPrcBuild returning false,
                            // and a FIDO:/ prefix in any letter case. Otherwise the URI becomes a
                            // plain Url with intent 10.
                            if (Util.isAtLeastBuildVersion(33) && !com.motorola.camera.shared.Util.isPrcBuild() && StringsKt.startsWith(uriString, "FIDO:/", true)) {
                                FidoAuthentication fidoExtra = new FidoAuthentication(uriString);
                                tidbit.mData = fidoExtra;
                                intent = 14;
                            } else {
                                Url url = new Url(0);
                                url.url = uriString;
                                tidbit.mData = url;
                                intent = 10;
                            }
                        }
                        break;
                    case TEXT:
                        TextParsedResult result = (TextParsedResult) parsedResult;
                        // The flag is cleared after the first attempt, whether the permission was
                        // missing, the query failed or the read succeeded, so the provider is
                        // queried at most once while it stays cleared.
                        if (MotoMonopoly.sShouldCheckDimoSupport) {
                            // Without the notification read permission nothing is queried, and the
                            // Dimo fields keep whatever values they already held.
                            if (ContextCompat.checkSelfPermission(CameraApp.sInstance,
                                    "com.motorola.ccc.notification.READ_NOTIFICATIONS") != 0) {
                                Log.w("MotoMonopoly", "No permission to check Dimo");
                            } else {
                                try {
                                    ContentResolver contentResolver = CameraApp.sInstance.getContentResolver();
                                    // Queried with no selection, so every row the provider returns
                                    // is read.
                                    Uri dimoUri = Uri.parse("content://com.motorola.ccc.notification.CameraContentProvider/dimopackage");
                                    String[] columns = MotoMonopoly.DIMO_PROVIDER_COLUMNS;
                                    // Try-with-resources closes the cursor even when a column
                                    // lookup throws.
                                    try (Cursor cursor = contentResolver.query(dimoUri, columns, null, null)) {
                                        if (cursor != null) {
                                            int keyColumn = cursor.getColumnIndexOrThrow(columns[0]);
                                            int valueColumn = cursor.getColumnIndexOrThrow(columns[1]);
                                            // Rows are key/value pairs. Unknown keys are skipped,
                                            // and a repeated key keeps its last value.
                                            while (cursor.moveToNext()) {
                                                if (Objects.equals(cursor.getString(keyColumn), "dimo_scan_code")) {
                                                    // Trace: the value [ABC, XYZ] loses its brackets and
                                                    // whitespace and is split into ABC and XYZ.
                                                    MotoMonopoly.mDimoCodeTypes = cursor.getString(valueColumn)
                                                            .replaceAll("\\[|]", "").replaceAll("\\s", "")
                                                            .split(",");
                                                } else if (Objects.equals(cursor.getString(keyColumn), "dimo_app_name")) {
                                                    MotoMonopoly.mDimoTitle = cursor.getString(valueColumn);
                                                } else if (Objects.equals(cursor.getString(keyColumn), "dimo_package_name")) {
                                                    MotoMonopoly.mDimoPackage = cursor.getString(valueColumn);
                                                }
                                            }
                                        }
                                    }
                                } catch (IllegalArgumentException | CursorIndexOutOfBoundsException e) {
                                    // Provider or columns unavailable: Dimo support stays unknown
                                }
                            }
                            MotoMonopoly.sShouldCheckDimoSupport = false;
                        }
                        // Dimo matching needs non-empty text and loaded code types; while
                        // mDimoCodeTypes is null this step is skipped.
                        String rawResult = result.getText();
                        boolean codeTypeFound = false;
                        // Any non-empty code type found inside the text selects financial type 3,
                        // which skips all later financial checks.
                        if (!TextUtils.isEmpty(rawResult)) {
                            String[] dimoCodeTypes = MotoMonopoly.mDimoCodeTypes;
                            if (dimoCodeTypes != null) {
                                for (String codeType : dimoCodeTypes) {
                                    if (!TextUtils.isEmpty(codeType) && rawResult.contains(codeType)) {
                                        codeTypeFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                        int financialType;
                        if (codeTypeFound) {
                            financialType = 3;
                        } else {
                            PackageManager packageManager = CameraApp.sInstance.getPackageManager();
                            boolean monopolyEnabled;
                            try {
                                // Counts as enabled only in the explicitly enabled state (1). The
                                // default state counts as disabled, and so does a missing
                                // component, which throws IllegalArgumentException.
                                monopolyEnabled = packageManager.getComponentEnabledSetting(new ComponentName("com.motorola.ccc.notification",
                                        "com.motorola.ccc.notification.ExternalMonopolyLauncher")) == 1;
                            } catch (IllegalArgumentException e) {
                                Log.d("MotoMonopoly", "MotoMonopoly: Illegal Argument Exception " + e);
                                monopolyEnabled = false;
                            }
                            if (monopolyEnabled) {
                                // Any entry of QR_PATTERNS found in the upper-cased text sets
                                // qrcodeCheck; the loop checks every pattern without stopping
                                // early.
                                String upperText = rawResult.toUpperCase(Locale.getDefault());
                                boolean qrcodeCheck = false;
                                for (String pattern : (List<String>) MotoMonopoly.QR_PATTERNS) {
                                    qrcodeCheck |= upperText.contains(pattern);
                                }
                                // Requires Banco24Horas at the very start and the first
                                // SaqueDigital at index 13, one character after it. This check
                                // comes before the pattern check, so type 2 wins over type 1.
                                boolean bankCode = rawResult.indexOf("Banco24Horas") == 0 && rawResult.indexOf("SaqueDigital") == 13;
                                if (bankCode) {
                                    financialType = 2;
                                } else if (qrcodeCheck) {
                                    financialType = 1;
                                } else {
                                    // 44-digit payment slip: recompute the check digit and compare
                                    String digits = rawResult.replaceAll("[^0-9]", "");
                                    boolean validBoleto;
                                    // Every non-digit character is removed first, so spaces or
                                    // dots in the text do not change the count.
                                    if (digits.length() != 44) {
                                        validBoleto = false;
                                    } else {
                                        StringBuilder builder;
                                        int restStart;
                                        // The check digit sits at index 3 for slips starting with
                                        // 8 and at index 4 for all others. Each branch passes
                                        // barcodeVDCalculation its own pair of arguments.
                                        if (digits.startsWith("8")) {
                                            String withoutCheckDigit = new StringBuilder(digits).deleteCharAt(3).toString();
                                            int checkDigit = BoletoCheckDigit.barcodeVDCalculation(3, 0, digits);
                                            builder = new StringBuilder();
                                            builder.append(withoutCheckDigit.substring(0, 3));
                                            builder.append(checkDigit);
                                            restStart = 4;
                                        } else {
                                            int checkDigit = BoletoCheckDigit.barcodeVDCalculation(4, 11, digits);
                                            builder = new StringBuilder();
                                            builder.append(digits.substring(0, 4));
                                            builder.append(checkDigit);
                                            restStart = 5;
                                        }
                                        // Everything except the check position is copied
                                        // unchanged, so this is equal only when the stored digit
                                        // matches the computed one. A valid slip gives type 1 and
                                        // anything else gives 0.
                                        validBoleto = digits.equals(builder.append(digits.substring(restStart)).toString());
                                    }
                                    financialType = validBoleto ? 1 : 0;
                                }
                            } else {
                                financialType = 0;
                            }
                        }
                        // Compares the ZXing format mapped from ML Kit. A 10-character CODE_128
                        // text whose first two characters, upper-cased, are in CODE_128_PREFIXES
                        // becomes a product Url with intent 7, and the financial type worked out
                        // above is discarded.
                        if (BarcodeFormat.CODE_128 == format && result.getText() != null && result.getText().length() == 10) {
                            String prefix = result.getText().substring(0, 2).toUpperCase(Locale.ENGLISH);
                            if (ZxingResultParser.CODE_128_PREFIXES.contains(prefix)) {
                                Url productExtra = new Url(3);
                                productExtra.url = result.getText();
                                tidbit.mData = productExtra;
                                intent = 7;
                                break;
                            }
                        }
                        // RDP handling needs all three conditions. Because the & is not
                        // short-circuit, the permission check and the package lookup run for every
                        // text result.
                        boolean isRdpText = !TextUtils.isEmpty(result.getText()) && (result.getText().startsWith("motorolardpconnection") || result.getText().startsWith("motorolareadyformiracast"));
                        boolean hasRdpPermission = CameraApp.sInstance.checkSelfPermission("com.motorola.permission.mobiledesktop.rdp") == 0;
                        // getPackageInfo throws NameNotFoundException when the package is absent,
                        // and that exception is the only thing that turns this false.
                        boolean desktopInstalled = true;
                        try {
                            PackageUtility.sAppContext.getPackageManager()
                                    .getPackageInfo("com.motorola.mobiledesktop", 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            desktopInstalled = false;
                        }
                        boolean isRdpSupported = isRdpText & hasRdpPermission & desktopInstalled;
                        // RDP text becomes a Url of kind 2. Financial type 0 yields plain Text
                        // carrying the barcode format, and types 1, 2 and 3 yield a MotoMonopoly
                        // payload of that type. All three share intent 8.
                        if (isRdpSupported) {
                            Url url = new Url(result.getText(), 2);
                            tidbit.mData = url;
                        } else if (financialType == 0) {
                            Text textData = new Text(tidbit.mBarcodeFormat);
                            textData.text = result.getText();
                            tidbit.mData = textData;
                        } else {
                            MotoMonopoly monopolyData = new MotoMonopoly(result.getText(), financialType);
                            tidbit.mData = monopolyData;
                        }
                        intent = 8;
                        break;
                    case GEO:
                        GeoParsedResult geoResult = (GeoParsedResult) parsedResult;
                        Url geoUrl = new Url(geoResult, 4);
                        tidbit.mData = geoUrl;
                        intent = 4;
                        break;
                    case TEL:
                        TelParsedResult phoneResult = (TelParsedResult) parsedResult;
                        Contact contact = new Contact();
                        String phone = phoneResult.getNumber();
                        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                            // A global number is wrapped in U+200E left-to-right marks so its
                            // digits keep their order in right-to-left layouts; other numbers are
                            // stored as given.
                            contact.phoneNumbers = new String[]{"\u200e" + phone + "\u200e"};
                        } else {
                            contact.phoneNumbers = new String[]{phone};
                        }
                        tidbit.mData = contact;
                        intent = 6;
                        break;
                    case SMS:
                        SMSParsedResult smsResult = (SMSParsedResult) parsedResult;
                        Message message = new Message();
                        message.numbers = smsResult.getNumbers();
                        message.vias = smsResult.getVias();
                        message.subject = smsResult.getSubject();
                        message.body = smsResult.getBody();
                        tidbit.mData = message;
                        intent = 5;
                        break;
                    case CALENDAR:
                        CalendarParsedResult calendarResult = (CalendarParsedResult) parsedResult;
                        Event event = new Event();
                        event.summary = calendarResult.getSummary();
                        event.start = new Date(calendarResult.getStartTimestamp());
                        event.startAllDay = calendarResult.isStartAllDay();
                        // A negative end timestamp is stored as null, meaning the event has no
                        // end.
                        event.end = (calendarResult.getEndTimestamp() < 0) ? null : new Date(calendarResult.getEndTimestamp());
                        event.endAllDay = calendarResult.isEndAllDay();
                        event.location = calendarResult.getLocation();
                        event.organizer = calendarResult.getOrganizer();
                        event.attendees = calendarResult.getAttendees();
                        event.description = calendarResult.getDescription();
                        event.latitude = calendarResult.getLatitude();
                        event.longitude = calendarResult.getLongitude();
                        // NaN coordinates become -1000.1, which lies outside every valid latitude
                        // and longitude range.
                        if (Double.isNaN(event.latitude)) {
                            event.latitude = -1000.1d;
                        }
                        if (Double.isNaN(event.longitude)) {
                            event.longitude = -1000.1d;
                        }
                        tidbit.mData = event;
                        intent = 1;
                        break;
                    case ISBN:
                        ISBNParsedResult isbnResult = (ISBNParsedResult) parsedResult;
                        Url isbnUrl = new Url(3);
                        isbnUrl.url = isbnResult.getISBN();
                        tidbit.mData = isbnUrl;
                        intent = 3;
                        break;
                    case EMAIL_ADDRESS:
                        EmailAddressParsedResult emailResult = (EmailAddressParsedResult) parsedResult;
                        Message messageEmail = new Message();
                        String[] tos = emailResult.getTos();
                        // Only the first recipient is kept, and no recipients gives an empty
                        // string. Email shares intent 5 with SMS.
                        messageEmail.email = (tos != null && tos.length > 0) ? tos[0] : "";
                        messageEmail.subject = emailResult.getSubject();
                        messageEmail.body = emailResult.getBody();
                        tidbit.mData = messageEmail;
                        intent = 5;
                        break;
                    case ADDRESSBOOK:
                        AddressBookParsedResult addressResult = (AddressBookParsedResult) parsedResult;
                        Contact contactAddress = new Contact();
                        contactAddress.names = addressResult.getNames();
                        contactAddress.nicknames = addressResult.getNicknames();
                        contactAddress.pronunciation = addressResult.getPronunciation();
                        contactAddress.phoneNumbers = addressResult.getPhoneNumbers();
                        contactAddress.phoneTypes = addressResult.getPhoneTypes();
                        contactAddress.emails = addressResult.getEmails();
                        contactAddress.emailTypes = addressResult.getEmailTypes();
                        contactAddress.instantMessenger = addressResult.getInstantMessenger();
                        contactAddress.note = addressResult.getNote();
                        contactAddress.addresses = addressResult.getAddresses();
                        contactAddress.addressTypes = addressResult.getAddressTypes();
                        contactAddress.title = addressResult.getTitle();
                        contactAddress.org = addressResult.getOrg();
                        contactAddress.urls = addressResult.getURLs();
                        contactAddress.birthday = addressResult.getBirthday();
                        contactAddress.geo = addressResult.getGeo();
                        tidbit.mData = contactAddress;
                        intent = 2;
                        break;
                    case WIFI:
                        WifiParsedResult wifiResult = (WifiParsedResult) parsedResult;
                        WifiAp wifiIntent = new WifiAp();
                        wifiIntent.ssid = wifiResult.getSsid();
                        wifiIntent.networkEncryption = wifiResult.getNetworkEncryption();
                        wifiIntent.password = wifiResult.getPassword();
                        wifiIntent.hidden = wifiResult.isHidden();
                        tidbit.mData = wifiIntent;
                        intent = 12;
                        break;
                    case VIN:
                        VINParsedResult vinResult = (VINParsedResult) parsedResult;
                        Url vinUrl = new Url(3);
                        vinUrl.url = vinResult.getVIN();
                        tidbit.mData = vinUrl;
                        intent = 11;
                        break;
                    // Any other parsed type leaves mData unset and uses intent 9.
                    default:
                        intent = 9;
                }

                // Puts the source value in the bits above the lowest 8 and adds the intent's
                // check-in value. For example, a source value of 2 and an intent value of 7 give 2
                // * 256 + 7 = 519.
                alwaysAwareData.mType = (objectSource.mCheckInData << 8) + AlwaysAwareData.getMCheckInData(intent);
            } else {
                tidbit = null;
            }

            // The tidbit is null when the format has no ZXing mapping or the raw bytes are null.
            if (tidbit != null) {
                Handler uiHandler = scanningEngine.mUiHandler;
                // Message what 0 carries the tidbit to the handler of the engine's UI thread.
                uiHandler.sendMessage(uiHandler.obtainMessage(0, tidbit));
            } else {
                String rawValue = scannedBarcode.getRawValue();
                Log.w("ScanningEngine", "Unrecognized barcode: " + rawValue);
            }
            // Ended for every confirmed barcode, including one logged as unrecognised.
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.BARCODE_SCANNING_TIME);
        }
    }
}
