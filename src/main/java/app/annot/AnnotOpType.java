package app.annot;

import app.pdf.PdfExporter;

/** Types of annotation operations.
 *
 * Operation types:
 * - NO_OP: 0 - No operation
 * - CREATE_OP: 1 - Creating a new annotation
 * - DELETE_OP: 2 - Deleting an existing annotation
 * - COLOR_OP: 3 - Changing annotation color
 * - COLOR_VISIBILITY_OP: 4 - Changing color visibility
 * - TRANSFORM_OP: 5 - Transforming an annotation   */
public
enum
AnnotOpType {
    NO_OP,
    CREATE_OP,
    DELETE_OP,
    COLOR_OP,
    COLOR_VISIBILITY_OP,
    /**
     * Ordinals follow declaration order and match the numbers above; inserting a value shifts
     * them.
     */
    TRANSFORM_OP;
    public static
    final
    PdfExporter formatter = PdfExporter.INSTANCE;
}
