/*
 * Fills a lookup table of 17 AtlasData sprites for one of several fixed atlas layouts, chosen by
 * the variant argument. Each branch first stores the atlas pixel size as a Point in
 * mServiceHandler, then puts one entry per id into the SparseArray held in mCameraStateManager,
 * passing that same Point so every entry converts its frame to atlas-relative coordinates on
 * creation. Ids 1 to 17 map to the same sprite names in every layout; only pixel frames, trim data
 * and the trimmed flag differ. None of the names end in ".9", so no entry takes the nine-patch
 * path.
 */
package com.motorola.camera.ui.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.motorola.camera.device.CameraService;

// mServiceHandler holds the atlas size, mCameraStateManager the sprites keyed by id.
public final class Atlashdpi extends CameraService {
    /**
     * Variants 1 and 2 select their own layouts, and every other value, including 4, falls to the
     * default 330x253 layout; the two-argument overload reads the same numbers differently. Across
     * these three layouts btn_bg_standard is 40, 80 and 60 pixels wide.
     */
    public Atlashdpi(int variant) {
        // Java requires the superclass call first. The casts below expect mCameraStateManager to
        // hold a SparseArray once this call returns, since neither constructor creates one; any
        // other type fails with ClassCastException.
        super(19);
        // The branch also decides the trimmed flags: hold_steady_ring is untrimmed in case 1 and
        // the default but trimmed in case 2.
        switch (variant) {
            // Smallest layout, a 324x125 atlas. Here hold_steady_ring, ic_suggestion_lens and
            // ic_suggestion_macro are untrimmed, so their spriteSourceSize starts at (0, 0) and
            // matches the frame size.
            case 1:
                // Set before any put, because each AtlasData reads this Point's x and y only once,
                // inside its own constructor, so a size set after the puts would never reach them.
                // Example: ic_delete at Rect(306, 2, 322, 22) is 16x20, matching spriteSourceSize
                // (4, 2, 20, 22) in a 24x24 source, and gets a relative frame of about (0.944,
                // 0.016, 0.994, 0.176).
                this.mServiceHandler = new Point(324, 125);
                ((SparseArray) this.mCameraStateManager).put(1, new AtlasData("btn_bg_standard", new Rect(187, 55, 227, 95), false, new Rect(0, 0, 40, 40), new Point(40, 40), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(2, new AtlasData("btn_bg_tap", new Rect(258, 65, 298, 105), false, new Rect(0, 0, 40, 40), new Point(40, 40), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(3, new AtlasData("btn_focus_ring_select", new Rect(122, 67, 178, 123), false, new Rect(0, 0, 56, 56), new Point(56, 56), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(4, new AtlasData("focus_10", new Rect(2, 2, 117, 117), false, new Rect(0, 0, 115, 115), new Point(115, 115), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(5, new AtlasData("hold_steady_ring", new Rect(122, 2, 182, 62), false, new Rect(0, 0, 60, 60), new Point(60, 60), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(6, new AtlasData("ic_camera_select", new Rect(183, 100, 207, 123), true, new Rect(0, 1, 24, 24), new Point(24, 24), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(7, new AtlasData("ic_delete", new Rect(306, 2, 322, 22), true, new Rect(4, 2, 20, 22), new Point(24, 24), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(8, new AtlasData("ic_done", new Rect(232, 81, 252, 97), true, new Rect(2, 4, 22, 20), new Point(24, 24), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(9, new AtlasData("ic_focus_lock", new Rect(232, 55, 253, 76), false, new Rect(0, 0, 21, 21), new Point(21, 21), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(10, new AtlasData("ic_play", new Rect(306, 48, 319, 64), true, new Rect(7, 4, 20, 20), new Point(24, 24), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(11, new AtlasData("ic_rotate_device", new Rect(264, 2, 301, 60), true, new Rect(38, 27, 75, 85), new Point(112, 112), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(12, new AtlasData("ic_rotate_device_arrows", new Rect(187, 2, 259, 50), true, new Rect(20, 32, 92, 80), new Point(112, 112), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(13, new AtlasData("ic_suggestion_lens", new Rect(232, 102, 250, 120), false, new Rect(0, 0, 18, 18), new Point(18, 18), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(14, new AtlasData("ic_suggestion_lowlight", new Rect(212, 100, 227, 118), true, new Rect(1, 0, 16, 18), new Point(18, 18), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(15, new AtlasData("ic_suggestion_macro", new Rect(303, 69, 321, 87), false, new Rect(0, 0, 18, 18), new Point(18, 18), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(16, new AtlasData("ic_suggestion_photo", new Rect(303, 92, 321, 108), true, new Rect(0, 0, 18, 16), new Point(18, 18), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(17, new AtlasData("ic_suggestion_portrait", new Rect(306, 27, 322, 43), true, new Rect(1, 1, 17, 17), new Point(18, 18), (Point) this.mServiceHandler));
                // Returns so control does not fall through into case 2 and the default branch,
                // which would reset the size and replace ids 1 to 17 with their larger entries,
                // since SparseArray.put overwrites an existing key.
                return;
            // A tall 234x609 atlas whose buttons are 80 pixels, twice those of case 1;
            // hold_steady_ring is trimmed here, its frame Rect(2, 335, 122, 454) being 120x119
            // inside a 120x120 source, offset one row down.
            case 2:
                // Relative frames here divide by 234 and 609, so hold_steady_ring's left edge maps
                // to 2 / 234 ≈ 0.0085 and its top to 335 / 609 ≈ 0.550.
                this.mServiceHandler = new Point(234, 609);
                ((SparseArray) this.mCameraStateManager).put(1, new AtlasData("btn_bg_standard", new Rect(147, 236, 227, 316), false, new Rect(0, 0, 80, 80), new Point(80, 80), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(2, new AtlasData("btn_bg_tap", new Rect(147, 321, 227, 401), false, new Rect(0, 0, 80, 80), new Point(80, 80), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(3, new AtlasData("btn_focus_ring_select", new Rect(78, 459, 191, 572), false, new Rect(0, 0, 113, 113), new Point(113, 113), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(4, new AtlasData("focus_10", new Rect(2, 2, 231, 231), false, new Rect(0, 0, 229, 229), new Point(229, 229), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(5, new AtlasData("hold_steady_ring", new Rect(2, 335, 122, 454), true, new Rect(0, 1, 120, 120), new Point(120, 120), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(6, new AtlasData("ic_camera_select", new Rect(175, 406, 221, 448), true, new Rect(1, 4, 47, 46), new Point(48, 48), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(7, new AtlasData("ic_delete", new Rect(196, 531, 226, 569), true, new Rect(9, 5, 39, 43), new Point(48, 48), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(8, new AtlasData("ic_done", new Rect(2, 578, 40, 607), true, new Rect(5, 10, 43, 39), new Point(48, 48), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(9, new AtlasData("ic_focus_lock", new Rect(127, 406, 170, 449), false, new Rect(0, 0, 43, 43), new Point(43, 43), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(10, new AtlasData("ic_play", new Rect(117, 577, 141, 607), true, new Rect(15, 9, 39, 39), new Point(48, 48), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(11, new AtlasData("ic_rotate_device", new Rect(2, 459, 73, 573), true, new Rect(77, 55, 148, 169), new Point(224, 224), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(12, new AtlasData("ic_rotate_device_arrows", new Rect(2, 236, 142, 330), true, new Rect(42, 65, 182, 159), new Point(224, 224), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(13, new AtlasData("ic_suggestion_lens", new Rect(196, 494, 228, 526), true, new Rect(2, 2, 34, 34), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(14, new AtlasData("ic_suggestion_lowlight", new Rect(196, 574, 223, 606), true, new Rect(3, 2, 30, 34), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(15, new AtlasData("ic_suggestion_macro", new Rect(196, 453, 232, 489), false, new Rect(0, 0, 36, 36), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(16, new AtlasData("ic_suggestion_photo", new Rect(45, 578, 77, 607), true, new Rect(2, 2, 34, 31), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(17, new AtlasData("ic_suggestion_portrait", new Rect(82, 577, 112, 607), true, new Rect(3, 3, 33, 33), new Point(36, 36), (Point) this.mServiceHandler));
                // Stops before the default branch would reset the size to 330x253 and overwrite
                // this layout's 17 entries.
                return;
            // Any variant other than 1 or 2 lands here, so out-of-range values still produce a
            // full table of 17 entries.
            default:
                // A 330x253 atlas with 60-pixel buttons. Trimmed ic_done sits at Rect(178, 186,
                // 207, 209), 29x23, matching spriteSourceSize (4, 7, 33, 30) inside a 36x36
                // source, so the glyph is offset 4 across and 7 down.
                this.mServiceHandler = new Point(330, 253);
                ((SparseArray) this.mCameraStateManager).put(1, new AtlasData("btn_bg_standard", new Rect(268, 97, 328, 157), false, new Rect(0, 0, 60, 60), new Point(60, 60), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(2, new AtlasData("btn_bg_tap", new Rect(268, 162, 328, 222), false, new Rect(0, 0, 60, 60), new Point(60, 60), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(3, new AtlasData("btn_focus_ring_select", new Rect(179, 97, 263, 181), false, new Rect(0, 0, 84, 84), new Point(84, 84), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(4, new AtlasData("focus_10", new Rect(2, 2, 174, 174), false, new Rect(0, 0, 172, 172), new Point(172, 172), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(5, new AtlasData("hold_steady_ring", new Rect(179, 2, 269, 92), false, new Rect(0, 0, 90, 90), new Point(90, 90), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(6, new AtlasData("ic_camera_select", new Rect(113, 179, 147, 211), true, new Rect(1, 3, 35, 35), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(7, new AtlasData("ic_delete", new Rect(150, 216, 174, 246), true, new Rect(6, 3, 30, 33), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(8, new AtlasData("ic_done", new Rect(178, 186, 207, 209), true, new Rect(4, 7, 33, 30), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(9, new AtlasData("ic_focus_lock", new Rect(113, 216, 145, 248), false, new Rect(0, 0, 32, 32), new Point(32, 32), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(10, new AtlasData("ic_play", new Rect(244, 186, 263, 210), true, new Rect(11, 6, 30, 30), new Point(36, 36), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(11, new AtlasData("ic_rotate_device", new Rect(274, 2, 328, 88), true, new Rect(57, 41, 111, 127), new Point(168, 168), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(12, new AtlasData("ic_rotate_device_arrows", new Rect(2, 179, 108, 251), true, new Rect(31, 48, 137, 120), new Point(168, 168), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(13, new AtlasData("ic_suggestion_lens", new Rect(179, 214, 204, 239), true, new Rect(1, 1, 26, 26), new Point(27, 27), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(14, new AtlasData("ic_suggestion_lowlight", new Rect(152, 179, 173, 204), true, new Rect(2, 1, 23, 26), new Point(27, 27), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(15, new AtlasData("ic_suggestion_macro", new Rect(212, 186, 239, 213), false, new Rect(0, 0, 27, 27), new Point(27, 27), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(16, new AtlasData("ic_suggestion_photo", new Rect(209, 218, 234, 241), true, new Rect(1, 1, 26, 24), new Point(27, 27), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(17, new AtlasData("ic_suggestion_portrait", new Rect(239, 218, 262, 241), true, new Rect(2, 2, 25, 25), new Point(27, 27), (Point) this.mServiceHandler));
                // Last branch of the switch; whichever branch ran, ids 1 to 17 are filled and id 0
                // is never put, so SparseArray.get(0) returns null.
                return;
        }
    }

    // The second parameter is unused and only distinguishes this overload.
    public Atlashdpi(int variant, int ignored) {
        // Java requires the superclass call first; the puts below then rely on the same
        // SparseArray in mCameraStateManager as the one-argument constructor does.
        super(19);
        // Here only 4 has its own layout; every other value, including 1 and 2, gets the 634x493
        // default, so the same variant number yields different atlases depending on which
        // constructor is called.
        switch (variant) {
            // Largest layout, a 1126x506 atlas with 160-pixel buttons, four times those of case 1
            // in the other constructor; all five ic_suggestion entries are trimmed here.
            case 4:
                // Example: ic_rotate_device at Rect(937, 2, 1076, 226) is 139x224, matching
                // spriteSourceSize (155, 112, 294, 336) inside a 448x448 source; its relative
                // frame is about (0.832, 0.004, 0.956, 0.447).
                this.mServiceHandler = new Point(1126, 506);
                ((SparseArray) this.mCameraStateManager).put(1, new AtlasData("btn_bg_standard", new Rect(748, 232, 908, 392), false, new Rect(0, 0, 160, 160), new Point(160, 160), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(2, new AtlasData("btn_bg_tap", new Rect(913, 232, 1073, 392), false, new Rect(0, 0, 160, 160), new Point(160, 160), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(3, new AtlasData("btn_focus_ring_select", new Rect(707, 2, 932, 227), false, new Rect(0, 0, 225, 225), new Point(225, 225), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(4, new AtlasData("focus_10", new Rect(2, 2, 460, 460), false, new Rect(0, 0, 458, 458), new Point(458, 458), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(5, new AtlasData("hold_steady_ring", new Rect(465, 2, 702, 236), true, new Rect(2, 4, 239, 238), new Point(240, 240), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(6, new AtlasData("ic_camera_select", new Rect(903, 397, 991, 478), true, new Rect(4, 10, 92, 91), new Point(96, 96), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(7, new AtlasData("ic_delete", new Rect(538, 430, 596, 504), true, new Rect(19, 11, 77, 85), new Point(96, 96), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(8, new AtlasData("ic_done", new Rect(601, 430, 674, 486), true, new Rect(12, 21, 85, 77), new Point(96, 96), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(9, new AtlasData("ic_focus_lock", new Rect(813, 397, 898, 482), false, new Rect(0, 0, 85, 85), new Point(85, 85), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(10, new AtlasData("ic_play", new Rect(1078, 231, 1124, 289), true, new Rect(31, 19, 77, 77), new Point(96, 96), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(11, new AtlasData("ic_rotate_device", new Rect(937, 2, 1076, 226), true, new Rect(155, 112, 294, 336), new Point(448, 448), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(12, new AtlasData("ic_rotate_device_arrows", new Rect(465, 241, 743, 425), true, new Rect(85, 132, 363, 316), new Point(448, 448), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(13, new AtlasData("ic_suggestion_lens", new Rect(679, 430, 741, 492), true, new Rect(5, 5, 67, 67), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(14, new AtlasData("ic_suggestion_lowlight", new Rect(996, 397, 1048, 459), true, new Rect(7, 5, 59, 67), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(15, new AtlasData("ic_suggestion_macro", new Rect(465, 430, 533, 498), true, new Rect(2, 2, 70, 70), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(16, new AtlasData("ic_suggestion_photo", new Rect(746, 430, 808, 486), true, new Rect(5, 5, 67, 61), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(17, new AtlasData("ic_suggestion_portrait", new Rect(1053, 397, 1109, 453), true, new Rect(8, 8, 64, 64), new Point(72, 72), (Point) this.mServiceHandler));
                // Prevents fall-through into the default branch, which would swap in the 634x493
                // size and overwrite all 17 ids.
                return;
            // Reached for every variant except 4, including 0 and negative values;
            // ic_suggestion_macro is trimmed here to Rect(1, 1, 53, 53) of a 54x54 source, while
            // all three one-argument layouts keep it untrimmed.
            default:
                // A 634x493 atlas with 120-pixel buttons. ic_play at Rect(535, 59, 570, 103) is
                // 35x44, matching spriteSourceSize (23, 14, 58, 58) in a 72x72 source; its
                // relative left and top are about 0.844 and 0.120.
                this.mServiceHandler = new Point(634, 493);
                ((SparseArray) this.mCameraStateManager).put(1, new AtlasData("btn_bg_standard", new Rect(217, 351, 337, 471), false, new Rect(0, 0, 120, 120), new Point(120, 120), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(2, new AtlasData("btn_bg_tap", new Rect(342, 358, 462, 478), false, new Rect(0, 0, 120, 120), new Point(120, 120), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(3, new AtlasData("btn_focus_ring_select", new Rect(351, 184, 520, 353), false, new Rect(0, 0, 169, 169), new Point(169, 169), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(4, new AtlasData("focus_10", new Rect(2, 2, 346, 346), false, new Rect(0, 0, 344, 344), new Point(344, 344), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(5, new AtlasData("hold_steady_ring", new Rect(351, 2, 530, 179), true, new Rect(1, 2, 180, 179), new Point(180, 180), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(6, new AtlasData("ic_camera_select", new Rect(512, 428, 579, 489), true, new Rect(3, 7, 70, 68), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(7, new AtlasData("ic_delete", new Rect(467, 358, 511, 414), true, new Rect(14, 8, 58, 64), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(8, new AtlasData("ic_done", new Rect(535, 108, 591, 151), true, new Rect(8, 15, 64, 58), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(9, new AtlasData("ic_focus_lock", new Rect(516, 359, 580, 423), false, new Rect(0, 0, 64, 64), new Point(64, 64), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(10, new AtlasData("ic_play", new Rect(535, 59, 570, 103), true, new Rect(23, 14, 58, 58), new Point(72, 72), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(11, new AtlasData("ic_rotate_device", new Rect(525, 184, 630, 354), true, new Rect(116, 83, 221, 253), new Point(336, 336), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(12, new AtlasData("ic_rotate_device_arrows", new Rect(2, 351, 212, 491), true, new Rect(63, 98, 273, 238), new Point(336, 336), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(13, new AtlasData("ic_suggestion_lens", new Rect(584, 428, 632, 476), true, new Rect(3, 3, 51, 51), new Point(54, 54), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(14, new AtlasData("ic_suggestion_lowlight", new Rect(467, 419, 507, 467), true, new Rect(5, 3, 45, 51), new Point(54, 54), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(15, new AtlasData("ic_suggestion_macro", new Rect(535, 2, 587, 54), true, new Rect(1, 1, 53, 53), new Point(54, 54), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(16, new AtlasData("ic_suggestion_photo", new Rect(575, 59, 623, 102), true, new Rect(3, 3, 51, 46), new Point(54, 54), (Point) this.mServiceHandler));
                ((SparseArray) this.mCameraStateManager).put(17, new AtlasData("ic_suggestion_portrait", new Rect(585, 359, 629, 403), true, new Rect(5, 5, 49, 49), new Point(54, 54), (Point) this.mServiceHandler));
                // Ends the last branch. Here btn_bg_standard, btn_bg_tap, btn_focus_ring_select,
                // focus_10 and ic_focus_lock are untrimmed, keeping spriteSourceSize at (0, 0)
                // with sourceSize equal to the frame size.
                return;
        }
    }
}
