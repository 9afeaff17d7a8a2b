/*
 * A coroutine exception handler, registered under a key the caller supplies, whose handleException
 * does nothing, so any failure it receives is dropped unlogged.
 */
package com.melvalia.video.status.whatsapp.main

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SilentExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        //抑制异常继续抛出
    }
}
