/*
 * Extendable message with one enum-backed int field and a presence bit; MessageInfoHolder extends
 * this type with a CountMessage at field 152666889. Like the other messages, it registers a
 * default instance and builds a shared parser lazily. It also memoizes an initialization flag
 * through dynamicMethod. Values are set from EnumLookup entries by taking their number.
 */
package unnamed;

public final class SimpleMessage extends GeneratedMessageLite.ExtendableMessage {
    public static final SimpleMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public int bitField0;
    public int value;
    /**
     * Starts at 2 in the constructor. Case 1 of dynamicMethod overwrites it with 0 for a null
     * argument or 1 otherwise, and case 0 returns whatever it currently holds.
     */
    private byte memoizedIsInitialized;

    static {
        SimpleMessage simpleMessage = new SimpleMessage();
        DEFAULT_INSTANCE = simpleMessage;
        GeneratedMessageLite.registerDefaultInstance(SimpleMessage.class, simpleMessage);
    }

    private SimpleMessage() {
        memoizedIsInitialized = 2;
    }

    public static SimpleMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setValue(SimpleMessage simpleMessage, EnumLookup enumLookup) {
        simpleMessage.setValueFrom(enumLookup);
    }

    public static GeneratedMessageLite.ExtendableBuilder newBuilder() {
        // The cast matches case 4 of dynamicMethod, which constructs an ExtendableBuilder rather
        // than a plain Builder.
        return (GeneratedMessageLite.ExtendableBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // unnamed.GeneratedMessageLite
    public final Object dynamicMethod(int mode, Object arg0) {
        switch (mode - 1) {
            case 0:
                return Byte.valueOf(memoizedIsInitialized);
            case 1:
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            case 2:
                // The third entry supplies EnumLookup's verifier alongside the message info for
                // the enum-backed field.
                Object[] objects = {"", "", EnumLookup.internalGetVerifier()};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SimpleMessage();
            case 4:
                return new GeneratedMessageLite.ExtendableBuilder((byte) 0);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SimpleMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private final void setValueFrom(EnumLookup enumLookup) {
        // getClass() throws NullPointerException for a null argument before any state changes, so
        // a failed call leaves bitField0 and value untouched.
        enumLookup.getClass();
        this.bitField0 |= 1;
        this.value = enumLookup.number;
    }
}
