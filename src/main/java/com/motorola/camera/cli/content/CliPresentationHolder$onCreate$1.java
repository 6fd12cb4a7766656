/*
 * Holds the CliPresentationHolder it was created for in this$0.
 */
package com.motorola.camera.cli.content;

public final class CliPresentationHolder$onCreate$1 {
    public final CliPresentationHolder this$0;

    public CliPresentationHolder$onCreate$1(CliPresentationHolder holder) {
        this$0 = holder;
    }
}
