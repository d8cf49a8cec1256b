package com.drarezo.favorites

/**
 * A screen whose list can go into selection mode (and back).
 */
interface Selectable {
    fun enableSelect(enable: Boolean)
}
