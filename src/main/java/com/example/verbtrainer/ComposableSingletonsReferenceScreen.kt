/*
 * Keeps the reference screen's list pieces as fixed composable lambdas stored once on an object,
 * so each use shares the same instance. None of them reads local state. The index-taking ones
 * ignore their Int argument.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free composable lambdas used by the reference screen lists.
object ComposableSingletonsReferenceScreen {

    /**
     * Emits a zero-height spacer, so the item occupies no vertical space whatever index it
     * receives.
     */
    internal val `lambda$151524665`: @Composable LazyItemScope.(Int) -> Unit = { Spacer(Modifier.height(0.dp)) }

    internal val `lambda$61561486`: @Composable LazyItemScope.(Int) -> Unit = { Spacer(Modifier.height(0.dp)) }

    /**
     * Lets an indexed item slot show the keigo table header, ignoring the index.
     */
    internal val keigoTableHeader: @Composable LazyItemScope.(Int) -> Unit = { ReferenceKeigoTableHeader() }

    /**
     * Passes the English and Russian wording to tr, with fixed padding around the paragraph.
     */
    internal val keigoLayersParagraph: @Composable ColumnScope.() -> Unit = { KeigoParagraph(tr("Polite speech has three layers. 尊敬語 (respectful) raises the other person: it is used about what THEY do. 謙譲語 (humble) lowers yourself: it is used about what YOU do for them. 丁寧語 (polite) is simply です and ます – courteous toward the listener, without raising or lowering anyone.", "У вежливой речи три слоя. 尊敬語 (уважительная) возвышает собеседника – о том, что делает ОН. 謙譲語 (скромная) принижает себя – о том, что делаете ВЫ для него. 丁寧語 (вежливая) – просто です и ます: учтивость к слушателю, никого не возвышая и не принижая."), Modifier.padding(horizontal = 11.dp, vertical = 7.dp)) }

    /**
     * Reads keigoLayersParagraph when the object initialises, so that property must stay declared
     * above this one.
     */
    internal val keigoIntro: @Composable LazyItemScope.() -> Unit = { KeigoCGroup(content = keigoLayersParagraph) }

    /**
     * Fills the width and adds 12dp top spacing above the empty-state message.
     */
    internal val noKanjiForRadical: @Composable LazyItemScope.() -> Unit = { EmptyState(tr("No kanji with this radical in the dictionary", "В словаре нет кандзи с этим ключом"), Modifier.fillMaxWidth().padding(top = 12.dp)) }

    internal val radicalIntro: @Composable LazyItemScope.() -> Unit = { RadicalIntro() }

    internal val `lambda$-369791478`: @Composable LazyItemScope.(Int) -> Unit = { Spacer(Modifier.height(0.dp)) }

    internal val listGap: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }

    /**
     * Unlike noKanjiForRadical, passes no modifier to EmptyState.
     */
    internal val nothingFound: @Composable LazyItemScope.() -> Unit = { EmptyState(tr("Nothing found", "Ничего не найдено")) }
}
