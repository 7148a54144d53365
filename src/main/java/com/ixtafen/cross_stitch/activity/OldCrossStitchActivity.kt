package com.ixtafen.cross_stitch.activity

import com.ixtafen.cross_stitch.activity.base.PortraitActivity

/**
 * Placeholder until step 8 writes the stitching editor; for now an empty page, so that its starters compile.
 */
class OldCrossStitchActivity : PortraitActivity()
