package com.ixtafen.cross_stitch.dialog

import android.content.Context

/**
 * The constructor is protected.
 */
class SubscribeSuccessDialog protected constructor(context: Context) : BaseAlertDialog(context)
