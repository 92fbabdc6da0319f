package unnamed

/**
 * Definition Module - helper to declare a set of Definitions
 */
class ModuleBuilder(
    val defaultCreateAtStart: Boolean,
    val defaultOverride: Boolean
) {
    val definitions = ArrayList<i8<*>>()
    val scopes = ArrayList<tz0>()

    /**
     * Add a new definition to this module
     */
    fun <T> addDefinition(definition: i8<T>, options: vm0) {
        // Options are applied before storing, so each stored definition already carries its final
        // flags.
        applyOptions(definition, options)
        definitions.add(definition)
    }

    fun addScope(scopeDefinition: tz0) {
        this.scopes.add(scopeDefinition)
    }

    /**
     * The scope is added only after its block returns. If the block throws, the scope is left out.
     */
    fun scope(scopeName: jt0, scopeSet: tz0.() -> Unit) {
        val newScope = tz0(scopeName)
        scopeSet.invoke(newScope)
        addScope(newScope)
    }

    private fun applyOptions(definition: i8<*>, options: vm0) {
        // A true from either source wins, so a per-definition false cannot switch off a true
        // module default.
        definition.g().c(options.b() || defaultCreateAtStart)
        definition.g().d(options.a() || defaultOverride)
    }
}
