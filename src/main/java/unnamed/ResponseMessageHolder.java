/*
 * Defines the singular message extension at field 152666888 that attaches a RequestMessage to
 * Syntax.
 */
package unnamed;

public final class ResponseMessageHolder {
    public static final GeneratedExtension messageInfo = GeneratedMessageLite.newSingularGeneratedExtension(Syntax.DEFAULT_INSTANCE, RequestMessage.DEFAULT_INSTANCE, RequestMessage.DEFAULT_INSTANCE, null, 152666888, WireFieldType.MESSAGE, RequestMessage.class);
}
