/*
 * Builds analytics events for a finished picture and for an unlocked group, and sends them through
 * two EwEventSDK loggers, e() and f(). Both methods map the numeric group category to the same set
 * of names, and any other value is reported as unknown.
 */
package com.ixtafen.cross_stitch.helper

import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.event.EwEventSDK

object EventTracker {

    fun logPictureFinished(picture: Picture) {
        val map = HashMap<String, Any>()
        // Imported pictures have no group, so the fixed values -2 mark them and both the group
        // lookup and the collection event are skipped.
        if (picture.hasFlag(Picture.STATE_IMPORT_PIC)) {
            map.put("category", "import")
            map.put("import", true)
            map.put("group_number", "-2")
            map.put("group_id", -2)
        } else {
            // The group may be null; then category becomes unknown, group_number becomes "-1" and
            // the collection event carries the upload flag instead of a category.
            val group = DB.loadGroup(picture.group)
            map.put("category", when(group?.category) {
                1L -> "animals"
                2L -> "arts"
                3L -> "flower"
                4L -> "landscape"
                5L -> "pets"
                6L -> "celebration"
                7L -> "food"
                8L -> "supersized"
                100L -> "others"
                else -> "unknown"
            })
            map.put("import", false)
            map.put("group_number", group?.code?.toString() ?: "-1")
            if(group == null) {
                EwEventSDK.f().logEvent(App.instance, "collection_complete", mapOf(
                    "flags" to "upload"
                ))
            }else{
                EwEventSDK.f().logEvent(App.instance, "collection_complete", mapOf(
                    "flags" to group.category,
                    "cid" to group.code
                ))
            }
        }
        // Sent for every picture, imported or not, once the map is filled.
        EwEventSDK.e().logEvent(App.instance, "finish_picture", map)
    }

    fun logGroupUnlock(group: Group) {
        EwEventSDK.e().logEvent(App.instance, "unlock_group", mapOf(
            "category" to when(group.category) {
                1L -> "animals"
                2L -> "arts"
                3L -> "flower"
                4L -> "landscape"
                5L -> "pets"
                6L -> "celebration"
                7L -> "food"
                8L -> "supersized"
                100L -> "others"
                else -> "unknown"
            },
            "group_number" to group.code.toString(),
            "price" to group.price,
            "new_group" to (group.actualVisibleDate + 4 > Preferences.today)
        ))
        EwEventSDK.f().logEvent(App.instance, "collection_buy", mapOf(
            "flags" to group.category,
            "cid" to group.code
        ))
    }
}
