/*
 * Two action kinds, CHECK and GENERATE, with no attached data.
 */
package com.example.verbtrainer

enum class LlmAction {
    CHECK, GENERATE,
}
