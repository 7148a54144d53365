/*
 * Keeps in-memory caches of categories, groups, pictures, works and gallery pictures, and keeps
 * them in step with the database through the DBHelper services. initializeList rebuilds everything
 * in order: it clears every list, loads gallery pictures and groups, caches the first group's
 * pictures if that group is free, pairs works with pictures, then buckets groups by category and
 * collects those with isUnlock into PURCHASED_GROUP. PICTURE_MAP is the shared picture cache,
 * filled by the load and list methods so that later lookups return the same cached Picture object.
 * Most mutating methods post their body to MainHandler.instance and write to the database inside
 * that block; insertPicture, updatePicture, the owner-update methods and listPicsByGroup act
 * directly in the caller.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.database.model.Category
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.database.service.WorkService
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.model.WorkPicture
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.notifier.NotifyList
import com.ixtafen.notifier.ValueListener
import com.ixtafen.notifier.Notifier
import com.ixtafen.util.MainHandler

object DB {
    /**
     * Holds only categories that have at least one group, in categoryService.list order or
     * re-sorted by order_ through updateCategories.
     */
    val CATEGORIES = NotifyList<Category>()
    val GROUPS = NotifyList<Group>()
    /**
     * Each work paired with its picture; insertWork, loadWork and updateWork put the most recently
     * touched work at index 0.
     */
    val WORKS = NotifyList<WorkPicture>()
    val FREE_PICTURES = NotifyList<Picture>()
    val GALLERIES = NotifyList<Picture>()
    /**
     * Maps each listed category to its groups; lookups depend on Category equality, because
     * Category objects are the keys.
     */
    val GROUP_MAP = HashMap<Category, NotifyList<Group>>()
    val PICTURE_MAP = HashMap<Long, Picture>()
    val PURCHASED_GROUP = NotifyList<Group>()


    /**
     * Listeners receive the Picture whose data or work changed; fired by insertWork, updatePicture
     * and updateWork.
     */
    val pictureNotify = Notifier<ValueListener<Picture>>()

    /**
     * Called only for the first group from groupService.list, and only when it isFree; its
     * pictures are also cached by code.
     */
    private fun initializeFreePicture(group:Group) {
        val list = DBHelper.pictureService.list(group)
        FREE_PICTURES.addAll(list)
        for(picture in list) {
            PICTURE_MAP[picture.code] = picture
        }
    }
    /**
     * A work whose picture is neither cached nor loadable is skipped, so a work pointing at a
     * missing picture code never reaches WORKS.
     */
    private fun initializeWorks() {
        val loadWorkInList = DBHelper.workService.list()
        loadWorkInList.forEach { work ->
            var picture = PICTURE_MAP[work.picture]
            if(picture == null) {
                picture = DBHelper.pictureService.load(work.picture)
                if(picture == null) return@forEach
                PICTURE_MAP[work.picture] = picture
            }

            WORKS.addWithoutNotify(WorkPicture(work, picture))
        }
    }
    /**
     * Groups go to the bucket whose category code equals group.category; a group matching no
     * category lands in no bucket but can still reach PURCHASED_GROUP.
     */
    private fun sortGroup() {
        val categories = DBHelper.categoryService.list()
        // One bucket per category, at the same index as in categories.
        val tempGroups = Array(categories.size) { NotifyList<Group>() }

        val size = categories.size
        // Iterates a snapshot and skips groups that have left GROUPS since it was taken.
        for (group in GROUPS.toList()) {
            if(!GROUPS.contains(group)) continue

            category@for(i in 0 until size) {
                if(categories[i].code == group.category) {
                    tempGroups[i].addWithoutNotify(group)
                    // The first matching category wins, so each group lands in at most one bucket.
                    break@category
                }
            }

            if(group.isUnlock) PURCHASED_GROUP.addWithoutNotify(group)
        }


        PURCHASED_GROUP.takeIf { it.isNotEmpty() }?.also { list ->
            val ms = ArrayList<Group>()
            ms.addAll(list)
            try {
                // Ascending by purchaseTime; a null element counts as time 0.
                ms.sortWith { g1, g2 -> (g1?.purchaseTime ?: 0L).compareTo(g2?.purchaseTime ?: 0L) }
                // The sorted copy replaces the list only when the sizes still match.
                if(ms.size == list.size) {
                    list.clear()
                    list.addAll(ms)
                }
            }catch (e:Exception) {
                //防止因为外部修改飞机各种未知崩溃
            }
        }

        // A category whose bucket stayed empty gets no entry in CATEGORIES or GROUP_MAP.
        repeat(size) { i ->
            if(!tempGroups[i].isEmpty()) {
                CATEGORIES.addWithoutNotify(categories[i])
                GROUP_MAP[categories[i]] = tempGroups[i]
            }
        }
    }
    /**
     * Inserts at the front; a picture already present is ignored, so there are no duplicates.
     */
    fun addToGallery(picture: Picture) {
        MainHandler.instance.post {
            if(!GALLERIES.contains(picture)) {
                GALLERIES.add(0, picture)
            }
        }
    }

    /**
     * Does nothing to the picture unless it has STATE_SHOW_IN_GALLERY, but onHidden is invoked in
     * both cases.
     */
    fun hideInGallery(picture: Picture, onHidden:(()->Unit)? = null) {
        MainHandler.instance.post {
            if(picture.hasFlag(Picture.STATE_SHOW_IN_GALLERY)) {
                picture.clearFlag(Picture.STATE_SHOW_IN_GALLERY)
                picture.finishTime = 0
                DBHelper.pictureService.update(picture)
                GALLERIES.remove(picture)
                // The first lookup may use recentId; each later pass passes a null time, so only
                // workService.loadWorkInGallery supplies the next work, and the loop runs until
                // nothing is returned.
                var work:Work? = loadWorkInGallery(picture, picture.recentId)
                while(work != null) {
                    work.clearFlag(8256)
                    work.lastUpdateTime = System.currentTimeMillis()
                    // Works carrying flag 16 are deleted through WorkService.deleteWork; any other
                    // work is saved with flag 8256 cleared.
                    if(work.hasFlag(16)) {
                        work.clearFlag(16)
                        WorkService.deleteWork(work, picture)
                    }else {
                        DBHelper.workService.update(work)
                    }
                    work = loadWorkInGallery(picture, null)
                }
            }
            onHidden?.invoke()

        }
    }
    /**
     * Order matters: initializeWorks relies on PICTURE_MAP entries from the free pictures, and
     * sortGroup reads the filled GROUPS.
     */
    fun initializeList() {
        GALLERIES.clear()
        GROUPS.clear()
        WORKS.clear()
        PICTURE_MAP.clear()
        PURCHASED_GROUP.clear()
        GROUP_MAP.clear()
        CATEGORIES.clear()
        FREE_PICTURES.clear()

        GALLERIES.addAll(DBHelper.pictureService.listInGallery())
        val groupList = DBHelper.groupService.list()
        // The first group is removed before GROUPS is filled, so it never appears in GROUPS,
        // GROUP_MAP or PURCHASED_GROUP.
        val firstGroup = groupList.takeIf { it.isNotEmpty() }?.removeAt(0)
        GROUPS.addAll(groupList)
        if(firstGroup?.isFree == true) {
            initializeFreePicture(firstGroup)
        }
        initializeWorks()
        sortGroup()
        LanguageConfig.parseLanguageFile()
    }
    fun insertGroupsToList(groups:ArrayList<Group>) {
        MainHandler.instance.post {
            // The new groups are sorted by ascending visibleDate before being appended to GROUPS.
            groups.sortWith { p0, p1 ->(p0.visibleDate - p1.visibleDate) }
            GROUPS.addAll(groups)

            // 插入CATEGORIES
            val categoryPairs = HashMap<Long, ArrayList<Group>>()
            val purchasedGroups = ArrayList<Group>()
            var change = false
            groups.forEach { group ->
                var list = categoryPairs[group.category]
                if(list == null) {
                    list = ArrayList<Group>()
                }
                // A list is empty only the first time a category code appears, so each category is
                // loaded once per batch.
                if(list.isEmpty()) {
                    categoryPairs[group.category] = list
                    val load = DBHelper.categoryService.load(group.category)
                    // A category not yet listed gets an empty GROUP_MAP entry and sets change, so
                    // the categories are later re-sorted.
                    if(load != null && !CATEGORIES.contains(load) ) {
                        CATEGORIES.addWithoutNotify(load)
                        GROUP_MAP[load] = NotifyList()
                        change = true
                    }
                }
                list.add(group)
                if(group.isUnlock) purchasedGroups.add(group)
            }

            val list = ArrayList(CATEGORIES)
            categoryPairs.forEach { cPair->
                list.forEach {
                    // Groups are appended to the GROUP_MAP list of the category with the matching
                    // code, whether it existed before or was just added; if the category load
                    // returned null, the groups stay only in GROUPS.
                    if(CATEGORIES.contains(it) && cPair.key == it.code) {
                        GROUP_MAP[it]?.addAll(cPair.value)
                    }
                }
            }

            if(change) {
                updateCategories(true)
            }

            // Runs the language file parse through TaskExecutor instead of inside the posted
            // block.
            TaskExecutor.execute( {
                LanguageConfig.parseLanguageFile()
            })

            if(purchasedGroups.isNotEmpty()) {
                // Compares purchaseTime shifted right by 12, so two groups bought 1000 ms apart
                // (e.g. 8192 and 9192, both giving 2) compare as equal; the sorted groups are
                // appended to the end of PURCHASED_GROUP.
                purchasedGroups.sortWith { g0, g1 -> ((g0.purchaseTime shr 12) - (g1.purchaseTime shr 12)).toInt() }
                PURCHASED_GROUP.addAll(purchasedGroups)
            }
        }

    }
    /**
     * Not posted: the database insert and the cache entry both happen in the caller.
     */
    fun insertPicture(picture:Picture) {
        DBHelper.pictureService.insert(picture)
        PICTURE_MAP[picture.code] = picture
    }

    fun insertWork(work: Work) {
        MainHandler.instance.post {
            DBHelper.workService.insert(work)
            // The work is already stored in the database even when its picture cannot be found; it
            // is then just left out of WORKS.
            val picture = loadPicture(work.picture) ?: return@post
            WORKS.add(0, WorkPicture(work, picture))
            pictureNotify.notifyListeners { onValueChanged(picture, pictureNotify) }
        }
    }

    /**
     * Returns cached Picture instances where present and caches the rest, so every list shares one
     * object per code.
     */
    fun listPicsByGroup(group: Group):ArrayList<Picture> {
        val loadAllByQuery = DBHelper.pictureService.list(group)
        loadAllByQuery.size
        group.size

        val all = ArrayList<Picture>()
        loadAllByQuery.forEach {
            val v = PICTURE_MAP[it.code]
            if(v == null) {
                all.add(it)
                PICTURE_MAP[it.code] = it
            }else {
                all.add(v)
            }
        }
        return all
    }
    /**
     * Searches GROUPS, then falls back to the database; groups loaded from the database are not
     * cached, which includes the first group skipped by initializeList.
     */
    fun loadGroup(code:Long?):Group? {
        code ?: return null
        GROUPS.toList().forEach {
            if(GROUPS.contains(it) && it.code == code) {
                return it
            }
        }
        return DBHelper.groupService.load(code)
    }

    /**
     * A null database result is not cached, so each lookup of a missing code reaches the database
     * again.
     */
    fun loadPicture(code: Long?):Picture? {
        code ?: return null
        var picture = PICTURE_MAP[code]
        if(picture == null) {
            picture = DBHelper.pictureService.load(code)
            if(picture != null) {
                PICTURE_MAP[code] = picture
            }
        }
        return picture
    }
    /**
     * Returns the first match in WORKS order, which is the most recently fronted work for the
     * picture other than except.
     */
    fun loadRecentWork(picture: Picture, except: Work):Work? {
        WORKS.toList().forEach {
            if(WORKS.contains(it) && it.picture == picture && it.work != except) {
                return it.work
            }
        }
        return null
    }
    /**
     * Looks up WORKS by timestamp first. On a database hit, a work with flag 16 is returned only
     * when containHideInGallery is set and is never added to WORKS; any other work is inserted at
     * index 0 if its picture loads.
     */
    fun loadWork(time:Long?, containHideInGallery:Boolean = false):Work? {
        time ?: return null
        WORKS.toList().forEach {
            if(WORKS.contains(it) && it.work.timestamp == time) {
                return it.work
            }
        }

        val loadWorkInList = DBHelper.workService.load(time) ?: return null
        if(loadWorkInList.hasFlag(16)) {
            return if(containHideInGallery) {
                loadWorkInList
            }else {
                null
            }
        }
        val load = loadPicture(loadWorkInList.picture) ?: return null
        WORKS.add(0, WorkPicture(loadWorkInList, load))
        return loadWorkInList
    }
    fun loadWorkInGallery(picture: Picture?, time:Long?):Work? {
        // The work found by time is used only if it carries flag 1; otherwise the picture's
        // gallery work comes from workService, and a null picture yields null.
        val w = time?.let { loadWork(it, true)}
        return if(w == null || !w.hasFlag(1)) {
            picture ?.let {
                DBHelper.workService.loadWorkInGallery(it)
            }
        }else {
            w
        }
    }



    /**
     * Removes only the first WorkPicture whose work equals the given one.
     */
    fun onDeleteWork(work: Work) {
        MainHandler.instance.post {

            val copy = ArrayList(WORKS)
            val size = copy.size
            for(i in 0 until size) {
                // Skips indices past the live list in case WORKS shrank while the snapshot was
                // being iterated.
                if(i >= WORKS.size) continue
                if(WORKS[i].work == work) {
                    WORKS.removeAt(i)
                    break
                }
            }
        }
    }
    /**
     * Mutates the caller's codes: every code matched in GROUPS is removed, even for groups that
     * already had a uuid, and only the codes left over are passed to unlockByUser.
     */
    fun unlockGroups(codes:ArrayList<Long>, uuid:String) {
        MainHandler.instance.post {
            val newGroups = ArrayList<Group>()
            val copy = ArrayList(GROUPS)

            repeat(copy.size) {
                val group = copy[it]
                if(GROUPS.contains(group) && codes.contains(group.code)) {
                    // Groups that already have a uuid are left untouched, with no new purchaseTime
                    // and no database update.
                    if(group.uuid == null) {
                        group.uuid = uuid
                        val change = !group.hasFlag(1)
                        group.setFlag(1)
                        group.purchaseTime = System.currentTimeMillis()
                        newGroups.add(group)
                        GROUPS[it] = group
                        // Added to PURCHASED_GROUP only when flag 1 was not already set before
                        // this call.
                        if(change) {
                            PURCHASED_GROUP.add(group)
                        }
                    }
                    codes.remove(group.code)
                }
            }

            newGroups.takeIf { it.isNotEmpty() }?.also {
                DBHelper.groupService.updateInTx(newGroups)
            }

            codes.takeIf { it.isNotEmpty() }?.also {
                DBHelper.groupService.unlockByUser(codes, uuid)
            }
        }

    }
    fun updateCategories(change:Boolean) {
        MainHandler.instance.post {
            if(change) {
                val copy = ArrayList(CATEGORIES)
                // Ascending by order_; as in sortGroup, the sorted copy is applied only when the
                // sizes still match, while notifyAllData runs even when change is false.
                copy.sortWith { p0, p1 ->(p0.order_ - p1.order_).toInt() }
                if(copy.size == CATEGORIES.size) {
                    CATEGORIES.clear()
                    CATEGORIES.addAll(copy)
                }
            }
            CATEGORIES.notifyAllData()
        }
    }
    /**
     * Replaces every equal entry in GROUPS, in each GROUP_MAP list and in PURCHASED_GROUP with
     * this instance; a group missing from PURCHASED_GROUP is appended when it has flag 1.
     */
    fun updateGroup(group: Group) {
        MainHandler.instance.post {
            DBHelper.groupService.update(group)

            var removeIndex = GROUPS.indexOf(group)
            if(removeIndex >= 0) {
                GROUPS[removeIndex] = group
            }
            GROUP_MAP.values.forEach {
                removeIndex = it.indexOf(group)
                if(removeIndex >= 0) {
                    it[removeIndex] = group
                }
            }

            removeIndex = PURCHASED_GROUP.indexOf(group)
            if(removeIndex >= 0) {
                PURCHASED_GROUP[removeIndex] = group
            }else if(group.hasFlag(1)) {
                PURCHASED_GROUP.add(group)
            }

        }

    }
    /**
     * Fills the uuid in memory only for purchased groups that lack one, batch-saves them, then
     * calls updateOwnUser in the database for the same uuid.
     */
    fun updateOwnedGroupsUser(uuid: String) {
        val updateGroup = ArrayList<Group>()
        PURCHASED_GROUP.toList().forEach {
            if(PURCHASED_GROUP.contains(it) && it.uuid == null) {
                it.uuid = uuid
                updateGroup.add(it)
            }
        }

        updateGroup.takeIf { it.isNotEmpty() }?.also {
            DBHelper.groupService.updateInTx(updateGroup)
        }
        DBHelper.groupService.updateOwnUser(uuid)
    }
    /**
     * Not posted: listeners are notified in the caller's context right after the database update.
     */
    fun updatePicture(picture: Picture) {
        DBHelper.pictureService.update(picture)
        pictureNotify.notifyListeners { onValueChanged(picture, pictureNotify) }
    }
    /**
     * Each matching entry is rewrapped with its existing picture; with move set, a match found
     * after index 0 goes to the front, and listeners are notified once per match.
     */
    fun updateWork(work:Work, move: Boolean = true) {
        MainHandler.instance.post {
            DBHelper.workService.update(work)

            val copy = ArrayList(WORKS)
            val size = copy.size
            for(i in 0 until size) {
                if(i >= WORKS.size) continue
                if(WORKS[i].work == work) {
                    val picture = WORKS[i].picture
                    if(move && i != 0) {
                        WORKS.move(i, 0, WorkPicture(work, picture))
                    }else {
                        WORKS[i] = WorkPicture(work, picture)
                    }
                    pictureNotify.notifyListeners { onValueChanged(picture, pictureNotify) }
                }
            }
        }
    }
    /**
     * Sets the uuid only on in-memory works that lack one, then leaves the database side to
     * updateWorkUser.
     */
    fun updateWorksUser(uuid: String) {
        WORKS.toList().forEach {
            if(WORKS.contains(it) && it.work.uuid == null) {
                it.work.uuid = uuid
            }
        }

        DBHelper.workService.updateWorkUser(uuid)
    }
    /**
     * Moves the given work to the front of WORKS if it is already listed after the first position.
     */
    fun updateWork(work:Work, picture: Picture) {
        // The position is found by WorkPicture equality; a pair that is not in WORKS gives -1 and
        // leaves the list unchanged.
        val workPicture = WorkPicture(work, picture)
        val index = WORKS.indexOf(workPicture)
        if(index > 0) {
            if(index == 0) {
                WORKS[index] = workPicture
            }else {
                WORKS.move(index, 0, workPicture)
            }
        }
    }
}
