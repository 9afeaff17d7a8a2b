package app.ads

import a.d.b.c.a.n

/**
 * The single override has an empty body, so this listener has no effect.
 */
class EmptyAdListener : n.a_2() {
    override fun a() {

    }
}
