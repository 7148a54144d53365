/*
 * Lets code register a PermissionResultListener with the implementing object.
 */
package com.ixtafen.cross_stitch.listener

interface PermissionResultRegistrar {
    fun registerPermissionListener(listener: PermissionResultListener)
}
