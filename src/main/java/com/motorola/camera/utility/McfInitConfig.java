/*
 * Holds one static McfJsonConfig created when this class initializes. The class is abstract and
 * has no other members.
 */
package com.motorola.camera.utility;

import com.motorola.camera.fsm.camera.states.runnables.McfJsonConfig;

/**
 * The process's one MCF init configuration. McfJsonConfig reads and caches the config on first
 * use, so every init and the cache serializer share one read.
 */
public abstract class McfInitConfig {
    public static final McfJsonConfig INSTANCE = new McfJsonConfig();
}
