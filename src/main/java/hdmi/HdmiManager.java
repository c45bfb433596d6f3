/*
 * Empty holder whose static instance field is volatile, so setting or clearing it on one thread is
 * seen by readers on other threads.
 */
package hdmi;

/**
 * The HDMI side of the box, shared by KwManager: created once, cleared by KwManager.destroy.
 * While it exists KwManager answers the TV's identity from the EDID text that App keeps in the
 * "edidinfo" preference.
 */
public final class HdmiManager {
    public static volatile HdmiManager instance;
}
