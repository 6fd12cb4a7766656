/*
 * Defines the singular message extension at field 152666889 that attaches a CountMessage to
 * SimpleMessage.
 */
package unnamed;

public final class MessageInfoHolder {
    public static final GeneratedExtension messageInfo = GeneratedMessageLite.newSingularGeneratedExtension(SimpleMessage.DEFAULT_INSTANCE, CountMessage.DEFAULT_INSTANCE, CountMessage.DEFAULT_INSTANCE, null, 152666889, WireFieldType.MESSAGE, CountMessage.class);
}
