package vendor.qti.hardware.camera.aon.V1_2;

/** Event info of the deprecated notifyAONEvent_v2 callback, which only logs its handle and status. */
public final class AONEvtInfo {
};
