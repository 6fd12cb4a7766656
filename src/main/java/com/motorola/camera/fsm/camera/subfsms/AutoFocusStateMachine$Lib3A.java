package com.motorola.camera.fsm.camera.subfsms;

/**
 * Names of 3A library families.
 */
public enum AutoFocusStateMachine$Lib3A {
    MOTO,
    QCOM_MTK,
    SAMSUNG,
    MTK_ISP_6S;

    AutoFocusStateMachine$Lib3A() {
    }
}
