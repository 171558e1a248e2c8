/*
 * Supplies the marker icons for the clustering library, which calls the two render hooks before it
 * adds each marker; each hook sets the icon on the options it is given. Clusters get their size
 * written in a square text view, which an icon generator lays over the oval drawable and turns
 * into a bitmap.
 */
package com.zalderia.ui.map

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.widget.LinearLayout
import com.zalderia.bmstest.R
import com.zalderia.helpers.MarkerIconFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView

/**
 * Single places get a tinted marker icon; clusters get their item count drawn on an oval
 * background.
 */
class ClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<PlaceItem>,
    private val markerColorResId: Int,
    private val clusterColorResId: Int
) : DefaultClusterRenderer<PlaceItem>(context, map, clusterManager) {

    /**
     * Holds the text view built by the latest cluster render and is assigned only there, so
     * reading it before any cluster has rendered throws.
     */
    private lateinit var textView: SquareTextView

    /**
     * Every item shares the same drawable, tinted with markerColorResId.
     */
    override fun onBeforeClusterItemRendered(item: PlaceItem?, markerOptions: MarkerOptions?) {
        // Options may be null, in which case no icon is set and the call passes straight to the
        // base class.
        markerOptions?.icon(MarkerIconFactory.createMarkerIcon(context, R.drawable.ic_map_marker, markerColorResId))
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<PlaceItem>?, markerOptions: MarkerOptions?) {
        val textView = SquareTextView(context)
        // If the cluster is null, the label is the literal text "null", because toString is called
        // on the nullable size.
        textView.text = cluster?.size.toString()
        // The dimension is read in pixels, so the pixel unit keeps it from being scaled a second
        // time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.cluster_text))
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorOnPrimary))

        val parms = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp, so the spacing around the count shrinks on denser
        // screens.
        parms.setMargins(24, 24, 24, 24)
        textView.layoutParams = parms

        this.textView = textView

        // A new generator and a new bitmap are made for every cluster render; nothing is cached
        // between clusters.
        val iconGenerator = IconGenerator(context)
        iconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_shape_marker))
        iconGenerator.setContentView(this.textView)
        val icon = iconGenerator.makeIcon()
        markerOptions?.icon(BitmapDescriptorFactory.fromBitmap(icon))
        // make clusters even if there would be only one item in it.
        setMinClusterSize(1)
    }
}
