package com.ixtafen.cross_stitch.database

import com.ixtafen.cross_stitch.database.model.Category

/**
 * Seeds the fixed category rows and reports success to its caller.
 */
internal object CategoryInitializer : () -> Boolean {

    override fun invoke(): Boolean {
        val categoryArray = ArrayList<Category>(10)
        // `until` excludes 9, so codes 1 to 8 are seeded, each ordered by its own code.
        for (code in 1L until 9L) {
            val category = Category().apply {
                this.code = code
                order_ = code.toInt()
            }
            categoryArray.add(category)
        }
        val category = Category().apply {
            code = 100
            order_ = 100
        }
        categoryArray.add(category)
        // Replacing by key keeps a repeated run from duplicating categories.
        DBHelper3.categoryService.insertOrReplaceInTx(categoryArray)
        return true
    }
}
