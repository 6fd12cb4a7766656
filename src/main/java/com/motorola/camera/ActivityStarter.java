/*
 * Declares the callback through which a launch request starts an activity.
 */
package com.motorola.camera;

public interface ActivityStarter {
    void startActivity(Util.ActivityLaunchRequestInfo activityLaunchRequestInfo);
}
