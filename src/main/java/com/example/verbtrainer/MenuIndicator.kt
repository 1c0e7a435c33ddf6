/*
 * Lists three indicator kinds for menu entries: radio, check and switch.
 */
package com.example.verbtrainer

enum class MenuIndicator { RADIO, CHECK, SWITCH }
