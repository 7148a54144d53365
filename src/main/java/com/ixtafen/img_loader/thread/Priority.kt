package com.ixtafen.img_loader.thread

/**
 * Order in which [TaskExecutor] starts waiting tasks: RUN_NOW first, HTTP_TASK last.
 */
enum class Priority {
    RUN_NOW, NORMAL, HTTP_TASK
}
