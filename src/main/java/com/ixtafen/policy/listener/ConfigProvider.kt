package com.ixtafen.policy.listener

/**
 * Caller's settings handed along the real-name dialogs; they only keep and pass it on.
 */
interface ConfigProvider
