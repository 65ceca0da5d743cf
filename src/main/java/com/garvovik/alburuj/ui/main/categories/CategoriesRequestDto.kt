/*
 * Request model carrying one string field, lan, for categories.
 */
package com.garvovik.alburuj.ui.main.categories

class CategoriesRequestDto(
        val lan: String
)
