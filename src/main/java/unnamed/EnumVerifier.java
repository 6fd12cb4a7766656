/*
 * Answers whether an int is a known EnumLookup number: true exactly when forNumber returns
 * non-null.
 */
package unnamed;

final class EnumVerifier implements EnumValueVerifier {
    public static final EnumValueVerifier INSTANCE = new EnumVerifier();

    private EnumVerifier() {
    }

    @Override
    public final boolean isDefined(int number) {
        return EnumLookup.forNumber(number) != null;
    }
}
