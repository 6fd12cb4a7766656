/*
 * Base for annotation operations; every construction takes the next value of one shared atomic
 * counter as its serial.
 */
package app.annot;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AnnotOp {
    public static final AtomicInteger idCounter = new AtomicInteger();
    public final int opId;
    public int serial;

    public AnnotOp(int opId) {
        this.opId = opId;
        serial = idCounter.incrementAndGet();
    }
}
