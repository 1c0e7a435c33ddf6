/*
 * Holds one particle group: an id plus three text labels.
 */
package com.example.verbtrainer

data class ParticleGroup(val id: String, val jp: String, val ru: String, val en: String)
