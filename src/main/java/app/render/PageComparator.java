/*
 * One Comparator class whose ordering is fixed at construction by an integer id, so one type
 * serves three sort orders. compare casts both arguments to the type its branch expects, so
 * passing the wrong element type throws ClassCastException.
 */
package app.render;

import app.pager.PageRequest;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Comparator chosen by id: 0 orders sessions by descending maxTimestamp, 1 orders page image
 * files by their page number, any other id orders requests by priority.
 */
public final class PageComparator implements Comparator {
	/**
	 * Selects the branch in compare and never changes after construction.
	 */
	public final int $r8$classId;

	public PageComparator(int classId) {
		this.$r8$classId = classId;
	}

	@Override
	public final int compare(Object first, Object second) {
		switch (this.$r8$classId) {
			case 0:
				// The arguments are swapped so larger timestamps sort first. For example, with
				// first=5 and second=9, compareValues(9,5) is positive, so the session with 9 goes
				// ahead.
				return ComparisonsKt.compareValues(
					((DocumentSession) second).maxTimestamp(),
					((DocumentSession) first).maxTimestamp()
				);
			case 1:
				{
					File firstFile = (File) first;
					// The pattern is compiled on every call. find searches anywhere in the name,
					// so scan_page_12.jpg.bak still yields 12.
					Pattern firstPattern = Pattern.compile("page_(\\d+).jpg");
					Intrinsics.checkNotNullExpressionValue(firstPattern, "compile(...)");
					String firstName = firstFile.getName();
					Intrinsics.checkNotNullExpressionValue(firstName, "it.name");
					Matcher firstMatcher = firstPattern.matcher(firstName);
					Intrinsics.checkNotNullExpressionValue(firstMatcher, "matcher(...)");
					int secondPage = 0;
					Matcher secondResult = null;
					Matcher firstResult;
					// find(0) resets the matcher and searches from the start of the name.
					if (firstMatcher.find(0)) {
						firstResult = firstMatcher;
					} else {
						firstResult = null;
					}
					String firstGroup;
					int firstPage;
					if (firstResult != null
							&& (firstGroup = firstResult.group(1)) != null) {
						// Integer.parseInt throws NumberFormatException for a digit run beyond int
						// range.
						firstPage = Integer.parseInt(firstGroup);
					} else {
						// A file with no page number sorts as page 0, ahead of page_1.jpg.
						firstPage = 0;
					}

					File secondFile = (File) second;
					Pattern secondPattern = Pattern.compile("page_(\\d+).jpg");
					Intrinsics.checkNotNullExpressionValue(secondPattern, "compile(...)");
					String secondName = secondFile.getName();
					Intrinsics.checkNotNullExpressionValue(secondName, "it.name");
					Matcher secondMatcher = secondPattern.matcher(secondName);
					Intrinsics.checkNotNullExpressionValue(secondMatcher, "matcher(...)");
					if (secondMatcher.find(0)) {
						secondResult = secondMatcher;
					}
					if (secondResult != null) {
						String secondGroup = secondResult.group(1);
						if (secondGroup != null) {
							secondPage = Integer.parseInt(secondGroup);
						}
					}
					// The comparison is numeric, so page_10.jpg sorts after page_9.jpg, unlike a
					// plain name sort.
					return ComparisonsKt.compareValues(firstPage, secondPage);
				}
			default:
				// Ascending order, so lower priority values come first.
				return ComparisonsKt.compareValues(
					((PageRequest) first).priority,
					((PageRequest) second).priority
				);
		}
	}
}
