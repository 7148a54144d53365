/*
 * Pairs a Work with its Picture, with equality judged by the Work alone.
 */
package com.ixtafen.cross_stitch.model

import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work

class WorkPicture(val work: Work, val picture: Picture){
    override fun equals(other: Any?): Boolean {
        if(other == null) return false
        // A bare Work also compares equal when it matches the held one.
        return when (other) {
            is WorkPicture -> work == other.work
            is Work -> work == other
            else -> super.equals(other)
        }
    }
}
