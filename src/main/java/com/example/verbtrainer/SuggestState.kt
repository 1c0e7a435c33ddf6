package com.example.verbtrainer

// Состояние окна предложения слова: обработчик перехода к форме.
internal class SuggestState(
    val onOpenForm: () -> Unit,
)
