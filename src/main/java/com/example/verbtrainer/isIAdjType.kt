package com.example.verbtrainer

/**
 * True for an い-adjective type: "i", or "ix" for いい/よい, which conjugate on よ. Every other
 * value ("na" included) is a な-adjective.
 */
fun isIAdjType(type: String): Boolean = type == "i" || type == "ix"
