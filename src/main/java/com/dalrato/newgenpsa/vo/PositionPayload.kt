package com.dalrato.newgenpsa.vo

/**
 * The current position with the ones cached since the last successful send.
 */
data class PositionPayload(val position: Position, val cache: List<Position>)
