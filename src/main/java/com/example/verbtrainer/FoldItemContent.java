/*
 * Item content for a lazy list of DictEntry values, where each entry is either a single Row or a
 * Fold holding several WordItems. A Row is drawn with dictRow. A Fold becomes a column holding a
 * DictFoldRow header and, while the fold's word is in foldOpen, each of its items drawn with
 * dictRow. foldOpen is the shared open state: the header's FoldToggleAction adds or removes the
 * word, and because composition reads that snapshot list, the change leads to recomposition. Each
 * branch sits in its own replace group, so rows, folds and open states keep separate slots.
 */
package com.example.verbtrainer;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class FoldItemContent implements Function4 {
    private final List<DictEntry> items;
    private final Function3<WordItem, Composer, Integer, Unit> dictRow;
    private final SnapshotStateList<String> foldOpen;

    public FoldItemContent(List<DictEntry> items, Function3<WordItem, Composer, Integer, Unit> dictRow,
            SnapshotStateList<String> foldOpen) {
        this.items = items;
        this.dictRow = dictRow;
        this.foldOpen = foldOpen;
    }

    /**
     * Untyped Function4 entry point: it unboxes index and changed, calls the typed overload, and
     * returns Unit.
     */
    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The scope and index flags are filled from composer.changed only where the caller left them
     * unset. The body is then skipped only when dirty masked with 0x93 equals 0x92.
     */
    public void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty;
        if ((changed & 0x6) == 0) {
            dirty = (composer.changed(scope) ? 0x4 : 0x2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 0x20 : 0x10;
        }
        if (composer.shouldExecute((dirty & 0x93) != 0x92, dirty & 0x1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // Throws for an index outside items.
            DictEntry entry = items.get(index);
            composer.startReplaceGroup(-501899287);
            ComposerKt.sourceInformation(composer, "CN(entry):DictionaryScreen.kt#x9vy63");
            // Row and Fold each get their own replace group, so when the entry at this index
            // changes kind, one kind's slots are not reused for the other.
            if (entry instanceof DictEntry.Row) {
                composer.startReplaceGroup(1784926369);
                ComposerKt.sourceInformation(composer, "822@49944L19");
                dictRow.invoke(((DictEntry.Row) entry).getItem(), composer, 48);
                composer.endReplaceGroup();
            } else {
                // Any other DictEntry subtype opens and closes an empty group before throwing, so
                // the group start and end calls stay balanced.
                if (!(entry instanceof DictEntry.Fold)) {
                    composer.startReplaceGroup(1784925018);
                    composer.endReplaceGroup();
                    throw new NoWhenBranchMatchedException();
                }
                composer.startReplaceGroup(-501773242);
                ComposerKt.sourceInformation(composer, "825@50120L389");
                DictEntry.Fold fold = (DictEntry.Fold) entry;
                // Reading the snapshot list during composition ties this item to foldOpen, so
                // adding or removing the word redraws it.
                boolean open = foldOpen.contains(fold.getWord());
                // Column with 4dp spacing: the fold header, followed by its rows while open.
                Arrangement.Vertical arrangement = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(4.0F));
                ComposerKt.sourceInformationMarkerStart(composer, 1341605231,
                        "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo");
                Modifier modifier = Modifier.Companion_2;
                // Children stack vertically, aligned to the start edge, with 4dp between them.
                MeasurePolicy policy = ColumnKt.columnMeasurePolicy(arrangement, Alignment.Companion_2.getStart(),
                        composer, 6);
                ComposerKt.sourceInformationMarkerStart(composer, -1159599143,
                        "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh");
                // The composite key hash, composition locals and materialized modifier are
                // gathered before the node is started, then written into it below.
                int keyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
                CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
                Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
                Function0<ComposeUiNode> factory = ComposeUiNode.Companion_2.getConstructor();
                ComposerKt.sourceInformationMarkerStart(composer, -553112988,
                        "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
                if (!(composer.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                }
                // On first composition a new layout node is made from the factory; on later
                // compositions the existing node is used.
                composer.startReusableNode();
                if (composer.getInserting()) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                // Each set_impl_2 call writes its value to the node. The key hash goes through
                // init_impl_2, which Compose's Updater applies only when the node is created.
                Composer updater = Updater.constructor_impl(composer);
                Updater.set_impl_2(updater, policy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
                Updater.set_impl_2(updater, localMap, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
                Updater.init_impl_2(updater, keyHash, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
                Updater.reconcile_impl(updater, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
                Updater.set_impl_2(updater, materialized, ComposeUiNode.Companion_2.getSetModifier());
                ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo");
                ComposerKt.sourceInformationMarkerStart(composer, -791548344,
                        "C826@50246L147,826@50215L178:DictionaryScreen.kt#x9vy63");
                List<WordItem> foldItems = fold.getItems();
                // The toggle is rebuilt on first run or when open, foldOpen or the entry changes;
                // otherwise the stored one is reused. Rebuilding on a change of open matters
                // because FoldToggleAction keeps the open value it was built with. A stale action
                // built with false would add the word again rather than remove it.
                ComposerKt.sourceInformationMarkerStart(composer, 667203722, "CC(remember):DictionaryScreen.kt#9igjgp");
                // The non-short-circuit | makes all three changed calls run every time, so each
                // input's record stays in step from run to run.
                boolean inputsChanged = composer.changed(open) | composer.changed(foldOpen) | composer.changed(entry);
                Object toggle = composer.rememberedValue();
                if (inputsChanged || toggle == Composer.Companion_2.getEmpty()) {
                    toggle = new FoldToggleAction(open, foldOpen, entry);
                    composer.updateRememberedValue(toggle);
                }
                Function0 onToggle = (Function0) toggle;
                ComposerKt.sourceInformationMarkerEnd(composer);
                // The header receives the fold's items, its open state and the toggle action.
                DictionaryItemsKt.DictFoldRow(foldItems, open, onToggle, composer, 0);
                // Open and closed use different group keys, so the rows shown while open have
                // their own slots and the closed group stays empty. For example, going from closed
                // to open inserts one dictRow call per fold item.
                if (open) {
                    composer.startReplaceGroup(-791320588);
                    ComposerKt.sourceInformation(composer, "*829@50462L11");
                    for (WordItem item : fold.getItems()) {
                        dictRow.invoke(item, composer, 48);
                    }
                } else {
                    composer.startReplaceGroup(-841370677);
                }
                // Closes whichever of the two groups was started above.
                composer.endReplaceGroup();
                // Markers close in reverse order of opening: the two Column-content markers, then
                // the node, then the ReusableComposeNode, Layout and Column markers.
                ComposerKt.sourceInformationMarkerEnd(composer);
                ComposerKt.sourceInformationMarkerEnd(composer);
                composer.endNode();
                ComposerKt.sourceInformationMarkerEnd(composer);
                ComposerKt.sourceInformationMarkerEnd(composer);
                ComposerKt.sourceInformationMarkerEnd(composer);
                composer.endReplaceGroup();
            }
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Nothing changed, so this item's previous output is kept.
        composer.skipToGroupEnd();
    }
}
