/*
 * Loads the labels for the city's slug and returns the one nearest the coordinates, or null when
 * none load.
 */
package com.obrolio.upiwallet.ui.detail

import android.content.Context
import com.obrolio.upiwallet.domain.insights.CityMapLoader
import com.obrolio.upiwallet.domain.insights.MappedCity
import com.obrolio.upiwallet.domain.insights.nearestLabel

suspend fun nearestCityLabel(ctx: Context, city: MappedCity, lat: Double, lng: Double): String? =
    CityMapLoader.loadLabels(ctx, city.slug)?.let { nearestLabel(it, lat, lng) }
