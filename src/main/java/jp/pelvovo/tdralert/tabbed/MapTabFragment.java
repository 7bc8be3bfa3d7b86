/*
 * Shows a Google map inside a tab, with markers for one category in the selected park, using a
 * child SupportMapFragment. Once the host activity is created the fragment reports itself to its
 * listener. The first onActive adds the child map fragment and asks for the map. onMapReady sets
 * the camera limits and the info window adapter, then loads every marker through
 * TDRAlert.httpMapMarker. With the marker list in hand, getMarkerCategoryInfo shows the tab title,
 * fetches fresh details for the current category, attaches them to markers by divId and calls
 * refreshMapMarker to redraw. The static curMarkerCategory and divId, set through setArguments,
 * pick the category and one marker to focus; divId is cleared after each redraw.
 */
package jp.pelvovo.tdralert.tabbed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.holder.AttractionViewHolder;
import jp.pelvovo.tdralert.holder.GreetViewHolder;
import jp.pelvovo.tdralert.holder.MapinfoGeneralViewHolder;
import jp.pelvovo.tdralert.holder.RestaurantViewHolder;
import jp.pelvovo.tdralert.holder.ShopViewHolder;
import jp.pelvovo.tdralert.holder.ShowViewHolder;
import jp.pelvovo.tdralert.loader.OnLoadImageCallback;
import jp.pelvovo.tdralert.model.Attraction;
import jp.pelvovo.tdralert.model.Greet;
import jp.pelvovo.tdralert.model.MapMarker;
import jp.pelvovo.tdralert.model.MapType;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.Restaurant;
import jp.pelvovo.tdralert.model.Shop;
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.model.Spot;

