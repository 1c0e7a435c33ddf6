package com.example.verbtrainer

import androidx.compose.ui.text.AnnotatedString

/** One laid-out line of the justified paragraph. */
internal class JustifiedLine(val from: Int, val to: Int, val shown: AnnotatedString)
