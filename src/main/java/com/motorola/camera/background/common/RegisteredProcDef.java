/*
 * Names the known processes, giving each a numeric id, a display name and a client role, and
 * builds a lookup from id to constant.
 */
package com.motorola.camera.background.common;

import java.util.LinkedHashMap;


public enum RegisteredProcDef {
    UNKNOWN(-1, "Unknown", ClientType.CLIENT_BOTH),
    PROCESS_MANAGER_SERVICE(0, "ProcessManager_Service", ClientType.CLIENT_BOTH),
    CAMERA_APP(1, "Camera2_App", ClientType.CLIENT_BOTH),
    SAVE_IMAGE_SERVICE(2, "SaveImage_Service", ClientType.CLIENT_BOTH),
    POST_PROCESS_SERVICE(3, "PostProcess_Service", ClientType.COPROC);

    public static final LinkedHashMap<Integer, RegisteredProcDef> map;
    public final int id;
    public final String givenName;
    public final ClientType type;

    RegisteredProcDef(int id, String givenName, ClientType clientType) {
        this.id = id;
        this.givenName = givenName;
        this.type = clientType;
    }

    static {
        // Five constants give (int)(5/0.75 + 1) = 7, which is raised to the floor of 16. The ids
        // -1 to 3 are distinct, so each constant gets its own map entry.
        int mapCapacity = values().length < 3 ? values().length + 1 : (int) (values().length / 0.75f + 1.0f);
        map = new LinkedHashMap(mapCapacity < 16 ? 16 : mapCapacity);
        for (RegisteredProcDef procDef : values()) {
            map.put(procDef.id, procDef);
        }
    }
}
