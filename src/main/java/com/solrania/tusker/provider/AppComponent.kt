/*
 * Dagger component that exposes the application-scoped Context and SharedPref from
 * ApplicationModule, so both are shared for the component's lifetime.
 */
package com.solrania.tusker.provider

import android.content.Context

import com.solrania.tusker.preference.SharedPref

import dagger.Component

@ApplicationScope
@Component(modules = [ApplicationModule::class])
interface AppComponent {
    fun getAppContext(): Context
    fun getSharedPref(): SharedPref
}
