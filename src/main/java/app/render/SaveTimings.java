/*
 * Serializable value object holding six long timing values for the stages of a save, plus a total.
 * Equality compares all six, hashCode folds them in field order, and toString prints each one. The
 * total is stored as given and is not computed from the other fields.
 */
package app.render;

import java.io.Serializable;

public final class SaveTimings implements Serializable {
	public final long docClassification;
	public final long imagePreparation;
	public final long ocr;
	public final long pdfWriting;
	public final long originalImageSave;
	public final long total;

	/**
	 * Arguments map one-to-one onto the fields in declaration order. Nothing is validated, so
	 * negative or inconsistent values are kept as passed.
	 */
	public SaveTimings(
		long docClissification,
		long imagePreparation,
		long ocr,
		long pdfWriting,
		long originalImageSave,
		long total
	) {
		this.docClassification = docClissification;
		this.imagePreparation = imagePreparation;
		this.ocr = ocr;
		this.pdfWriting = pdfWriting;
		this.originalImageSave = originalImageSave;
		this.total = total;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SaveTimings)) {
			return false;
		}
		SaveTimings other = (SaveTimings) o;
		if (this.docClassification != other.docClassification) {
			return false;
		}
		if (this.imagePreparation != other.imagePreparation) {
			return false;
		}
		if (this.ocr != other.ocr) {
			return false;
		}
		if (this.pdfWriting != other.pdfWriting) {
			return false;
		}
		if (this.originalImageSave != other.originalImageSave) {
			return false;
		}
		if (this.total != other.total) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Uses the usual multiply-by-31 fold, so order matters: swapping the ocr and pdfWriting
		// values generally changes the hash. Long.hashCode XORs the high and low 32 bits of each
		// value.
		int result =
			Long.hashCode(this.docClassification);
		result = (result * 31)
			+ Long.hashCode(this.imagePreparation);
		result = (result * 31) + Long.hashCode(this.ocr);
		result = (result * 31)
			+ Long.hashCode(this.pdfWriting);
		result = (result * 31)
			+ Long.hashCode(this.originalImageSave);
		return result * 31 + Long.hashCode(this.total);
	}

	@Override
	public final String toString() {
		// The label reads SaveTiming and the first key reads docClissification, not the class and
		// field names, so any text matching on this output must use those spellings.
		return "SaveTiming(docClissification="
			+ this.docClassification
			+ ", imagePreparation="
			+ this.imagePreparation
			+ ", ocr="
			+ this.ocr
			+ ", pdfWriting="
			+ this.pdfWriting
			+ ", originalImageSave="
			+ this.originalImageSave
			+ ", total="
			+ this.total
			+ ")";
	}
}
