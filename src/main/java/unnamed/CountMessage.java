/*
 * Holds one int field with a presence bit and connects it to the generated-message runtime through
 * a registered default instance and the mode switch in dynamicMethod. The static block creates and
 * registers the shared default before the class can be used. The static setValue gives outside
 * callers a way to reach the private setter. The parser is built lazily and shared across threads.
 */
package unnamed;

public final class CountMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final CountMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    /**
     * Bit 1 records that value was set explicitly, so a deliberately set 0 can be told apart from
     * an unset field.
     */
    public int bitField0;
    public int value;

    static {
        CountMessage defaultInstance = new CountMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(CountMessage.class, defaultInstance);
    }

    private CountMessage() {
    }

    public static CountMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setValue(CountMessage element, int i) {
        element.setValue(i);
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    private final void setValue(int i) {
        this.bitField0 |= 1;
        this.value = i;
    }

    @Override // unnamed.GeneratedMessageLite
    public final Object dynamicMethod(int mode, Object arg0) {
        // mode is 1-based, so subtracting 1 maps modes 1 to 7 onto cases 0 to 6; any other mode
        // throws.
        switch (mode - 1) {
            case 0:
                // Returns 1 for every instance; case 1 below stores nothing, so this answer never
                // changes.
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"", ""};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new CountMessage();
            case 4:
                return new GeneratedMessageLite.Builder((byte) 0);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: after the first build, the volatile read avoids taking
                // the lock. The second read inside the lock stops two racing threads from each
                // creating a parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (CountMessage.class) {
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
}
