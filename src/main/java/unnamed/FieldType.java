/*
 * Lists field value kinds, each paired with a zero, false, empty or null default.
 */
package unnamed;

public enum FieldType {

    INT(0),
    LONG(0L),
    FLOAT(0.0f),
    DOUBLE(0.0D),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ByteString.EMPTY),
    ENUM(null),
    MESSAGE(null);

    FieldType(Object defaultValue) {
    }
}
