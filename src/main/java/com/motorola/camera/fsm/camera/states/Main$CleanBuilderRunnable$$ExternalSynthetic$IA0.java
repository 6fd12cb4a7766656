package com.motorola.camera.fsm.camera.states;

/* synthetic */ public abstract class Main$CleanBuilderRunnable$$ExternalSynthetic$IA0 {
}
