/*
 * Holds one GestureAnimator in a final field, with no other state or behaviour.
 */
package app.pager;

public final class ConfigHolder {
    public final GestureAnimator state;

    public ConfigHolder(GestureAnimator state) {
        this.state = state;
    }
}
