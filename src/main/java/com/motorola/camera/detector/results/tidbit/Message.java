/*
 * Holds the fields of a decoded message (an email address, phone numbers, vias, a subject and a
 * body) and turns them into actions the user can take. getAllActions builds at most one send
 * intent, preferring email over SMS, and follows it with a clipboard action. That clipboard action
 * and getDetailsString both use the text from getCopyString, so the copy text and the shown
 * details always match. Resources, strings and the package manager all come from the static
 * CameraApp.sInstance, which must be set before any method here except getKind, getFieldsCount or
 * toString runs.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.work.WorkContinuation;

import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Message extends BaseTidbitData {
    public String body;
    public String email;
    public String[] numbers;
    public String subject;
    public String[] vias;

    public Message() {
    }

    @Override
    public final BaseTidbitData.Kind getKind() {
        return BaseTidbitData.Kind.Message;
    }

    /**
     * Counts each non-null single field as one and each array by its length. Only null is tested,
     * so empty strings and empty arrays still count or add zero. Example: an email, two numbers,
     * no vias, no subject and a body give 1 + 2 + 0 + 0 + 1 = 4.
     */
    @Override
    public final int getFieldsCount() {
        int emailCount;
        int numberCount;
        int viaCount;
        if (this.email == null) {
            emailCount = 0;
        } else {
            emailCount = 1;
        }
        String[] numbers = this.numbers;
        if (numbers == null) {
            numberCount = 0;
        } else {
            numberCount = numbers.length;
        }
        int countWithNumbers = emailCount + numberCount;
        String[] vias = this.vias;
        if (vias == null) {
            viaCount = 0;
        } else {
            viaCount = vias.length;
        }
        int count = countWithNumbers + viaCount;
        if (this.subject == null) {
            count += 0;
        } else {
            count++;
        }
        if (this.body == null) {
            return count + 0;
        }
        return count + 1;
    }

    /**
     * Any send intent comes first and the clipboard action second, so Tidbit.getPrimaryAction
     * picks the send intent in a left-to-right layout whenever one is built.
     */
    @Override
    public final List<TidbitAction> getAllActions() {
        IntentAction intentAction;
        ArrayList actions = new ArrayList();
        ClipboardAction clipboardAction = null;
        Intent intent = new Intent("android.intent.action.SENDTO");
        String email = this.email;
        // A non-empty email always wins. Numbers are used only when the email is null or empty.
        if (email == null || email.isEmpty()) {
            String[] numbers = this.numbers;
            // SMS needs at least one number and a device that reports the telephony feature. Only
            // numbers[0] becomes the smsto address, so any further numbers appear in the copy text
            // but get no action.
            if (numbers != null && numbers.length > 0 && CameraApp.sInstance.getBaseContext().getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                intent.setData(Uri.fromParts("smsto", this.numbers[0], (String) null));
                String subject = this.subject;
                if (subject != null && !subject.isEmpty()) {
                    intent.putExtra("subject", this.subject);
                }
                String body = this.body;
                if (body != null && !body.isEmpty()) {
                    intent.putExtra("sms_body", this.body);
                }
                // When TidbitAction.isSupported rejects the intent, no send action is added and
                // only the clipboard action can remain.
                if (TidbitAction.isSupported(intent)) {
                    intentAction = new IntentAction(TidbitAction.Resource.SMS, intent);
                } else {
                    intentAction = null;
                }
            } else {
                intentAction = null;
            }
        } else {
            // The address goes both into the mailto path and into a "to" query parameter. Subject
            // and body are added as query parameters only when they are non-empty.
            Uri.Builder builder = Uri.fromParts("mailto", this.email, (String) null).buildUpon();
            builder.appendQueryParameter("to", this.email);
            String subject = this.subject;
            if (subject != null && !subject.isEmpty()) {
                builder.appendQueryParameter("subject", this.subject);
            }
            String body = this.body;
            if (body != null && !body.isEmpty()) {
                builder.appendQueryParameter("body", this.body);
            }
            intent.setData(builder.build());
            if (TidbitAction.isSupported(intent)) {
                intentAction = new IntentAction(TidbitAction.Resource.EMAIL, intent);
            } else {
                intentAction = null;
            }
        }
        if (intentAction != null) {
            actions.add(intentAction);
        }
        // No clipboard action is added when getCopyString returns null, so a message with no
        // copyable field can end up with an empty action list.
        String copyString = getCopyString();
        CharSequence string = CameraApp.sInstance.getResources().getString(R.string.app_name);
        if (copyString != null) {
            clipboardAction = new ClipboardAction(ClipData.newPlainText(string, copyString));
        }
        if (clipboardAction != null) {
            actions.add(clipboardAction);
        }
        return actions;
    }

    @Override
    public final String getDetailsString() {
        String copyString = getCopyString();
        if (copyString == null) {
            return "";
        }
        return copyString;
    }

    /**
     * Builds labelled lines in a fixed order (email, numbers, subject, body), then joins them with
     * newlines. The result is null when no line was added.
     */
    public final String getCopyString() {
        String copyString;
        ArrayList lines = new ArrayList();
        CameraApp application = CameraApp.sInstance;
        // A NullPointerException from any step ends the adding early. Lines added before that
        // point are still joined and returned.
        try {
            TidbitAction.addToCopyString(application.getString(R.string.aware_copy_email), this.email, lines);
            TidbitAction.addToCopyString(lines, application.getString(R.string.aware_copy_number), this.numbers, application.getString(R.string.aware_copy_delim_list));
            TidbitAction.addToCopyString(application.getString(R.string.aware_copy_msg_subject), this.subject, lines);
            TidbitAction.addToCopyString(application.getString(R.string.aware_copy_msg_body), this.body, lines);
        } catch (NullPointerException ignored) {
        }
        if (lines.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                sb.append((String) lines.get(i));
                // A newline goes between lines unless the text so far already ends in one, and
                // none goes after the last line. Example: "a", "b\n", "c" join to "a\nb\nc".
                if (i < lines.size() - 1 && sb.charAt(sb.length() - 1) != '\n') {
                    sb.append('\n');
                }
            }
            copyString = sb.toString();
        } else {
            copyString = null;
        }
        return copyString;
    }

    @Override
    public final String getTitleString() {
        return CameraApp.sInstance.getString(R.string.aware_info_message);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Message{email='");
        sb.append(this.email);
        sb.append("', numbers=");
        sb.append(Arrays.toString(this.numbers));
        sb.append(", vias=");
        sb.append(Arrays.toString(this.vias));
        sb.append(", subject='");
        sb.append(this.subject);
        sb.append("', body='");
        sb.append(this.body);
        sb.append("'}");
        return sb.toString();
    }
}
