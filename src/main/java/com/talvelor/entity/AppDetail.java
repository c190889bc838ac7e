/*
 * One chosen app in a stored package list (see AppPackageList); only the package name is kept.
 */
package com.talvelor.entity;

public class AppDetail {
    public String pkg;

    public AppDetail(String pkg) {
        this.pkg = pkg;
    }
}
