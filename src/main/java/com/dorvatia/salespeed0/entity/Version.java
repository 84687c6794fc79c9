/*
 * Parses an update-check reply into a version code, name, description and apk field.
 */
package com.dorvatia.salespeed0.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Version implements Serializable {
    private static final long serialVersionUID = -4570031851278775151L;

    public int code;
    public String name;
    public String desp;
    public String apk;

    /**
     * All four keys are required; a missing key or bad JSON makes the method return null. getInt
     * also accepts a numeric string such as "12".
     */
    public static Version parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Version version = new Version();
            version.code = jsonObject.getInt("VersionCode");
            version.name = jsonObject.getString("VersionName");
            version.desp = jsonObject.getString("Desp");
            version.apk = jsonObject.getString("Apk");

            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "code:" + code + ",name:" + name + ",desp:" + desp + ",apk:" + apk;
    }
}
