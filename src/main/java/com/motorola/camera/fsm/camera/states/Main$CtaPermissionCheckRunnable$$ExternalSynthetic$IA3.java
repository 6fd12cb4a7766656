package com.motorola.camera.fsm.camera.states;

/* synthetic */ public abstract class Main$CtaPermissionCheckRunnable$$ExternalSynthetic$IA3 {
}
