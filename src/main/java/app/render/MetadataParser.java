/*
 * Parses a metadata JSON string and flattens its pages array, and each page's images array, into
 * two lists in document order. A parse error is logged and leaves root null with both lists empty.
 * A malformed page ends extraction early, keeping only what was read before it.
 */
package app.render;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MetadataParser {
	public final ArrayList<JSONObject> pageObjects = new ArrayList<>();
	public final ArrayList<JSONObject> imageObjects = new ArrayList<>();
	public final JSONObject root;

	/**
	 * Both lists stay empty and root is null.
	 */
	public MetadataParser() {
		this.root = null;
	}

	public MetadataParser(final String jsonString) {
		JSONObject json = null;
		if (jsonString != null) {
			try {
				json = new JSONObject(jsonString);
			} catch (Throwable e) {
				Log.e("c.y", "Couldn't read metadata string", e);
			}
		}

		// Runs before root is assigned; with a null json it adds nothing.
		this.extractPageObjects(json);
		this.root = json;
	}

	public final void extractPageObjects(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// getJSONArray throws when pages is missing, which leaves both lists empty.
				// optJSONArray below lets a page without images be skipped quietly.
				JSONArray pageArray = jsonObject.getJSONArray("pages");
				int n = pageArray.length();

				for (int pageIndex = 0; pageIndex < n; ++pageIndex) {
					JSONObject page = pageArray.getJSONObject(pageIndex);
					this.pageObjects.add(page);
					JSONArray images = page.optJSONArray("images");
					if (images != null) {
						int imageCount = images.length();

						for (int imageIndex = 0; imageIndex < imageCount; ++imageIndex) {
							JSONObject image = images.getJSONObject(imageIndex);
							this.imageObjects.add(image);
						}
					}
				}
			} catch (Exception e) {
				Log.e("c.y", "extractPageJSONObjects", e);
			}
		}
	}
}
