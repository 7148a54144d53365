/*
 * Builds a prize wheel from coin items. balanceItems first makes sure at least one item is worth
 * less than the target. It then has assignWeights give each item an integer weight, so the chances
 * sum to one and the expected payout equals the target. Next it ranks items by total value and
 * reorders the list into fixed wheel slots for four to eight items, or into ascending value
 * otherwise. Each slot gets a color from a size-specific palette. The list passed in is changed in
 * place: an item may be added, and weight, tempIndex, color and order are all rewritten.
 */
package com.ixtafen.cross_stitch.enums

import com.ixtafen.cross_stitch.model.SpinItem
import com.inapp.cross.stitch.jrtt.R
import kotlin.math.roundToInt

enum class TurnTableItem(val tag: String, val unitValue: Int, val drawableId: Int) {
    COINS_1("coins_1", 1, R.drawable.ic_turntable_coins_1),
    COINS_2("coins_2", 1, R.drawable.ic_turntable_coins_2),
    COINS_3("coins_3", 1, R.drawable.ic_turntable_coins_3),
    COINS_4("coins_4", 1, R.drawable.ic_turntable_coins_4);

    companion object {

        /**
         * Mutates items in place and returns nothing; the filler item must exist before weighting
         * and ranking, so the order of steps matters.
         */
        fun balanceItems(items: ArrayList<SpinItem>, target: Int) {
            val spinResult = ArrayList<IntArray>()
            var lowItemInList = false
            for (index in items.indices) {
                val item = items[index]
                val totalValue = item.unit.unitValue * item.count
                spinResult.add(intArrayOf(index, totalValue))
                if (totalValue < target) {
                    lowItemInList = true
                }
            }

            if (!lowItemInList) {
                // The filler's index is the list size before it is added, so its spinResult entry
                // points at the item appended next; with unitValue 1 its total is 20.
                val index = items.size
                val amount = 20
                spinResult.add(intArrayOf(index, amount))
                val item = SpinItem(COINS_1, amount)
                items.add(item)
            }

            assignWeights(items, target)

            val size = items.size
            // Sorted ascending by total value, so entry i is the item of rank i+1, where rank 1 is
            // the cheapest; the stable sort keeps equal totals in their original order.
            spinResult.sortWith(Comparator { entry1, entry2 ->
                entry1[1] - entry2[1]
            })
            val colors: IntArray
            val temp: IntArray
            // For 4 to 8 items, temp lists which value rank sits in each wheel slot, so temp[0] is
            // the richest rank; other sizes fall back to ascending value with a three-color cycle.
            when (size) {
                4 -> {
                    colors = intArrayOf(0xfffece00.toInt(), 0xfff6f000.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt())
                    temp = intArrayOf(4, 2, 3, 1)
                }
                5 -> {
                    colors = intArrayOf(0xffff9d00.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt(), 0xffff9d00.toInt(), 0xfff6f000.toInt())
                    temp = intArrayOf(5, 2, 3, 4, 1)
                }
                6 -> {
                    colors = intArrayOf(0xffff9d00.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt(), 0xffff9d00.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt())
                    temp = intArrayOf(6, 2, 4, 3, 5, 1)
                }
                7 -> {
                    colors = intArrayOf(0xfffece00.toInt(), 0xfff6f000.toInt(), 0xfffece00.toInt(), 0xffff9d00.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt(), 0xffff9d00.toInt())
                    temp = intArrayOf(7, 2, 5, 4, 3, 6, 1)
                }
                8 -> {
                    colors = intArrayOf(0xfffece00.toInt(), 0xfff6f000.toInt(), 0xfffece00.toInt(), 0xffff9d00.toInt(), 0xfffece00.toInt(), 0xfff6f000.toInt(), 0xfffece00.toInt(), 0xffff9d00.toInt())
                    temp = intArrayOf(8, 2, 6, 4, 5, 3, 7, 1)
                }
                else -> {
                    colors = IntArray(size) {
                        when (it % 3) {
                            0 -> 0xffff9d00.toInt()
                            1 -> 0xfffece00.toInt()
                            else -> 0xfff6f000.toInt()
                        }
                    }
                    temp = IntArray(size) {
                        it + 1
                    }
                }
            }
            for (i in 0 until size) {
                val index = spinResult[i][0]
                val item = items[index]
                // Each item's slot is where its rank appears in temp: with four items and temp
                // 4,2,3,1, the cheapest (rank 1) goes to slot 3 and the richest (rank 4) to slot
                // 0.
                item.tempIndex = temp.indexOf(i + 1)
            }

            items.sortWith(Comparator { item1, item2 ->
                item1.tempIndex - item2.tempIndex
            })

            // Colors are assigned after sorting, so they follow slot position rather than the
            // original item order.
            for (index in 0 until size) {
                val item = items[index]
                item.color = colors[index]
            }

        }

        @Suppress("LocalVariableName", "PropertyName")
        fun assignWeights(items: ArrayList<SpinItem>, target: Int) {
            val avg = target.toDouble() / items.size
            val hItem = ArrayList<Pair<SpinItem, Double>>()
            val lItem = ArrayList<Pair<SpinItem, Double>>()
            var H_A = 0.0
            var H_C = 0.0
            var L_A = 0.0
            var L_C = 0.0

            items.forEach { item ->
                val totalValue = item.unit.unitValue * item.count
                // Weight is inverse to value, so totalValue * w equals avg for every item, and L_C
                // and H_C are just avg times each group's size.
                val w = avg / totalValue
                if (totalValue < target) {
                    lItem.add(item to w)
                    L_A += w
                    L_C += totalValue * w
                } else {
                    hItem.add(item to w)
                    H_A += w
                    H_C += totalValue * w
                }
            }

            // ih and il are chosen so that the probabilities sum to 1 and the expected payout
            // equals target. For example, target 50 with values 20 and 100 gives avg 25, ih 1.5
            // and il 0.5. That yields chances 0.625 and 0.375, with expectation 50.
            // When one group is empty, the other group alone is scaled so its chances sum to 1.
            val ih = if (L_A == 0.0) 1 / H_A else if (H_A == 0.0) 0.0 else ((H_C + L_C) * L_A - L_C) / (H_C * L_A - L_C * H_A)
            val il = if (L_A == 0.0) 0.0 else (1 - H_A * ih) / L_A

            // Probabilities are scaled by 1048576 and rounded, giving integer weights whose ratios
            // keep the solved chances.
            hItem.forEach { (item, weight) ->
                item.weight = (ih * weight * 1048576).roundToInt()
            }
            lItem.forEach { (item, weight) ->
                item.weight = (il * weight * 1048576).roundToInt()
            }
        }
    }
}
