package com.motorola.camera.background.service.jms;

/**
 * Base type for messages sent to a scheduler worker.
 */
public abstract class WorkerMsg {}
