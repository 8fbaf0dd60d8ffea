/*
 * Dagger module that hands out the Context given at construction and a SharedPref built from that
 * Context, both under ApplicationScope.
 */
package com.solrania.tusker.provider

import android.content.Context

import com.solrania.tusker.preference.SharedPref

import dagger.Module
import dagger.Provides

@Module
class ApplicationModule(private val context: Context) {

    @ApplicationScope
    @Provides
    fun provideAppContext(): Context {
        return context
    }

    @ApplicationScope
    @Provides
    fun provideSharedPref(): SharedPref {
        // Scoping means each component builds this wrapper once, and MODE_PRIVATE keeps the file
        // to this app.
        return SharedPref(context.getSharedPreferences("TusPref", Context.MODE_PRIVATE))
    }
}
