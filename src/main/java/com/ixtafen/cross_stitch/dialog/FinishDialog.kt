package com.ixtafen.cross_stitch.dialog

// Empty dialog; construction always fails because no context is passed on.
class FinishDialog protected constructor(): BaseAlertDialog(null!!)
