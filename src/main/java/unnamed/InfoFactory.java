/*
 * Maps a message's class name plus a field number to one of the statically defined extension
 * objects, so code holding only a message and a number can reach the extension definition. The
 * numbers 152666889 and 152666888 match the field numbers given in MessageInfoHolder and
 * ResponseMessageHolder. Any unmatched combination yields null.
 */
package unnamed;

final class InfoFactory extends InfoFactoryImpl {

    public InfoFactory() {
        super((byte) 0);
    }

    // Resolves a registered extension by the containing message's class and the field number.
    @Override
    public final GeneratedExtension lookupInfo(MessageLite messageLite, int number) {
        String obfName = messageLite.getClass().getName();
        if (obfName.equals("")) {
            switch (number) {
                case 152666889:
                    return MessageInfoHolder.messageInfo;
                case 191915334:
                    return PageCollection.extension;
                default:
                    return null;
            }
        } else if (obfName.equals(""))
            switch (number) {
                case 152666888:
                    return ResponseMessageHolder.messageInfo;
                default:
                    return null;
            }
        return null;
    }

}
