/*
 * Turns the activity's view tree into the data that the inspect and verify_ui methods return. Each
 * direct child of the content view becomes a root, which is walked twice. The unmerged walk gives
 * one node per visible view with its own text. In the merged walk, a clickable view absorbs its
 * subtree's text and hides its descendants. verify_ui searches the merged texts for a substring.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.github.calnotro.fixthis.compose.core.model.FixThisNode
import io.github.calnotro.fixthis.compose.core.model.FixThisRect
import kotlinx.serialization.json.*

internal class InspectHandler(private val activity: Activity) : BridgeMethodHandler {
    override val method = "inspect"
    override suspend fun handle(params: JsonObject) = buildJsonObject {
        // This is optional; it is null when absent or JSON null and is passed on to
        // SystemUiDetector.
        val currentFocusOutput = params["currentFocusOutput"]?.jsonPrimitive?.contentOrNull
        put("orientation", mapOrientation(activity.resources.configuration.orientation))
        put("windowMode", inferWindowMode(activity))
        put("systemUi", SystemUiDetector.detect(activity, currentFocusOutput))
        put("roots", bridgeJson.encodeToJsonElement(inspectRoots(activity)))
    }
}

internal class VerifyUiHandler(private val activity: Activity) : BridgeMethodHandler {
    override val method = "verify_ui"
    override suspend fun handle(params: JsonObject): JsonElement {
        // getValue throws when expectedText is missing, which gives an error reply.
        val expectedText = params.getValue("expectedText").jsonPrimitive.content
        // The first merged text containing expectedText wins, searching roots in order and then
        // depth-first, so Wi-Fi matches the row's Wi-Fi On.
        val matchedText = inspectRoots(activity).flatMap { it.mergedNodes }.mapNotNull { it.text }
            .firstOrNull { expectedText in it }
        val message = "\"$expectedText\" is not on screen".takeIf { matchedText == null }
        return bridgeJson.encodeToJsonElement(BridgeUiVerificationResult(matchedText != null, expectedText, matchedText, message))
    }
}

internal fun inspectRoots(activity: Activity): List<BridgeInspectedRoot> =
    children(activity.findViewById<View>(android.R.id.content) as ViewGroup).mapIndexed { index, root ->
        BridgeInspectedRoot(index, boundsInWindow(root), nodes(root, merged = true), nodes(root, merged = false))
    }

/** Visible views depth-first; merged, a clickable view takes in its descendants' texts (as a screen reader). */
private fun nodes(root: View, merged: Boolean): List<FixThisNode> {
    val nodes = mutableListOf<FixThisNode>()
    fun visit(view: View, parentId: Int?) {
        // An invisible or gone view is skipped along with its whole subtree; a hidden root yields
        // an empty list.
        if (view.visibility != View.VISIBLE) return
        // The id is the list index, so a parent id always points back to an earlier entry.
        val id = nodes.size
        val mergesChildren = merged && view.isClickable
        // The unmerged subtree walk includes the view itself, so the merged text joins its own
        // text and its descendants' texts with spaces; a row holding Wi-Fi and On gives Wi-Fi On,
        // and no text at all gives null.
        val text = if (mergesChildren) {
            nodes(view, merged = false).mapNotNull { it.text }.joinToString(" ").ifEmpty { null }
        } else {
            ((view as? TextView)?.text ?: view.contentDescription)?.toString()?.ifEmpty { null }
        }
        nodes += FixThisNode(id, parentId, text, boundsInWindow(view))
        // Descendants of a merging view get no nodes of their own.
        if (view is ViewGroup && !mergesChildren) children(view).forEach { visit(it, id) }
    }
    visit(root, null)
    return nodes
}

private fun children(group: ViewGroup) = (0 until group.childCount).map(group::getChildAt)

private fun boundsInWindow(view: View): FixThisRect {
    val location = IntArray(2).also(view::getLocationInWindow)
    // The right and bottom edges add the size to the top-left corner: a view at (0,40) of 100x20
    // gives (0,40,100,60).
    return FixThisRect(location[0], location[1], location[0] + view.width, location[1] + view.height)
}
