/*
 * Renders one of several fixed Compose layouts around a single composable content lambda, chosen
 * by an integer case index fixed at construction. The object is called as a two-argument function
 * with a Composer and a changed-flags integer, and invoke dispatches on the case index. Some cases
 * emit a Column or Box layout node directly through the composer, while others hand the content to
 * another composable. Every directly emitted layout follows the same order of calls: open groups,
 * create or reuse the node, set the measure policy, composition locals and key hash, apply the
 * modifier, call the content, then close the node and groups in reverse.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import app.chat.SettingsCard
import kotlin.jvm.internal.Lambda
import v4.ProvideStyledContent

/**
 * Function object of arity two; its only state is the two fields below, both set once in a
 * constructor.
 */
class SettingsContentLambda6 : Lambda<Any?>, Function2<Any?, Any?, Any?> {

    @JvmField
    val caseIndex: Int

    @JvmField
    val content: ComposableLambda

    /**
     * Always selects case 2 regardless of the second argument, which is not read.
     */
    constructor(content: ComposableLambda, ignored: Int) : super(2) {
        caseIndex = 2
        this.content = content
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both arguments are cast unchecked, so anything other than a Composer and a Number throws
        // ClassCastException.
        val composer = p1 as Composer
        val changed = (p2 as Number).toInt()
        when (caseIndex) {
            0, 1, 7 -> {
                // Skips only when the composer allows skipping and the masked flags equal 2; e.g.
                // changed = 2 gives 2 and 11 = 2 and can skip, while changed = 10 gives 10 and
                // runs the body.
                if ((changed and 11) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // Column layout hosting the content in a column scope
                composer.startReplaceableGroup(-483455358)
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val factory = ComposeUiNode.Constructor
                val materializer = modifierMaterializerOf(Modifier) as ComposableLambda
                composer.startReusableNode()
                // On first composition a new layout node is created; on recomposition the existing
                // node at this position is reused, so the setters below update it in place.
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // Keeping the key hash as a remembered value means it is pushed to the node only
                // on insertion or when it differs from the stored hash, avoiding a redundant apply
                // on every recomposition.
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, setCompositeKeyHash)
                }
                // The modifier is materialized only after the node's measure policy and locals are
                // set; here it is built from the bare Modifier, so the column gets no extra
                // modifiers.
                materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                // The content receives the shared ColumnScopeInstance as its receiver, so
                // column-only modifiers are available to it.
                content.invoke(ColumnScopeInstance, composer, 6)
                composer.endReplaceableGroup()
                // Ends must mirror the starts exactly: the inner group, then the node, then the
                // two outer groups; an unbalanced sequence breaks the composer's group structure.
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            // Delegates entirely to another composable with no skip check here; its flags come
            // from updateChangedFlags on a constant rather than from changed.
            2 -> j0.f_2.b(content, composer, updateChangedFlags(439))
            3, 4 -> {
                // Same body as the first column branch but with mask 3; e.g. changed = 3 gives 3
                // and runs, while changed = 6 gives 2 and can skip.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // Column layout hosting the content in a column scope
                composer.startReplaceableGroup(-483455358)
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val factory = ComposeUiNode.Constructor
                val materializer = modifierMaterializerOf(Modifier) as ComposableLambda
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, setCompositeKeyHash)
                }
                materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                content.invoke(ColumnScopeInstance, composer, 6)
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            5 -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // Builds a weight element of 1.0 with fill enabled and passes it through b_2.m
                // with further fixed arguments; the weight check requires a value above zero.
                val modifier = if (1.0f > 0.0) {
                    androidx.compose.foundation.layout.b_2.m(LayoutWeightElement(1.0f, true), 0, 0.0f, 0, 0.0f, 10)
                } else {
                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                }
                // Box layout with the weighted modifier
                composer.startReplaceableGroup(733328855)
                // The box aligns its child at top start and does not pass its minimum constraints
                // down.
                val measurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val factory = ComposeUiNode.Constructor
                val materializer = modifierMaterializerOf(modifier) as ComposableLambda
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, setCompositeKeyHash)
                }
                materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                // Box content is invoked without a scope receiver.
                content.invoke(composer, 0)
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            6 -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // Tagging this box with the layout id Container lets a parent layout find its
                // measurable by that id.
                val modifier = Modifier.layoutId("Container")
                // Box layout that propagates its minimum constraints to the content
                composer.startReplaceableGroup(733328855)
                // With minimum constraints passed down, the content cannot measure smaller than
                // the box's own minimum size.
                val measurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, true, composer)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val factory = ComposeUiNode.Constructor
                val materializer = modifierMaterializerOf(modifier) as ComposableLambda
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, setCompositeKeyHash)
                }
                materializer.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                content.invoke(composer, 0)
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            // Case 8 and the default both wrap the content in another composable and pass a fixed
            // value through updateChangedFlags instead of the incoming changed.
            8 -> SettingsCard(content, composer, updateChangedFlags(7))
            else -> ProvideStyledContent(content, composer, updateChangedFlags(7))
        }
        // Every branch ends in Unit, which satisfies the Function2 contract of returning Any?.
        return Unit
    }

    /**
     * The Byte parameter only gives this constructor a distinct signature; its value is not read.
     */
    constructor(content: ComposableLambda, caseIndex: Int, marker: Byte) : super(2) {
        this.caseIndex = caseIndex
        this.content = content
    }

    /**
     * The first Int is not read; the second becomes the case index.
     */
    constructor(content: ComposableLambda, ignored: Int, caseIndex: Int) : super(2) {
        this.caseIndex = caseIndex
        this.content = content
    }
}
