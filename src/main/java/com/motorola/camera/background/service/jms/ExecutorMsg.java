package com.motorola.camera.background.service.jms;

/**
 * Base type of the messages exchanged with the job executor.
 */
public abstract class ExecutorMsg {}
