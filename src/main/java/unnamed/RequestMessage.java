package unnamed;

public final class RequestMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final RequestMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public int bitField0;
    public FooterMessage footer;
    public HeaderMessage header;
    public int value;

    static {
        RequestMessage defaultInstance = new RequestMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(RequestMessage.class, defaultInstance);
    }

    private RequestMessage() {
    }

    public static RequestMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final HeaderMessage getHeader() {
        HeaderMessage header = this.header;
        return header == null ? HeaderMessage.DEFAULT_INSTANCE : header;
    }

    public final FooterMessage getFooter() {
        FooterMessage footer = this.footer;
        return footer == null ? FooterMessage.DEFAULT_INSTANCE : footer;
    }

    public final int getValue() {
        return this.value;
    }

    @Override // unnamed.GeneratedMessageLite
    public final Object dynamicMethod(int mode, Object arg0) {
        switch (mode - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"", "", "", ""};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new RequestMessage();
            case 4:
                return new GeneratedMessageLite.Builder((byte) 0, (byte) 0);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (RequestMessage.class) {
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

    public static final class FooterMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
        public static final FooterMessage DEFAULT_INSTANCE;
        private static volatile Parser PARSER;

        static {
            FooterMessage defaultInstance = new FooterMessage();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(FooterMessage.class, defaultInstance);
        }

        private FooterMessage() {
        }

        public static FooterMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override // unnamed.GeneratedMessageLite
        public final Object dynamicMethod(int mode, Object arg0) {
            switch (mode - 1) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2:
                    Object[] objects = new Object[0];
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
                case 3:
                    return new FooterMessage();
                case 4:
                    return new GeneratedMessageLite.Builder((byte) 0, '\u0000');
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (FooterMessage.class) {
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

    public static final class HeaderMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
        public static final HeaderMessage DEFAULT_INSTANCE;
        private static volatile Parser PARSER;
        public int bitField0;
        public int count;
        public int end;
        public int start;

        static {
            HeaderMessage defaultInstance = new HeaderMessage();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(HeaderMessage.class, defaultInstance);
        }

        private HeaderMessage() {
        }

        public static HeaderMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static HeaderMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasStart() {
            return (this.bitField0 & 1) != 0;
        }

        public final int getStart() {
            return this.start;
        }

        public final boolean hasEnd() {
            return (this.bitField0 & 2) != 0;
        }

        public final int getEnd() {
            return this.end;
        }

        public final boolean hasCount() {
            return (this.bitField0 & 4) != 0;
        }

        public final int getCount() {
            return this.count;
        }

        @Override // unnamed.GeneratedMessageLite
        public final Object dynamicMethod(int mode, Object arg0) {
            switch (mode - 1) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2:
                    Object[] objects = {"", "", "", ""};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
                case 3:
                    return new HeaderMessage();
                case 4:
                    return new GeneratedMessageLite.Builder((byte) 0, (short) 0);
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (HeaderMessage.class) {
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
}
