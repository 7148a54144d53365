package com.ixtafen.cross_stitch.dialog

/**
 * The constructor is protected and hands BaseAlertDialog a null context.
 */
class SubscribeSuccessDialog protected constructor() : BaseAlertDialog(null)
