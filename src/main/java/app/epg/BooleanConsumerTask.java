/*
 * Runnable that hands a stored boolean, boxed as Boolean, to a stored raw Consumer when it runs,
 * so the value can be delivered later on whatever thread runs it.
 */
package app.epg;

import java.util.function.Consumer;

public final class BooleanConsumerTask implements Runnable
{
    public final int kind;
    public final Consumer consumer;
    public final boolean value;

    public BooleanConsumerTask(Consumer consumer, boolean value, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every branch, default included, makes the same accept call, so kind does not change what
        // run does.
        switch (this.kind) {
            case 0:
                this.consumer.accept(Boolean.valueOf(this.value));
                break;
            case 1:
                this.consumer.accept(Boolean.valueOf(this.value));
                break;
            case 2:
                this.consumer.accept(Boolean.valueOf(this.value));
                break;
            default:
                this.consumer.accept(Boolean.valueOf(this.value));
                break;
        }
    }
}
