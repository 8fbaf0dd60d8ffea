/*
 * Dagger scope for bindings that have one instance per component; its retention defaults to
 * runtime.
 */
package com.solrania.tusker.provider

import javax.inject.Scope

@Scope
@Retention
annotation class ApplicationScope
