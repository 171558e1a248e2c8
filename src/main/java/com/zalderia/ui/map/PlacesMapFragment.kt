/*
 * Shows places as clustered markers on a Google map, with a detail card for the tapped marker.
 * Lifecycle calls are forwarded to mapView. When the map is ready, location permission is checked.
 * When it has loaded, the cluster manager is built and the presenter is asked for places, which
 * come back through showPlaces. The presenter also moves the camera through showUserLocation and
 * asks for the geo-push prompt through showLocationPrompt. The "isFromMainScreen" argument chooses
 * between a back arrow with a locked drawer and a menu icon that opens the drawer.
 */
package com.zalderia.ui.map

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.Adapters.ImagePagerAdapter
import com.zalderia.helpers.util.lockDrawer
import com.zalderia.helpers.util.tintRatingBar
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.popups.AlertDialogs
import com.zalderia.popups.ConfirmDialogs
import com.zalderia.service.geopush.GeoPushControlService
import com.zalderia.staff.models.Place
import com.zalderia.staff.models.UserLocation
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.place.PlaceActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import kotlinx.android.synthetic.main.fragment_places_map.*

class PlacesMapFragment : BaseFragment(), PlacesMapView {

    companion object {
        /**
         * The flag is stored under "isFromMainScreen" and read back in onViewCreated, where true
         * gives the back-arrow toolbar and locks the drawer.
         */
        fun newInstance(startedFromLink:Boolean): PlacesMapFragment{
            val fragment = PlacesMapFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromMainScreen",startedFromLink)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Assigned only inside the getMapAsync callback, so showUserLocation,
    // onRequestPermissionsResult and setUpClusterManager throw
    // UninitializedPropertyAccessException if they run before the map is delivered.
    lateinit var map: GoogleMap
    private lateinit var presenter: MapPresenter
    private lateinit var ac: AppCompatActivity
    // Built in setUpClusterManager once the map has loaded; showPlaces depends on that having
    // happened first.
    private lateinit var clusterManager: ClusterManager<PlaceItem>
    private var fromMainScreen = false
    // Holds the last list passed to showPlaces, replaced on each call.
    private val places = mutableListOf<Place>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The presenter is created before any view exists and needs a context, so the fragment
        // must already be attached here.
        presenter = MapPresenter(this, context!!)
    }

    override fun getLayoutId(): Int = R.layout.fragment_places_map

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The MapView must receive onCreate before getMapAsync and before the other lifecycle
        // calls forwarded below.
        mapView.onCreate(savedInstanceState)
        ac = activity as AppCompatActivity
        fromMainScreen = arguments!!.getBoolean("isFromMainScreen")

        if (fromMainScreen){
            ActivityToolbarSetup.setupToolbar(ac, R.string.places_title, R.drawable.ic_back)
            ac.findViewById<DrawerLayout>(R.id.root).lockDrawer()
        } else {
            ActivityToolbarSetup.setupToolbar(ac, R.string.places_title, R.drawable.ic_menu)
        }

        // The permission check sits inside the callback because isMyLocationEnabled needs the map.
        // Without permission a request is made, and onRequestPermissionsResult then either enables
        // the location layer or shows the default location.
        mapView.getMapAsync{ googleMap ->
            googleMap.uiSettings.isCompassEnabled = false
            googleMap.uiSettings.isMapToolbarEnabled = false

            map = googleMap

            if (hasLocationPermission()){
                map.isMyLocationEnabled = true
                presenter.showCurrentLocation()
            } else {
                requestLocationPermission()
            }

            // setUpClusterManager runs before loadPlaces, so showPlaces finds the cluster manager
            // ready, and markers are only added after the map has rendered.
            googleMap.setOnMapLoadedCallback {
                setUpClusterManager()
                presenter.loadPlaces()
            }
        }

        val ratingBar = requireView().findViewById<RatingBar>(R.id.placeRating)
        ratingBar.tintRatingBar(context!!)
        // Runs on every view creation, apart from the map callback.
        presenter.requestLocationIfNeeded()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // From the main screen, home goes back and unlocks the drawer that onViewCreated locked;
        // otherwise it opens the drawer from the start edge.
        if (item!!.itemId == android.R.id.home) {
            if (fromMainScreen){
                ac.onBackPressed()
                ac.findViewById<DrawerLayout>(R.id.root).unlockDrawer()
            } else {
                val root: DrawerLayout = ac.findViewById(R.id.root)
                root.openDrawer(Gravity.START)
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The listener is set here and removed in onPause, so it is only active while the fragment
        // is resumed; the card is also hidden on every resume.
        requireView().findViewById<FloatingActionButton>(R.id.myLocationButton).setOnClickListener {
            presenter.showCurrentLocation()
        }
        requireView().findViewById<CardView>(R.id.markerInfo).visibility = View.GONE
    }

    override fun onPause() {
        mapView.onPause()
        requireView().findViewById<FloatingActionButton>(R.id.myLocationButton).setOnClickListener(null)
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Here, while the fragment still holds its view, so the synthetic mapView is found.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun showPlaces(places: List<Place>) {
        if (!this.places.isEmpty()) this.places.clear()
        this.places.addAll(places)

        for (place in places) {
            val item = PlaceItem(place)
            clusterManager.addItem(item)
        }
        // Called once after all items are added, so reclustering happens a single time per list.
        clusterManager.cluster()
    }

    private fun setUpClusterManager(){
        clusterManager = ClusterManager(context, map)

        // Registered as the map's marker-click and camera-idle listener, the cluster manager
        // handles marker taps and reclusters after each camera move; a tap on empty map hides the
        // card and shows the location button again.
        map.setOnMarkerClickListener(clusterManager)
        map.setOnCameraIdleListener(clusterManager)
        map.setOnMapClickListener {
            if (markerInfo.visibility == View.VISIBLE){
                markerInfo.visibility = View.GONE
                myLocationButton.show()
            }
        }
        clusterManager.setRenderer(ClusterRenderer(context!!, map, clusterManager,
                R.color.marker_color, R.color.colorPrimary))

        // The distance-based algorithm groups markers that are close together on screen.
        clusterManager.setAlgorithm(com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm())

        clusterManager.setOnClusterClickListener {
            val position = it?.position

            // A null cluster or position falls back to latitude and longitude 0.
            val lat = position?.latitude ?: 0.toDouble()
            val lng = position?.longitude ?: 0.toDouble()
            // Zooms 1.5 levels further in, e.g. from 10 to 11.5, over 400 ms; returning true
            // consumes the click.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), map.cameraPosition.zoom + 1.5F), 400, null)
            return@setOnClusterClickListener true
        }

        clusterManager.setOnClusterItemClickListener(MarkerClickListener())
    }

    override fun showUserLocation(location: UserLocation?){
        // A null location throws on the !!; otherwise the camera moves to zoom 12 over 400 ms.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location!!.lat, location.lng), 12F), 400, null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permission request uses code 1001; any other code falls back to the default
        // location.
        val hasLocationPermissions = when(requestCode){
            1001 -> {
                // the result of the last requested permission decides
                var granted = false
                // E.g. [GRANTED, DENIED] gives false and [DENIED, GRANTED] gives true; an empty
                // array leaves false.
                for (result in grantResults) granted = result == PackageManager.PERMISSION_GRANTED
                granted
            }
            else -> false
        }

        if (hasLocationPermissions){
            map.isMyLocationEnabled = true
            presenter.showCurrentLocation()
        } else {
            presenter.showDefaultLocation()
        }
    }

    override fun showLocationPrompt() {
        // Confirming enables the cache and updates GeoPushControlService with the application
        // context; declining only disables the cache.
        ConfirmDialogs.showConfirm(context!!, getString(R.string.places_geo_push_request_alert),
                DialogInterface.OnClickListener{ _, _ ->
                    presenter.setCacheEnabled(true)
                    GeoPushControlService.updateService(App.getAppContext())
                },
                DialogInterface.OnClickListener{ _, _ ->
                    presenter.setCacheEnabled(false)
                })
    }

    private fun hasLocationPermission(): Boolean{
        // The result is the AND of FOREGROUND_SERVICE on P and above with both fine and coarse
        // location being granted.
        val hasForeground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            ActivityCompat.checkSelfPermission(activity!!,
                    android.Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }

        val hasLocation = ActivityCompat.checkSelfPermission(activity!!,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity!!,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        return hasForeground && hasLocation
    }

    // One request, as a second one fails while the first is pending; location comes last so its
    // result decides in onRequestPermissionsResult.
    private fun requestLocationPermission(){
        val location = arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // On P and above the array becomes [FOREGROUND_SERVICE, FINE, COARSE].
        requestPermissions(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            arrayOf(android.Manifest.permission.FOREGROUND_SERVICE) + location else location, 1001)
    }

    override fun onFragmentReady() {
        // Shows the server-error message, and its try-again button calls loadPlaces again.
        AlertDialogs.showMessageWithButton(context!!,
                getString(R.string.error_server_no_code),
                DialogInterface.OnClickListener { _, _ ->
                    presenter.loadPlaces()
                },
                getString(R.string.error_button_try_again))
    }

    private fun navigateToPlace(place: Place){
        // The google.navigation URI carries the place's lat,lng and is bound to the Google Maps
        // package; resolveActivity checks that an app can handle it before starting it, and a
        // toast is shown if none can.
        val gmmIntentUri = Uri.parse("google.navigation:q=${place.getLat()},${place.getLng()}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            .setPackage("com.google.android.apps.maps")

        val context = this.context!!

        if (mapIntent.resolveActivity(context.packageManager) != null){
            startActivity(mapIntent)

        } else {
            Toast.makeText(context, "Google map app isn't available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun dialPhone(phone: String){
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    private fun sharePlace(place: Place){
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // The shared text puts the short address between two fixed lines, and the chooser lets the
        // user pick the receiving app.
        val shareBody = "Я тут был!\n " + place.addressTextShort + "\nМне понравилось!"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, context!!.resources.getString(R.string.share)))
    }

    // Inner, so it can reach the fragment's views, presenter and helpers.
    private inner class MarkerClickListener: ClusterManager.OnClusterItemClickListener<PlaceItem>{
        override fun onClusterItemClick(item: PlaceItem?): Boolean {
            // Shows the card and hides the location button; a tap on empty map reverses both.
            requireView().findViewById<CardView>(R.id.markerInfo).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.myLocationButton).hide()

            val images = emptyList<Int>()

            if (images.isEmpty()){
                markerViewPager.visibility = View.GONE
            } else {
                markerViewPager.visibility = View.VISIBLE
                markerViewPager.adapter = ImagePagerAdapter(context!!, images)
            }

            val place = item!!.place
            placeName.text = place.title
            placeAddress.text = place.addressTextShortWithoutCity

            // A place without an id is looked up as 0.
            val placeUnits = presenter.getPlaceUnits(place.id ?: 0)
            var placeTags = StringBuilder()
            if (placeUnits.isNotEmpty()){
                for (unit in placeUnits){
                    // Each title except the last gets ". " appended unless it already ends in '.'
                    // or '!', in which case nothing is added. E.g. ["Wi-Fi", "Parking!", "Cafe"]
                    // gives "Wi-Fi. " then "Parking!" then "Cafe", so "Wi-Fi. Parking!Cafe".
                    if (unit != placeUnits.last() &&
                            unit.title?.last() != '.' && unit.title?.last() != '!')
                        placeTags.append(unit.title+". ")
                    else placeTags.append(unit.title)
                }
            }
            placeRules.text = placeTags.toString()
            // The distance view is shown again for each place and hidden over 10000, though its text
            // is still set. Between 1000 and 10000 it is shown divided by 1000 with two decimals,
            // e.g. 2345 gives "2.35";
            // String.format uses the default locale, so the separator may be a comma.
            var placeDistance = getString(R.string.distance, place.distance.toInt().toString())
            requireView().findViewById<TextView>(R.id.placeDistance).visibility = View.VISIBLE
            if (place.distance > 10000F){
              requireView().findViewById<TextView>(R.id.placeDistance).visibility = View.GONE
            } else if (place.distance > 1000F){
                placeDistance = getString(R.string.distance_km, String.format("%.2f", place.distance / 1000F))
            }

            requireView().findViewById<TextView>(R.id.placeDistance).text = placeDistance

            val placeRating = place.rating
            val ratingBar: RatingBar = requireView().findViewById(R.id.placeRating)
            // A null or empty rating shows 5 stars; other text is parsed with toFloat, which
            // throws NumberFormatException on non-numeric values.
            if(placeRating.isNullOrEmpty()) ratingBar.rating = 5F
            else ratingBar.rating = placeRating?.toFloat() ?: 0F

            // These listeners are rebound on each marker tap so that they act on the place that
            // was just tapped.
            requireView().findViewById<ImageView>(R.id.placeShareButton).setOnClickListener{
                sharePlace(place)
            }

            requireView().findViewById<MaterialButton>(R.id.routeButton).setOnClickListener{
                navigateToPlace(place)
            }

            requireView().findViewById<MaterialButton>(R.id.callButton).setOnClickListener{
                // Does nothing when the place has no phone.
                place.phone?.let { dialPhone(it) }
            }

            requireView().findViewById<CardView>(R.id.markerInfo).setOnClickListener{
                val intent = PlaceActivity.createIntent(context!!, place)
                startActivity(intent)
            }

            // Returning true tells the cluster manager the tap is handled, so the default marker
            // behaviour does not run.
            return true
        }
    }
}
