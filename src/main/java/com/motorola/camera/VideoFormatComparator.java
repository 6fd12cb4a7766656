package com.motorola.camera;

import android.util.Range;
import android.util.Size;

import androidx.compose.runtime.Invalidation;
import androidx.compose.ui.node.LayoutNode;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$AudioTrackInfo;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$TextTrackInfo;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector$VideoTrackInfo;
import androidx.media3.exoplayer.upstream.SlidingPercentile$Sample;
import androidx.media3.extractor.text.cea.Cea708Decoder$Cea708CueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueParser$Element;
import androidx.media3.ui.SpannedToHtmlConverter$SpanInfo;

import com.google.common.collect.ComparisonChain$1;
import com.google.common.collect.Ordering;
import com.motorola.camera.service.WatermarkEditorService;
import com.motorola.camera.settings.SettingsManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;

// Several comparators merged into one class; $r8$classId selects which comparison is performed.
public final class VideoFormatComparator implements Comparator {
    public final int $r8$classId;

    public VideoFormatComparator(int classId) {
        this.$r8$classId = classId;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                // Ascending order by area, then width, then upper fps, then lower fps. HEVC is
                // ignored, so two formats can compare 0 while equals() is false.
                int area = ((VideoFormat) obj).getArea();
                int area2 = ((VideoFormat) obj2).getArea();
                Size size = ((VideoFormat) obj).mVideoSize;
                int width = size.getWidth();
                Size size2 = ((VideoFormat) obj2).mVideoSize;
                int width2 = size2.getWidth();
                if (area > area2) {
                    return 1;
                }
                if (area < area2) {
                    return -1;
                }
                // Breaks area ties by width. For example, 1920x1080 and 1080x1920 both have area
                // 2,073,600, and the wider one sorts later.
                if (width > width2) {
                    return 1;
                }
                if (width < width2) {
                    return -1;
                }
                Range range = ((VideoFormat) obj).mVideoCaptureRate;
                int intValue = ((Integer) range.getUpper()).intValue();
                Range range2 = ((VideoFormat) obj2).mVideoCaptureRate;
                if (intValue > ((Integer) range2.getUpper()).intValue()) {
                    return 1;
                }
                if (((Integer) range.getUpper()).intValue() < ((Integer) range2.getUpper()).intValue()) {
                    return -1;
                }
                return ((Integer) range.getLower()).compareTo((Integer) range2.getLower());
            case 1:
                // Compares the two locations with the shown helper.
                return ByteStreamsKt.compare$1(((Invalidation) obj).location, ((Invalidation) obj2).location);
            case 2:
                LayoutNode layoutNode = (LayoutNode) obj;
                LayoutNode layoutNode2 = (LayoutNode) obj2;
                float zIndex = layoutNode.layoutDelegate.measurePassDelegate.zIndex;
                float zIndex2 = layoutNode2.layoutDelegate.measurePassDelegate.zIndex;
                // Lower zIndex sorts first. Equal zIndex falls back to placement order.
                return zIndex == zIndex2 ? ByteStreamsKt.compare$1(layoutNode.getPlaceOrder$ui_release(), layoutNode2.getPlaceOrder$ui_release()) : Float.compare(zIndex, zIndex2);
            case 3:
                Pair pair = (Pair) obj;
                Pair pair2 = (Pair) obj2;
                // Ascending by span (second - first). For example, (2,5) with span 3 sorts before
                // (0,10) with span 10.
                return (((Number) pair.second).intValue() - ((Number) pair.first).intValue()) - (((Number) pair2.second).intValue() - ((Number) pair2.first).intValue());
            case 4:
                byte[] bytes = (byte[]) obj;
                byte[] bytes2 = (byte[]) obj2;
                // Shorter arrays sort first. Only equal-length arrays are compared byte by byte.
                if (bytes.length != bytes2.length) {
                    return bytes.length - bytes2.length;
                }
                int index = 0;
                while (index < bytes.length) {
                    byte b = bytes[index];
                    byte b2 = bytes2[index];
                    if (b != b2) {
                        // Bytes are signed, so 0x80 (-128) sorts before 0x7F (127).
                        return b - b2;
                    }
                    index++;
                }
                return 0;
            case 5:
                // Operands are swapped, so higher bitrate sorts first.
                return ((Format) obj2).bitrate - ((Format) obj).bitrate;
            case 6:
                List audioTracks = (List) obj;
                List otherAudioTracks = (List) obj2;
                // Collections.max throws on an empty list, so each list needs at least one track.
                return ((DefaultTrackSelector$AudioTrackInfo) Collections.max(audioTracks)).compareTo((DefaultTrackSelector$AudioTrackInfo) Collections.max(otherAudioTracks));
            case 7:
                List videoTracks = (List) obj;
                List otherVideoTracks = (List) obj2;
                DefaultTrackSelector$VideoTrackInfo videoTrackInfo = (DefaultTrackSelector$VideoTrackInfo) Collections.max(videoTracks, new VideoFormatComparator(11));
                DefaultTrackSelector$VideoTrackInfo videoTrackInfo2 = (DefaultTrackSelector$VideoTrackInfo) Collections.max(otherVideoTracks, new VideoFormatComparator(12));
                // Compares the best track of each list under ids 11/13, then list sizes, then the
                // best tracks under ids 14/16.
                return ComparisonChain$1.classify(new VideoFormatComparator(13).compare(videoTrackInfo, videoTrackInfo2)).compare(videoTracks.size(), otherVideoTracks.size()).compare((DefaultTrackSelector$VideoTrackInfo) Collections.max(videoTracks, new VideoFormatComparator(14)), (DefaultTrackSelector$VideoTrackInfo) Collections.max(otherVideoTracks, new VideoFormatComparator(15)), new VideoFormatComparator(16)).result();
            case 8:
                // Looks only at the first element, so an empty list throws.
                return ((DefaultTrackSelector$TextTrackInfo) ((List) obj).get(0)).compareTo((DefaultTrackSelector$TextTrackInfo) ((List) obj2).get(0));
            case 9:
                Integer value = (Integer) obj;
                Integer value2 = (Integer) obj2;
                Ordering ordering = DefaultTrackSelector.FORMAT_VALUE_ORDERING;
                // A value of -1 sorts below every other value, and two -1 values are equal.
                if (value.intValue() == -1) {
                    return value2.intValue() == -1 ? 0 : -1;
                }
                if (value2.intValue() == -1) {
                    return 1;
                }
                return value.intValue() - value2.intValue();
            case 10:
                Ordering ordering2 = DefaultTrackSelector.FORMAT_VALUE_ORDERING;
                // Treats every pair as equal, so a sort keeps the input order.
                return 0;
            case 11:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$zYuHKkFu1szcwTLsD7W8Cd7A9OE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 12:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$zYuHKkFu1szcwTLsD7W8Cd7A9OE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 13:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$zYuHKkFu1szcwTLsD7W8Cd7A9OE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 14:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$PHcY5cRhUX_iKudpaWJEa198duE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 15:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$PHcY5cRhUX_iKudpaWJEa198duE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 16:
                return DefaultTrackSelector$VideoTrackInfo.$r8$lambda$PHcY5cRhUX_iKudpaWJEa198duE((DefaultTrackSelector$VideoTrackInfo) obj, (DefaultTrackSelector$VideoTrackInfo) obj2);
            case 17:
                // Ascending by index, which is insertion order.
                return ((SlidingPercentile$Sample) obj).index - ((SlidingPercentile$Sample) obj2).index;
            case 18:
                return Float.compare(((SlidingPercentile$Sample) obj).value, ((SlidingPercentile$Sample) obj2).value);
            case 20:
                Cea708Decoder$Cea708CueInfo cueInfo = (Cea708Decoder$Cea708CueInfo) obj;
                // Arguments are swapped, so higher priority sorts first.
                return Integer.compare(((Cea708Decoder$Cea708CueInfo) obj2).priority, cueInfo.priority);
            case 21:
                WebvttCueParser$Element element = (WebvttCueParser$Element) obj;
                return Integer.compare(element.startTag.position, ((WebvttCueParser$Element) obj2).startTag.position);
            case 22:
                WebvttCueInfo webvttCueInfo = (WebvttCueInfo) obj;
                // Earlier start time sorts first. Long.compare avoids overflow from subtraction.
                return Long.compare(webvttCueInfo.startTimeUs, ((WebvttCueInfo) obj2).startTimeUs);
            case 23:
                SpannedToHtmlConverter$SpanInfo spanInfo = (SpannedToHtmlConverter$SpanInfo) obj;
                SpannedToHtmlConverter$SpanInfo spanInfo2 = (SpannedToHtmlConverter$SpanInfo) obj2;
                // A later end sorts first. Ties fall back to the opening tag, then the closing
                // tag.
                int compare = Integer.compare(spanInfo2.end, spanInfo.end);
                if (compare != 0) {
                    return compare;
                }
                int openingCompare = spanInfo.openingTag.compareTo(spanInfo2.openingTag);
                if (openingCompare == 0) {
                    return spanInfo.closingTag.compareTo(spanInfo2.closingTag);
                }
                return openingCompare;
            case 24:
                SpannedToHtmlConverter$SpanInfo spanInfo3 = (SpannedToHtmlConverter$SpanInfo) obj;
                SpannedToHtmlConverter$SpanInfo spanInfo4 = (SpannedToHtmlConverter$SpanInfo) obj2;
                // A later start sorts first, and the tag comparisons are reversed as well. This
                // mirrors the end-ordered case above.
                int compare2 = Integer.compare(spanInfo4.start, spanInfo3.start);
                if (compare2 != 0) {
                    return compare2;
                }
                int openingCompare2 = spanInfo4.openingTag.compareTo(spanInfo3.openingTag);
                if (openingCompare2 == 0) {
                    return spanInfo4.closingTag.compareTo(spanInfo3.closingTag);
                }
                return openingCompare2;
            case 25:
                return ((Double) obj).compareTo((Double) obj2);
            case 26:
                Size size3 = (Size) obj;
                Size size4 = (Size) obj2;
                float areaRatio = WatermarkEditorService.AREA_RATIO;
                // Areas are computed in long to avoid int overflow. Larger areas sort first.
                long area3 = (long) size3.getWidth() * size3.getHeight();
                long area4 = (long) size4.getWidth() * size4.getHeight();
                if (area3 < area4) {
                    return 1;
                }
                if (area3 <= area4) {
                    return 0;
                }
                return -1;
            case 27:
                Size size5 = (Size) obj;
                Size size6 = (Size) obj2;
                List zoomTypes = SettingsManager.LOGICAL_ZOOM_TYPES;
                // Descending by area using int arithmetic.
                return size6.getWidth() * size6.getHeight() - size5.getHeight() * size5.getWidth();
            case 28:
                Size size9 = (Size) obj;
                Size size10 = (Size) obj2;
                List zoomTypes2 = SettingsManager.LOGICAL_ZOOM_TYPES;
                return size10.getWidth() * size10.getHeight() - size9.getHeight() * size9.getWidth();
            default:
                Integer integer = (Integer) obj;
                Integer integer2 = (Integer) obj2;
                List zoomTypes3 = SettingsManager.LOGICAL_ZOOM_TYPES;
                // Descending integer order. Any id not listed above, including 19, lands here.
                return -Integer.compare(integer, integer2);
        }
    }
}
