/*
 * Replacement for MPermissions (com.zhy.m.permission, not served): the callbacks of the class
 * generated beside an activity, named ActivityClass$$PermissionProxy.
 */
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
