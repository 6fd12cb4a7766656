/*
 * Supplies a new InfoFactory each time the base class requests one.
 */
package unnamed;

public class Factory2 extends InfoFactoryBase {
    @Override
    public final InfoFactoryImpl createInfoFactory() {
        return new InfoFactory();
    }
}
