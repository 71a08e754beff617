/*
 * Holds one sensor's state: its AONSensorInfo, its index, capability lookups, and the maps that
 * link capability names and CheckBox widgets to BaseService instances, all as public mutable
 * fields.
 */
package com.qualcomm.qti.aon;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

import vendor.qti.hardware.camera.aon.V1_4.AONSensorInfo;

public class AONSensor {
    public AONSensorInfo mAONSensorInfo;
    public int mAONidx;
    public HashMap<Integer, String> mCapabilities = new HashMap<>();
    public ArrayList<Integer> mCapabilityList = new ArrayList<>();
    public HashMap<String, CheckBox> mCapabilityCheckBoxMap = new HashMap<>();
    public ArrayList<BaseService> mServiceList = new ArrayList<>();
    public HashMap<CheckBox, BaseService> mCheckBoxServiceMap = new HashMap<>();
}