public class MapTabFragment extends Fragment
        implements MainTabFragmentInterface, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Set in onAttach only when the context implements the interface, and cleared in onDetach. The
     * callbacks and info-window clicks call it directly, so they rely on the fragment being
     * attached.
     */
    private OnTabbedInteractionListener mListener;
    /**
     * Null until onMapReady stores it. refreshMapMarker returns early while it is null, and
     * onResume and initializeGoogleMap use null to decide whether to ask for the map again.
     */
    private GoogleMap googleMap;

    /**
     * Request code that onRequestPermissionsResult matches to route the answer to
     * onRequestLocationPermissionsResult.
     */
    final int RC_LOCATION_PERMISSIONS = 1;
    /**
     * The order matters: onRequestLocationPermissionsResult compares the returned names to this
     * array with Arrays.equals, so they must come back in exactly this order.
     */
    final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private SupportMapFragment mapFragment;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. It is compared
     * against MapMarker.category and Spot.category when choosing the title, the detail fetch and
     * the markers to draw.
     */
    private static int curMarkerCategory = MarkerCategory.ATTRACTION.getInt();
    /**
     * Static divId of the marker to focus and open. An empty string means no focus.
     */
    private static String divId = "";
    /**
     * Null until httpMapMarker answers. The category refresh callbacks change the divObj and
     * enabled fields of its entries in place.
     */
    private List <MapMarker> mapMarkerList;

    Button mapTypeBtn;

    /**
     * Only stores the values. They take effect the next time getMarkerCategoryInfo and
     * refreshMapMarker run, for example through onActive or onUpdate. This static overload differs
     * from Fragment.setArguments(Bundle), which newInstance calls.
     */
    public static void setArguments(int category, String divId) {
        MapTabFragment.curMarkerCategory = category;
        MapTabFragment.divId = divId;
    }

    public static MapTabFragment newInstance() {
        MapTabFragment fragment = new MapTabFragment();
        Bundle args = new Bundle();
        // The Bundle stays empty; category and focus travel through the static setArguments
        // overload instead.
        fragment.setArguments(args);
        return fragment;
    }

    public MapTabFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's R.id.map container stays empty until initializeGoogleMap puts the
        // SupportMapFragment into it.
        View view = inflater.inflate(R.layout.tabfragment_map, container, false);

        mapTypeBtn = view.findViewById(R.id.maptype_btn);
        // Flips the saved map type between SATELLITE and NORMAL. updateMapTypeButton then applies
        // it to the map, if there is one, and relabels the button.
        mapTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.loadSelectedMapType() == MapType.SATELLITE) {
                    SharedData.saveSelectedMapType(MapType.NORMAL);
                } else {
                    SharedData.saveSelectedMapType(MapType.SATELLITE);
                }
                updateMapTypeButton();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // DEAD makes onActive ignore calls until onActivityCreated sets CREATING again.
        fragmentStatus = FragmentStatus.DEAD;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // CREATING lets the next onActive pass its guard and run the first initialization.
        fragmentStatus = FragmentStatus.CREATING;
        // Hands this fragment to the host as a MainTabFragmentInterface; mListener must already be
        // set by onAttach.
        mListener.onInitializedFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 再度開いたときの処理
        if (googleMap == null && mapFragment != null) {
            // The first map request comes from initializeGoogleMap. This covers a child map
            // fragment that already exists but has not delivered a map yet.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabbedInteractionListener) {
            mListener = (OnTabbedInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before loadMapmarkerAll, because refreshMapMarker draws nothing while googleMap
        // is null.
        this.googleMap = map;
        map.setOnMapLoadedCallback(this);

        // センタリング
        LatLng centerpos = new LatLng(35.632936, 139.880457);
        // This starting view is temporary: on the first refreshMapMarker prevPark is null, so
        // resetFocus sets a park-specific target, zoom and bearing.
        map.moveCamera(CameraUpdateFactory.newLatLng(centerpos));

        // ズームの上限・下限設定
        googleMap.setMinZoomPreference(15);
        // The range 15 to 20 contains both zoom levels used later, 16 in resetFocus and 18 in
        // forcusTo.
        googleMap.setMaxZoomPreference(20);

        // マーカーの情報ウィンドウのカスタマイズ
        map.setInfoWindowAdapter(new MyInfoWindowAdapter());
        // Clicks are handled in onInfoWindowClick, which opens the detail page of the marker's
        // object.
        map.setOnInfoWindowClickListener(this);


        // マーカー取得
        loadMapmarkerAll();

        // May only request permissions and return; a granted result comes back through
        // onRequestLocationPermissionsResult, which calls this again.
        setMyLocationEnabled();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // refreshMapMarker tags every marker with its MapMarker. For the five detail categories,
        // divObj holds the object matched by divId in the getAndRefresh methods, and its
        // def.pageUrl is opened.
        MapMarker data = (MapMarker) marker.getTag();

        // ポップアップから詳細情報ページを開く
        if (data.category == MarkerCategory.ATTRACTION.getInt()) {
            Attraction obj = (Attraction) data.divObj;
            mListener.onRequestWebView(obj.def.pageUrl);
        } else if (data.category == MarkerCategory.SHOW.getInt()) {
            Show obj = (Show) data.divObj;
            mListener.onRequestWebView(obj.def.pageUrl);
        } else if (data.category == MarkerCategory.GREETING.getInt()) {
            Greet obj = (Greet) data.divObj;
            mListener.onRequestWebView(obj.def.pageUrl);
        } else if (data.category == MarkerCategory.RESTAURANT.getInt()) {
            Restaurant obj = (Restaurant) data.divObj;
            mListener.onRequestWebView(obj.def.pageUrl);
        } else if (data.category == MarkerCategory.SHOP.getInt()) {
            Shop obj = (Shop) data.divObj;
            mListener.onRequestWebView(obj.def.pageUrl);
        } else {
            // Other categories have no detail object, so the marker's own pageUrl is used.
            mListener.onRequestWebView(data.pageUrl);
        }
    }

    @Override
    public void onMapLoaded() {}

    // アクティブ化
    private FragmentStatus fragmentStatus = FragmentStatus.DEAD;
    @Override
    public void onActive() {
        // Skips calls before the activity exists or after the view is gone (DEAD), and repeated
        // activation (ACTIVE). CREATING and INACTIVE both go on to initialize and redraw.
        if (fragmentStatus == FragmentStatus.DEAD || fragmentStatus == FragmentStatus.ACTIVE) {
            return;
        }
        // Set before the activity check, so even a call with no activity marks the tab ACTIVE, and
        // later calls return early until onInactive.
        fragmentStatus = FragmentStatus.ACTIVE;

        // initializeGoogleMap and the resource lookups further down need an attached activity.
        if (getActivity() == null) {
            return;
        }

        // マップの初期化
        initializeGoogleMap();

        // マーカー再表示
        if (mapMarkerList != null) {
            // With no list yet, the loadMapmarkerAll started from onMapReady will draw once it
            // answers. Otherwise the details are fetched again and redrawn, in case the category
            // or park changed.
            getMarkerCategoryInfo();
        }
    }

    // 非アクティブ化
    @Override
    public void onInactive() {
        // Lets the next onActive reinitialize and redraw.
        fragmentStatus = FragmentStatus.INACTIVE;
    }

    @Override
    public void onUpdate() {
        // The detail callbacks this starts iterate mapMarkerList, so markers must already be
        // loaded.
        getMarkerCategoryInfo();
    }

    @Override
    public void onChangedAttractionSort() {}

    // 権限設定の結果
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled; other codes are ignored.
        switch (requestCode) {
            case RC_LOCATION_PERMISSIONS:
                onRequestLocationPermissionsResult(permissions, grantResults);
                break;
        }
    }

    /**
     * Reads the saved map type rather than the button label, so the button and the map agree after
     * a restart. It also picks the button's drawable by the selected park.
     */
    private void updateMapTypeButton() {
        // マップタイプの変更
        if (SharedData.loadSelectedMapType() == MapType.SATELLITE) {
            // Before onMapReady there is no map yet; refreshMapMarker applies the saved type to it.
            if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            mapTypeBtn.setText(TDRAlert.localizedStr("map_satellite"));
        } else {
            if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapTypeBtn.setText(TDRAlert.localizedStr("map_normal"));
        }

        // Colours come from the current park theme.
        mapTypeBtn.setBackgroundColor(TDRAlert.getParkTheme().getColor1());
        mapTypeBtn.setTextColor(TDRAlert.getParkTheme().getColor4());
        if (TDRAlert.getSelectedPark() == ParkType.TDL) {
            mapTypeBtn.setBackgroundResource(R.drawable.button_style3_tdl);
        } else {
            mapTypeBtn.setBackgroundResource(R.drawable.button_style3_tds);
        }
    }

    /**
     * Reuses the child fragment found under R.id.map, such as one restored by the child
     * FragmentManager, and creates and commits a new one only when none is found.
     */
    public void initializeGoogleMap() {
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // A fragment that resumed before its tab was selected gets no map from onResume.
        if (googleMap == null && isResumed()) {
            mapFragment.getMapAsync(this);
        }
    }

    // 位置情報パーミッションの設定と取得
    private void setMyLocationEnabled() {
        // Permission is requested only when neither permission is held; either fine or coarse
        // alone is enough to enable the location layer.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, RC_LOCATION_PERMISSIONS);
            return;
        }
        // Both callers run after onMapReady has stored googleMap.
        googleMap.setMyLocationEnabled(true);
    }

    // 後処理1: 位置情報パーミッションの設定
    private void onRequestLocationPermissionsResult(String[] permissions, int[] grantResults) {
        // Enables location only when both permissions come back in PERMISSIONS order and both are
        // granted. For example, fine granted and coarse denied gives {PERMISSION_GRANTED,
        // PERMISSION_DENIED}, which does not match, so the toast is shown.
        if (!Arrays.equals(permissions, PERMISSIONS) || !Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED})) {
            // 拒否された時のダイアログ
            Toast.makeText(getActivity(), TDRAlert.localizedStr("denied_location_permission"),
                    Toast.LENGTH_LONG).show();
            return;
        }
        setMyLocationEnabled();
    }

    /**
     * Called from onMapReady. A successful answer replaces the whole marker list, so divObj
     * matches from earlier fetches are dropped, and then the current category is refreshed.
     */
    public void loadMapmarkerAll() {
        TDRAlert.httpMapMarker(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object obj) {
                // A null result leaves mapMarkerList as it was and draws nothing.
                if (obj == null) {
                    return;
                }
                mapMarkerList = (List<MapMarker>)obj;
                getMarkerCategoryInfo();
            }
        });
    }

    /**
     * Builds a complete custom info window for each category from its view holder. When an image
     * arrives, onLoaded calls getInfoContents, which shows the window again. That call re-enters
     * getInfoWindow, which returns the cached view, now updated with the image.
     */
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        private String lastMarkerId;
        private View view;

        public MyInfoWindowAdapter() {

        }

        @Override
        public View getInfoWindow(final Marker marker)
        {
            // Showing the same marker again returns the cached view without inflating a new one,
            // so an image reload does not restart itself.
            if (marker.getId().equals(lastMarkerId)) {
                return view;
            }
            // The id is recorded before inflating, so the redraw triggered by onLoaded hits the
            // cache above.
            lastMarkerId = marker.getId();

            final MapMarker data = (MapMarker) marker.getTag();
            // The branch and the cast follow the marker's category. divObj must hold the matching
            // type, as set by getAndRefresh for that category.
            if (data.category == MarkerCategory.ATTRACTION.getInt()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_attraction, null);
                AttractionViewHolder holder = new AttractionViewHolder(view, null);
                holder.refresh((Attraction)data.divObj, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            } else if (data.category == MarkerCategory.SHOW.getInt()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_show, null);
                ShowViewHolder holder = new ShowViewHolder(view, null);
                holder.refresh((Show)data.divObj, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            } else if (data.category == MarkerCategory.GREETING.getInt()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_greet, null);
                GreetViewHolder holder = new GreetViewHolder(view, null);
                holder.refresh((Greet)data.divObj, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            } else if (data.category == MarkerCategory.RESTAURANT.getInt()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_restaurant, null);
                RestaurantViewHolder holder = new RestaurantViewHolder(view, null);
                holder.refresh((Restaurant)data.divObj, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            } else if (data.category == MarkerCategory.SHOP.getInt()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_shop, null);
                ShopViewHolder holder = new ShopViewHolder(view, null);
                holder.refresh((Shop)data.divObj, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            } else {
                // Categories without a detail object fill the general layout straight from the
                // MapMarker.
                view = LayoutInflater.from(getContext()).inflate(R.layout.mapinfo_general, null);
                MapinfoGeneralViewHolder holder = new MapinfoGeneralViewHolder(view, null);
                holder.refresh(data, new OnLoadImageCallback() {
                    @Override
                    public void onLoaded() {
                        getInfoContents(marker);
                    }
                });
            }

            // Returning a non-null view here means the map uses this whole view as the window, so
            // getInfoContents is only called by the image callbacks.
            return view;
        }

        @Override
        public View getInfoContents(final Marker marker)
        {
            // 表示中のInfoWindowを再描画
            if (marker != null && marker.isInfoWindowShown()) {
                // Info windows are drawn as a snapshot of the view, so a changed view shows only
                // after the window is shown again.
                marker.showInfoWindow();
            }
            return null;
        }
    }

    /**
     * Sets the tab title from the first Spot whose category matches, then starts the detail fetch
     * for that category. The refresh methods iterate mapMarkerList, so it must be non-null here.
     */
    private void getMarkerCategoryInfo() {
        // スポットタイトル部分の表示
        List<Spot> spotList = SharedData.loadSpotList();
        for (Spot obj: spotList) {
            if (obj.category == curMarkerCategory) {
                Resources resources = getResources();
                // The drawable name is built from the category, for example category 2 looks up
                // "map_spot2"; getIdentifier returns 0 if no such drawable exists.
                int resId = resources.getIdentifier("map_spot" + obj.category,
                        "drawable", getActivity().getPackageName());
                mListener.onRequestShowTitle(obj.name, resId);
                break;
            }
        }

        if (curMarkerCategory == MarkerCategory.ATTRACTION.getInt()) {
            getAndRefreshAttractionInfo();
        } else if (curMarkerCategory == MarkerCategory.SHOW.getInt()) {
            getAndRefreshShowInfo();
        } else if (curMarkerCategory == MarkerCategory.GREETING.getInt()) {
            getAndRefreshGreetInfo();
        } else if (curMarkerCategory == MarkerCategory.RESTAURANT.getInt()) {
            getAndRefreshRestaurantInfo();
        } else if (curMarkerCategory == MarkerCategory.SHOP.getInt()) {
            getAndRefreshShopInfo();
        } else {
            // Categories without a detail API are drawn straight from the loaded marker list.
            refreshMapMarker();
        }
    }

    /**
     * Fetches the attraction list, attaches each item to the current park's attraction markers by
     * divId, then redraws. The show, greet, restaurant and shop methods below follow the same
     * steps.
     */
    private void getAndRefreshAttractionInfo() {
        // アトラクションの最新情報を再取得
        TDRAlert.httpAttraction(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, final Object obj) {
                if (obj == null) {
                    return;
                }

                // The park is read when the answer arrives, so a park switch during the request is
                // taken into account.
                ParkType curPark = TDRAlert.getSelectedPark();
                List<Attraction> resultList = (List<Attraction>) obj;
                // マーカーのディビジョンIDから表示させたい結果を抽出
                for (MapMarker marker: mapMarkerList) {
                    // Markers of other parks and categories are left untouched.
                    if (marker.park != curPark || marker.category != MarkerCategory.ATTRACTION.getInt()) {
                        continue;
                    }

                    // 指定されたDivIdと一致するDivIdを探して入れ替え
                    for (Attraction det: resultList) {
                        // The first item whose id equals the marker's divId wins.
                        if (marker.divId.equals(det.id)) {
                            marker.divObj = det;
                            break;
                        }
                    }

                    // Disabled markers are skipped by refreshMapMarker. Nothing in these methods
                    // sets enabled back to true.
                    if (marker.divObj == null) {
                        // 一覧に存在しないマーカーは無効化
                        marker.enabled = false;
                    }
                }

                // 表示
                refreshMapMarker();
            }
        });
    }

    /**
     * Same matching as the attraction refresh, for SHOW markers and the httpShow result.
     */
    private void getAndRefreshShowInfo() {
        // ショーの最新情報を再取得
        TDRAlert.httpShow(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, final Object obj) {
                if (obj == null) {
                    return;
                }

                ParkType curPark = TDRAlert.getSelectedPark();
                List<Show> resultList = (List<Show>) obj;
                // マーカーのディビジョンIDから表示させたい結果を抽出
                for (MapMarker marker: mapMarkerList) {
                    if (marker.park != curPark || marker.category != MarkerCategory.SHOW.getInt()) {
                        continue;
                    }

                    // 指定されたDivIdと一致するDivIdを探して入れ替え
                    for (Show det: resultList) {
                        if (marker.divId.equals(det.id)) {
                            marker.divObj = det;
                            break;
                        }
                    }

                    if (marker.divObj == null) {
                        // 一覧に存在しないマーカーは無効化
                        marker.enabled = false;
                    }
                }

                // 表示
                refreshMapMarker();
            }
        });
    }

    /**
     * Same matching as the attraction refresh, for GREETING markers and the httpGreet result.
     */
    private void getAndRefreshGreetInfo() {
        // グリーティングの最新情報を再取得
        TDRAlert.httpGreet(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, final Object obj) {
                if (obj == null) {
                    return;
                }

                ParkType curPark = TDRAlert.getSelectedPark();
                List<Greet> resultList = (List<Greet>) obj;
                // マーカーのディビジョンIDから表示させたい結果を抽出
                for (MapMarker marker: mapMarkerList) {
                    if (marker.park != curPark || marker.category != MarkerCategory.GREETING.getInt()) {
                        continue;
                    }

                    // 指定されたDivIdと一致するDivIdを探して入れ替え
                    for (Greet det: resultList) {
                        if (marker.divId.equals(det.id)) {
                            marker.divObj = det;
                            break;
                        }
                    }

                    if (marker.divObj == null) {
                        // 一覧に存在しないマーカーは無効化
                        marker.enabled = false;
                    }
                }

                // 表示
                refreshMapMarker();
            }
        });
    }

    /**
     * Same matching as the attraction refresh, for RESTAURANT markers and the httpRestaurant
     * result.
     */
    private void getAndRefreshRestaurantInfo() {
        // レストランの最新情報を再取得
        TDRAlert.httpRestaurant(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, final Object obj) {
                if (obj == null) {
                    return;
                }

                ParkType curPark = TDRAlert.getSelectedPark();
                List<Restaurant> resultList = (List<Restaurant>) obj;
                // マーカーのディビジョンIDから表示させたい結果を抽出
                for (MapMarker marker: mapMarkerList) {
                    if (marker.park != curPark || marker.category != MarkerCategory.RESTAURANT.getInt()) {
                        continue;
                    }

                    // 指定されたDivIdと一致するDivIdを探して入れ替え
                    for (Restaurant det: resultList) {
                        if (marker.divId.equals(det.id)) {
                            marker.divObj = det;
                            break;
                        }
                    }

                    if (marker.divObj == null) {
                        // 一覧に存在しないマーカーは無効化
                        marker.enabled = false;
                    }
                }

                // 表示
                refreshMapMarker();
            }
        });
    }

    /**
     * Same matching as the attraction refresh, for SHOP markers and the httpShop result.
     */
    private void getAndRefreshShopInfo() {
        // ショップの最新情報を再取得
        TDRAlert.httpShop(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, final Object obj) {
                if (obj == null) {
                    return;
                }

                ParkType curPark = TDRAlert.getSelectedPark();
                List<Shop> resultList = (List<Shop>) obj;
                // マーカーのディビジョンIDから表示させたい結果を抽出
                for (MapMarker marker: mapMarkerList) {
                    if (marker.park != curPark || marker.category != MarkerCategory.SHOP.getInt()) {
                        continue;
                    }

                    // 指定されたDivIdと一致するDivIdを探して入れ替え
                    for (Shop det: resultList) {
                        if (marker.divId.equals(det.id)) {
                            marker.divObj = det;
                            break;
                        }
                    }

                    if (marker.divObj == null) {
                        // 一覧に存在しないマーカーは無効化
                        marker.enabled = false;
                    }
                }

                // 表示
                refreshMapMarker();
            }
        });
    }

    /**
     * Park of the last redraw. It is null before the first redraw, so the first one always resets
     * the camera.
     */
    private ParkType prevPark = null;
    /**
     * Writes the park's default view into the builder: target, zoom 16 and bearing.
     * refreshMapMarker builds the final position from that same builder.
     */
    private void resetFocus(CameraPosition.Builder cameraPositionBuilder) {
        // カメラ位置のセット
        LatLng centerpos;
        float bearing;
        // TDL gets its own centre and a bearing of 157°; any other park gets the second centre and
        // a bearing of 270°.
        if (TDRAlert.getSelectedPark() == ParkType.TDL) {
            centerpos = new LatLng(35.632936, 139.880457);
            bearing = 157.0f;
        } else {
            centerpos = new LatLng(35.626121, 139.8829324);
            bearing = 270.0f;
        }
        cameraPositionBuilder.target(centerpos).zoom(16.0f).bearing(bearing).build();
    }

    /**
     * Changes only target and zoom, so the bearing from the current camera, or from resetFocus, is
     * kept.
     */
    private void forcusTo(MapMarker data, CameraPosition.Builder cameraPositionBuilder) {
        // カメラ位置のセット
        LatLng centerpos = new LatLng(data.latitude, data.longitude);
        // Zoom 18 is closer than the default 16, to single out the chosen marker.
        cameraPositionBuilder.target(centerpos).zoom(18.0f);
    }

    /**
     * Redraws every marker for the current park and category, applies the map type, and moves the
     * camera once at the end.
     */
    private void refreshMapMarker() {
        if (googleMap == null) {
            return;
        }
        // Removes all earlier markers and their open info window before the filtered set is added
        // again.
        googleMap.clear();

        ParkType curParkType = TDRAlert.getSelectedPark();

        // マップタイプボタンの表示
        updateMapTypeButton();

        // パークが変わったときはカメラ位置を初期化する
        CameraPosition.Builder cpb = new CameraPosition.Builder(googleMap.getCameraPosition());
        // When the park has not changed, the builder keeps the current camera, so the user's pan
        // and zoom survive a redraw.
        if (prevPark == null || prevPark != curParkType) {
            resetFocus(cpb);
        }

        // Pin icons keyed by spot category, built once per redraw from the spot list.
        Map<Integer, BitmapDescriptor> icons = new HashMap<Integer, BitmapDescriptor>();
        List <Spot> spotList = TDRAlert.getSpotList();
        for (Spot spot : spotList) {
            // カテゴリごとのピンアイコン
            Resources r = getResources();
            // For example, category 3 resolves to the drawable "map_pin3".
            int resId = r.getIdentifier("map_pin" + spot.category,
                    "drawable", getActivity().getPackageName());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resId);
            icons.put(spot.category, icon);
        }

        for (MapMarker data : mapMarkerList) {
            // Only enabled markers of the current park and category are drawn.
            if (data.park != curParkType || data.category != curMarkerCategory || !data.enabled) {
                continue;
            }

            MarkerOptions options = new MarkerOptions();

            options.position(new LatLng(data.latitude, data.longitude));
            options.icon(icons.get(data.category));
            options.title(data.name);
            // Empty snippets are left unset; snippet must not be null.
            if (data.snippet.length() > 0) {
                options.snippet(data.snippet);
            }

            Marker marker = googleMap.addMarker(options);
            marker.setTag(data);

            // If several markers share the divId, each call moves the builder, so the last one
            // drawn sets the camera.
            if (divId.length() > 0 && data.divId.equals(divId)) {
                forcusTo(data, cpb);
                // 注目マーカーのInfoウィンドウも表示する
                marker.showInfoWindow();
            }
        }

        // カメラの変更を反映
        CameraPosition cp = cpb.build();
        // Animates even when nothing changed, from the current position to the built one.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

        // Recorded after drawing, so the next redraw resets the camera only if the park changes.
        prevPark = curParkType;

        // 1度きりで呼び出し終了するためクリアする。
        divId = "";
    }

    /**
     * fragmentStatus moves DEAD to CREATING in onActivityCreated, then ACTIVE or INACTIVE through
     * onActive and onInactive, and back to DEAD in onDestroyView.
     */
    enum FragmentStatus {
        DEAD,
        CREATING,
        ACTIVE,
        INACTIVE,
    }
}
