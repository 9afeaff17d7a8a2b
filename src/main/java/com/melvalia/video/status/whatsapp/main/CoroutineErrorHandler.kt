/*
 * A coroutine context element under whatever key it is given, which also serves as a
 * CoroutineExceptionHandler; handleException silently discards every exception it receives.
 */
package com.melvalia.video.status.whatsapp.main

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

    }

}
