/*
 * Each invocation returns Particles.load for the stored context.
 */
package com.example.verbtrainer

import android.content.Context

internal class ParticlesLoader(private val ctx: Context) {
    operator fun invoke(): ParticlesData = Particles.load(ctx)
}
