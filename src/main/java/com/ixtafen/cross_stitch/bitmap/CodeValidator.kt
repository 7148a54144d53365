/*
 * Checks a seven-character base-36 code against a level. It returns 1 for a malformed or
 * inconsistent code, 3 when level is below the code's lower bound, 2 when level is above its upper
 * bound, and 0 when level lies between the two.
 */
package com.ixtafen.cross_stitch.bitmap

object CodeValidator {

    fun validateCode(code: String, level: Int): Int {
        if (code.length != 7) return 1
        var valueInt = 0
        val tmpCharArray = CharArray(7)
        var sumChar = 0
        for (i2 in 0 until 7) {
            val ch = code[i2]
            // Digits map to 0..9 and letters of either case to 10..35, so "a" and "A" count as the
            // same symbol.
            valueInt = if (ch in '0'..'9') {
                ch.code - 48
            } else if (ch in 'A'..'Z') {
                ch.code - 65 + 10
            } else if (ch in 'a'..'z') {
                ch.code - 97 + 10
            } else {
                return 1
            }
            tmpCharArray[i2] = valueInt.toChar()
            sumChar += tmpCharArray[i2].code
        }

        // The seventh symbol is a check value equal to the sum of the first six mod 36; for
        // example, "1000001" passes.
        if ((sumChar - tmpCharArray[6].code) % 36 != tmpCharArray[6].code) return 1

        // The first and second groups of three symbols each decode as a base-36 number from their
        // first value and successive differences mod 36.
        var valueInt2 = (tmpCharArray[2].code + 36 - tmpCharArray[1].code) % 36
        var valueInt3 = (tmpCharArray[1].code + 36 - tmpCharArray[0].code) % 36
        val valueInt4 = (tmpCharArray[5].code + 36 - tmpCharArray[4].code) % 36
        val valueInt5 = (tmpCharArray[4].code + 36 - tmpCharArray[3].code) % 36

        val valueInt6 = tmpCharArray[0].code + valueInt3 * 36 + valueInt2 * 36 * 36
        val valueInt7 = tmpCharArray[3].code + valueInt5 * 36 + valueInt4 * 36 * 36

        if (valueInt6 > valueInt7 || valueInt6 < 19000 || valueInt7 >= 22000) return 1

        return if (valueInt6 > level) 3
        else if (valueInt7 < level) 2
        else 0
    }
}
