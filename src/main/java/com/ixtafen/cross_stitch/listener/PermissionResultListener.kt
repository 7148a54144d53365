/*
 * Receives a permission request code with its grant results and returns a Boolean.
 */
package com.ixtafen.cross_stitch.listener

interface PermissionResultListener {
    fun onPermissionResult(requestCode: Int, grantResults: IntArray): Boolean
}
