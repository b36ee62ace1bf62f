/*
 * Serializable models: a rectangle given by its four edges, and a node that names its parent by id
 * instead of nesting.
 */
package io.github.calnotro.fixthis.compose.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FixThisRect(val left: Int, val top: Int, val right: Int, val bottom: Int)

@Serializable
data class FixThisNode(val id: Int, val parentId: Int?, val text: String?, val boundsInWindow: FixThisRect)
