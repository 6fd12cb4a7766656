/*
 * Builds the metadata JSON by hand: a version tag, an optional resumable field, then a pages array
 * in which each DocumentSession appends its own entry using the given classifier. It returns null
 * for a null document or on any exception. On success it records the page count in
 * DrawUtils.counterZero.
 */
package app.render;

import android.util.Log;

import app.annot.DrawUtils;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class MetadataWriter {
	public final DocumentModel document;

	public MetadataWriter(final DocumentModel document) {
		this.document = document;
	}

	public final StringBuilder toJsonString(final Function1 documentClassifier, final boolean omitReadyFlag) {
		if (null == this.document) {
			return null;
		} else {
			try {
				StringBuilder builder = new StringBuilder();
				builder.append('{');
				builder.append("\"json_file_version\"");
				builder.append(':');
				builder.append("\"v3\"");
				// When omitReadyFlag is true, the document_resumable field is written as yes or no
				// from getReady. When it is false, the field is left out.
				if (omitReadyFlag) {
					builder.append(',');
					builder.append("\"document_resumable\"");
					builder.append(':');
					builder.append(this.document.getReady() ? "\"yes\"" : "\"no\"");
				}

				builder.append(',');
				builder.append("\"pages\"");
				builder.append(":[");
				// Iterates over a new ArrayList copy, so the loop bound and elements are fixed at
				// this point.
				ArrayList pages = new ArrayList(this.document.getPages());
				int size = pages.size();

				for (int i = 0; i < size; ++i) {
					// A comma goes before every page except the first; three pages give p0,p1,p2.
					if (i > 0) {
						builder.append(',');
					}

					DocumentSession page = (DocumentSession) pages.get(i);
					page.appendJson(builder, documentClassifier);
				}

				builder.append("]}");
				// Set only after the whole string is built, so an exception leaves the counter
				// unchanged.
				DrawUtils.counterZero.currentValue = size;
				return builder;
			} catch (Exception e) {
				Log.e("DocumentMetadata", "Exception creating strings for metadata", e);
				return null;
			}
		}
	}
}
