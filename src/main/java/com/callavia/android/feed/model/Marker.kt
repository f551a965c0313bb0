/*
 * One entry of recent markers: an id and a display title.
 */
package com.callavia.android.feed.model

data class Marker(val id: String, val title: String)
