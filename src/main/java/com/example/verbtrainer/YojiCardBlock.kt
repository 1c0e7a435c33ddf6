package com.example.verbtrainer

import androidx.compose.runtime.Composable

/** The word's yojijukugo or proverb entry; the link opens it in the reference. */
@Composable
fun YojiCardBlock(vm: QuizViewModel, item: YojiKotowaza.Item) {
    RefCardBlock(item.word + " (" + item.reading + ")", ruEn(item.meaningRu, item.meaningEn),
        ruEn(item.literalRu, item.literalEn)) { vm.yojiArticleRequest = item.word }
}
