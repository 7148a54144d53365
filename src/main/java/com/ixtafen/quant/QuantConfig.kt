package com.ixtafen.quant

/**
 * Settings of [Quantizer.quantize]: the most colours the result may hold, the refinement passes
 * after the median cut, and the centre shift (per channel) below which the passes stop early.
 */
class QuantConfig private constructor(val iterations: Int, val colorCount: Int, val threshold: Float) {

    class Builder {
        private var iterations = 3
        private var colorCount = 32
        private var threshold = 0f

        fun setIterations(iterations: Int) = apply { this.iterations = iterations }

        fun setColorCount(colorCount: Int) = apply { this.colorCount = colorCount }

        fun setThreshold(threshold: Float) = apply { this.threshold = threshold }

        fun build() = QuantConfig(iterations, colorCount, threshold)
    }
}
