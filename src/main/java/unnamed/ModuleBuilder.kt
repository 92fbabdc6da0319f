/*
 * Collects Koin bean definitions and scope definitions for one module into two public lists. Each
 * added definition has its createdAtStart and override flags set from its own options or the
 * builder's defaults. scope builds a ScopeDefinition, lets the caller's block fill it, and then
 * stores it.
 */
package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Options
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.ScopeDefinition

/**
 * Definition Module - helper to declare a set of Definitions
 */
class ModuleBuilder(
    val defaultCreateAtStart: Boolean,
    val defaultOverride: Boolean
) {
    val definitions = ArrayList<BeanDefinition<*>>()
    val scopes = ArrayList<ScopeDefinition>()

    /**
     * Add a new definition to this module
     */
    fun <T> addDefinition(definition: BeanDefinition<T>, options: Options) {
        applyOptions(definition, options)
        definitions.add(definition)
    }

    fun addScope(scopeDefinition: ScopeDefinition) {
        this.scopes.add(scopeDefinition)
    }

    fun scope(scopeName: Qualifier, scopeSet: ScopeDefinition.() -> Unit) {
        val newScope = ScopeDefinition(scopeName)
        // The scope is stored only after the block returns, so a block that throws leaves scopes
        // unchanged.
        scopeSet.invoke(newScope)
        addScope(newScope)
    }

    private fun applyOptions(definition: BeanDefinition<*>, options: Options) {
        // A builder default can only turn a flag on: with defaultCreateAtStart true, every
        // definition is marked created at start, whatever its options say.
        definition.options.isCreatedAtStart = options.isCreatedAtStart || defaultCreateAtStart
        definition.options.override = options.override || defaultOverride
    }
}
