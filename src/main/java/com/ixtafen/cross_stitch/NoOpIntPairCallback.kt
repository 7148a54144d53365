/*
 * Discards both integer codes and fills the VersionInfo callback slot with no action.
 */
package com.ixtafen.cross_stitch

object NoOpIntPairCallback : (Int, Int) -> Unit {
    override fun invoke(firstCode: Int, secondCode: Int) {}
}
