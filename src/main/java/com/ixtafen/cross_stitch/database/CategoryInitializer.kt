/*
 * Seeds categories with codes 1 to 8 and 100, each ordered by its own code, then writes them all
 * by insert-or-replace in one transaction.
 */
package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.database.model.Category

object CategoryInitializer: () -> Boolean {

	override fun invoke(): Boolean {
		val list = ArrayList<Category>(10)
		for (i in 1 until 9) {
			list.add(Category().also {
				it.code = i.toLong()
				it.order_ = i
			})
		}
		list.add(Category().also {
			it.code = 100
			it.order_ = 100
		})
		DBHelper.categoryService.insertOrReplaceInTx(list)
		return true
	}

}
