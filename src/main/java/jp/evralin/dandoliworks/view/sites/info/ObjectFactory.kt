package jp.evralin.dandoliworks.view.sites.info

import b.a.b.a_2

internal class ObjectFactory private constructor() : () -> a_2 {
    override fun invoke() = create

    /**
     * A getter, so each read or invoke() builds a new a_2.
     */
    val create
        get() = a_2()

    companion object {
        val instance = ObjectFactory()
    }
}
