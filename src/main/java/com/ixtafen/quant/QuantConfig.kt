package com.ixtafen.quant

/**
 * How [Quantizer] reduces a bitmap's colours: at most [colorCount] colours, found in at most
 * [iterations] rounds, stopping early once no colour moves more than [threshold].
 */
class QuantConfig private constructor(val iterations: Int, val colorCount: Int, val threshold: Float) {
    class Builder {
        private var iterations = 3
        private var colorCount = 16
        private var threshold = 0f

        fun setIterations(iterations: Int) = apply { this.iterations = iterations }
        fun setColorCount(colorCount: Int) = apply { this.colorCount = colorCount }
        fun setThreshold(threshold: Float) = apply { this.threshold = threshold }
        fun build() = QuantConfig(iterations, colorCount, threshold)
    }
}
