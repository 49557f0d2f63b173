/*
 * Hosts the drawing surface together with its floating menus, side panels and the full-screen
 * screens stacked over it, and routes every user action between them. onCreate finds the views,
 * rearranges them for short screens, starts ads, billing and the preview thread, and then either
 * asks for storage permission (below Android R) or opens the first screen and restores the saved
 * drawing. Menus are children of parentLayout, and each show method closes the others first. A
 * nullable field is non-null while its menu is open. Screens are pushed onto ScreenHost inside
 * overlayContainer, and back presses unwind them. onPause saves a preview on a shared background
 * executor and keeps the history state for onResume, unless the restored flag tells onResume to
 * keep what an activity result has just loaded.
 */
package org.privetro

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import org.privetro.ads.AdmobAds
import org.privetro.ads.AdsManager
import org.privetro.ads.isCannotLoadAd
import org.privetro.billing.BillingManager
import org.privetro.billing.Security
import org.privetro.cache.PreviewCache
import org.privetro.cache.PreviewThread
import org.privetro.screen.OnboardingScreen
import org.privetro.screen.ProjectsScreen
import org.privetro.screen.ScreenHost
import org.privetro.screen.CoffeeScreen
import org.privetro.screen.CoffeeScreenClickListener
import org.privetro.screen.CoffeeScreenListener
import org.privetro.screen.SponsorScreen
import org.privetro.databinding.SupportLayoutBinding
import org.privetro.style.StylesFactory
import org.privetro.surface.HistoryHelper
import org.privetro.surface.HistoryState
import org.privetro.surface.Layer
import org.privetro.surface.PaperTexture
import org.privetro.surface.Surface
import org.privetro.util.Tools

/**
 * Shared UI state lives in plain fields. The show and close methods below read and clear these
 * fields in a set order, so they must run on the main thread.
 */
class MainActivity : AppCompatActivity() {

    lateinit var mSurface: Surface
    lateinit var overlayContainer: FrameLayout
    lateinit var screenHost: ScreenHost
    lateinit var parentLayout: RelativeLayout

    /**
     * Built during construction with the activity reference. It is used for reading, saving and
     * importing projects and backgrounds, and the preview thread shares it.
     */
    val fileHelper = FileHelper(this)
    lateinit var previewThread: PreviewThread

    lateinit var adsManager: AdsManager
    lateinit var adView: FrameLayout
    lateinit var billingManager: BillingManager

    /**
     * For each menu or dialog field, a non-null value means it has been added to its parent. The
     * matching close method nulls the field before the close animation, so a new call can open a
     * fresh instance at once.
     */
    var brushesMenu: BrushesMenu? = null
    var zoomMenu: ZoomMenu? = null
    var brushesColorPicker: BrushesColorPickerDialog? = null
    var actionsMenu: ActionsMenu? = null
    var layersMenu: LayersMenu? = null
    var settingsMenu: SettingsMenu? = null
    var bgColorPickerDialog: BgColorPickerDialog? = null
    /**
     * While a create dialog is set, the brushes, color and layers menus refuse to open, and the
     * actions button closes the actions menu instead of opening it.
     */
    var createDialog: CreateDialog? = null
    @JvmField
    var supportProject: SupportProject? = null
    var supportHub: SupportHub? = null

    /**
     * Name handed to saveProject. A null name lets the save pick one. The returned name is stored
     * here so later saves go to the same project, and open() resets it to null before loading.
     */
    var currentProjectName: String? = null
    /**
     * Set by onPause when a bitmap existed, then consumed and cleared by the next onResume. A null
     * value makes onResume fall back to checkHistory.
     */
    var currentState: HistoryState? = null
    /**
     * Set after an activity result has opened a file or set a background, so that the next
     * onResume keeps that canvas instead of restoring currentState. onResume clears it again.
     */
    var restored = false

    lateinit var vMenuColorPicker: View
    lateinit var ivMenuBrushes: ImageView
    var quickBrushRow: View? = null
    lateinit var quickBrushItems: LinearLayout
    lateinit var canvasPanels: RelativeLayout
    lateinit var canvasTopBar: LinearLayout
    lateinit var canvasDock: LinearLayout
    lateinit var canvasHistoryPanel: LinearLayout
    lateinit var tvZoomChip: TextView
    var layersPanel: View? = null
    lateinit var layersRail: View
    lateinit var layersRailItems: LinearLayout
    lateinit var layersRailScroll: View
    lateinit var btnLayersRailToggle: ImageView

    lateinit var btnCanvasUndo: View
    lateinit var btnCanvasRedo: View
    var vBrushWidthDot: View? = null
    /**
     * True for screens shorter than 480 dp. It is computed once in onCreate and picks the vertical
     * dock layout, hides the banner and changes the rail height calculation.
     */
    var compactHeight = false

    /**
     * True only while the storage permission dialog is pending. That dialog pauses the activity,
     * and this flag stops onPause from saving and onResume from restoring in the meantime.
     */
    var checkPermission = false
    /**
     * Gates the brushes, color, layers and actions menus and saveCurrentProject. From Android R
     * onward it is set without asking.
     */
    var permissionGranted = false

    /**
     * Once answered, checkPermission is reset so pause and resume go back to saving and restoring
     * normally.
     */
    val grantStoragePermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            checkPermission = false
            permissionGranted = true
            // Only a grant leads to checkImportFiles, which also opens the first screen.
            checkImportFiles()
        } else {
            checkPermission = false
            Toast.makeText(
                this@MainActivity,
                "Отсутствие разрешений на хранилище файлов приводит к потере рисунков",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Enabled from construction, so it always takes back presses. The checks run from the topmost
     * overlay down to the screen stack, and each branch returns once it has handled the press.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back closes the settings overlay first.
            settingsMenu?.let { it.listener?.onClose(); return }
            // The donate screen and a shown support hub, both overlays, close as their back arrows do.
            supportProject?.let { SupportProjectClickListener(it, 0).onClick(it); return }
            supportHub?.takeIf { it.visibility == View.VISIBLE }?.let { it.close(); return }
            // The screen on top may handle back itself first (onboarding finishes).
            if (screenHost.onBack()) return
            // On the projects list, back leaves the app. From the canvas or any other screen it
            // goes to the projects list, which also saves the drawing.
            if (screenHost.top() is ProjectsScreen) finish() else showProjects()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On Android 15 and later the window draws edge to edge with transparent bars. The decor
        // insets listener near the end of this method then pads the content by the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
            )
        }
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, which is why this sits
        // between super.onCreate and the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        onBackPressedDispatcher.addCallback(backPressedCallback)
        setContentView(R.layout.privetro)
        // The status and navigation bars are hidden, and a swipe shows them only for a moment.
        // Below Android R the older fullscreen flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        mSurface = findViewById(R.id.surface)
        parentLayout = findViewById(R.id.parent_layout)
        adView = findViewById(R.id.ad_view)
        overlayContainer = findViewById(R.id.screen_host)
        // Every full-screen screen (projects, onboarding, sponsor, coffee) is pushed on this host,
        // and the back callback and showProjects ask it for the top screen.
        screenHost = ScreenHost(this, overlayContainer)
        vMenuColorPicker = findViewById(R.id.color_picker)
        ivMenuBrushes = findViewById(R.id.brushes_menu)
        val btnActionsMenu = findViewById<ImageView>(R.id.actions_menu)
        val btnLayersMenu = findViewById<View>(R.id.layers_menu)
        vMenuColorPicker.setOnClickListener { showColorPickerMenu() }
        ivMenuBrushes.setOnClickListener { showBrushesMenu() }
        // A long-press shows (or hides) the row of recent brushes above the dock.
        ivMenuBrushes.setOnLongClickListener { CanvasButtonClickListener(this, 9).onClick(it); true }
        quickBrushRow = findViewById(R.id.brush_quick_row)
        quickBrushItems = findViewById(R.id.brush_quick_items)
        findViewById<View>(R.id.btn_brush_quick_more).setOnClickListener { showBrushesMenu() }
        canvasPanels = findViewById(R.id.menu_buttons)
        canvasTopBar = findViewById(R.id.canvas_top_bar)
        canvasDock = findViewById(R.id.canvas_dock)
        canvasHistoryPanel = findViewById(R.id.canvas_history_panel)
        layersPanel = findViewById(R.id.layers_panel)
        layersRail = findViewById(R.id.layers_rail)
        layersRailItems = findViewById(R.id.layers_rail_items)
        layersRailScroll = findViewById(R.id.layers_rail_scroll)
        btnLayersRailToggle = findViewById(R.id.btn_layers_rail_toggle)
        btnLayersRailToggle.setOnClickListener { toggleLayersRail() }
        findViewById<View>(R.id.btn_layers_rail_more).setOnClickListener { showLayersMenu() }
        tvZoomChip = findViewById(R.id.zoom_chip)
        tvZoomChip.setOnClickListener { showZoomMenu() }
        btnActionsMenu.setOnClickListener { showProjectsOrActionsMenu() }
        btnLayersMenu.setOnClickListener { showLayersMenu() }
        btnCanvasUndo = findViewById(R.id.btn_canvas_undo)
        btnCanvasUndo.setOnClickListener { undo() }
        btnCanvasRedo = findViewById(R.id.btn_canvas_redo)
        btnCanvasRedo.setOnClickListener { redo() }
        findViewById<View>(R.id.btn_canvas_back).setOnClickListener { showProjects() }
        findViewById<View>(R.id.btn_canvas_eraser).setOnClickListener {
            // Style 18 is the eraser; tapping it again returns to the last brush.
            applyBrush(
                if (mSurface.currentStyleId == 18)
                    recentBrushes().first() else 18
            )
        }
        vBrushWidthDot = findViewById(R.id.v_brush_width_dot)
        // Example: a landscape phone 400 dp high is compact, and a 700 dp portrait screen is not.
        compactHeight = resources.configuration.screenHeightDp < 480
        val marginPanelPx = resources.getDimensionPixelSize(R.dimen.screen_margin)
        val dockPadPx = resources.getDimensionPixelSize(R.dimen.space_xs)
        val panelGapPx = resources.getDimensionPixelSize(R.dimen.space_md)
        val slotGapPx = resources.getDimensionPixelSize(R.dimen.space_sm)
        // The gap between dock slots is small on compact screens and large otherwise.
        val slotMarginPx = if (compactHeight)
            resources.getDimensionPixelSize(R.dimen.space_xs)
        else
            resources.getDimensionPixelSize(R.dimen.space_lg)
        // Short screens stack the dock and history buttons vertically.
        canvasDock.orientation =
            if (compactHeight) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        // The RecyclerView orientation constants have the same values as those of LinearLayout, so
        // they set these LinearLayouts correctly.
        canvasHistoryPanel.orientation =
            if (compactHeight) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        // The first slot keeps its layout margins. Each later slot gets the gap on the side facing
        // the previous slot: the top margin when stacked vertically, the start margin when in a
        // row.
        canvasDock.children.forEachIndexed { i, child ->
            if (i == 0) return@forEachIndexed
            val slotLp = child.layoutParams as? LinearLayout.LayoutParams ?: return@forEachIndexed
            if (compactHeight) {
                slotLp.marginStart = 0
                slotLp.topMargin = slotMarginPx
            } else {
                slotLp.marginStart = slotMarginPx
                slotLp.topMargin = 0
            }
            child.layoutParams = slotLp
        }
        // Compact layout: the top bar sits at the top-start corner, the dock goes below it, the
        // history panel below the dock, and the zoom chip and quick-brush row are centred at the
        // bottom. The banner is hidden.
        if (compactHeight) {
            findViewById<View>(R.id.top_bar_gap_start).visibility = View.GONE
            findViewById<View>(R.id.top_bar_gap_end).visibility = View.GONE
            canvasTopBar.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            val topLp = canvasTopBar.layoutParams as RelativeLayout.LayoutParams
            align(topLp, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.ALIGN_PARENT_TOP)
            topLp.setMargins(panelGapPx, slotGapPx, panelGapPx, 0)
            canvasTopBar.layoutParams = topLp

            // The zoom chip and the history panel move from the top bar into the panels container.
            canvasTopBar.removeView(tvZoomChip)
            canvasTopBar.removeView(canvasHistoryPanel)

            // A view can have only one parent, so both views were removed from the top bar first.
            // They get fresh RelativeLayout params here because the later casts to
            // RelativeLayout.LayoutParams would fail on the LinearLayout params they had in the
            // top bar.
            canvasPanels.addView(
                tvZoomChip,
                RelativeLayout.LayoutParams(tvZoomChip.layoutParams.width, tvZoomChip.layoutParams.height)
            )
            canvasPanels.addView(
                canvasHistoryPanel,
                RelativeLayout.LayoutParams(canvasHistoryPanel.layoutParams.width, canvasHistoryPanel.layoutParams.height)
            )

            canvasDock.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            canvasDock.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val leftPanelLp = canvasDock.layoutParams as RelativeLayout.LayoutParams
            // The dock is aligned to the start only. Its vertical place comes from the BELOW rule
            // on the top bar.
            align(leftPanelLp, RelativeLayout.ALIGN_PARENT_START, 0)
            leftPanelLp.addRule(RelativeLayout.BELOW, R.id.canvas_top_bar)
            leftPanelLp.setMargins(panelGapPx, dockPadPx, 0, 0)
            canvasDock.layoutParams = leftPanelLp

            canvasHistoryPanel.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            canvasHistoryPanel.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val rightPanelLp = canvasHistoryPanel.layoutParams as RelativeLayout.LayoutParams
            align(rightPanelLp, RelativeLayout.ALIGN_PARENT_START, 0)
            // The history panel is chained below the dock, so the three panels form one column.
            rightPanelLp.addRule(RelativeLayout.BELOW, R.id.canvas_dock)
            rightPanelLp.setMargins(panelGapPx, dockPadPx, 0, slotGapPx)
            canvasHistoryPanel.layoutParams = rightPanelLp

            tvZoomChip.layoutParams.height = resources.getDimensionPixelSize(R.dimen.space_2xl)
            val zoomPanelLp = tvZoomChip.layoutParams as RelativeLayout.LayoutParams
            align(zoomPanelLp, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM)
            zoomPanelLp.setMargins(0, 0, 0, marginPanelPx)
            tvZoomChip.layoutParams = zoomPanelLp
            tvZoomChip.setBackgroundResource(R.drawable.bg_panel)
            tvZoomChip.setTextColor(getColor(R.color.m3_on_surface))

            val quickBrushLp = quickBrushRow!!.layoutParams as RelativeLayout.LayoutParams
            align(quickBrushLp, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM)
            quickBrushLp.setMargins(0, 0, 0, marginPanelPx)
            quickBrushRow!!.layoutParams = quickBrushLp

            // onLoadNewBanner also returns early on compact screens, so a loaded banner never
            // brings the ad view back.
            adView.visibility = View.GONE
        }
        // The first sync of the dock tints, zoom percentage and layers rail with the surface and
        // preferences.
        updateDockState()
        updateZoomChip()
        updateLayersRail()
        // The rail height depends on the positions of the dock and the top bar, so it is
        // recomputed whenever the parent changes width or height.
        parentLayout.addOnLayoutChangeListener { _, _, _, right, bottom,
                                                 _, _, oldRight, oldBottom ->
            if (right != oldRight || bottom != oldBottom) updateLayersRail()
        }
        // Keeps the sheet clear of the bars and the zoom chip up to date.
        parentLayout.addOnLayoutChangeListener(CanvasInsetsLayoutListener(this))

        // The banner is posted to the view so the swap happens after the current layout pass.
        // Clearing the container first keeps at most one banner at index 0. No banner is shown
        // after a donation has disabled ads, or on compact screens.
        val adsListener = object : AdsListener {
            override fun onClearBanner() {
                adView.removeAllViews()
            }

            override fun onLoadNewBanner(banner: com.google.android.gms.ads.BaseAdView) {
                if (Prefs.instance.isDonateAdsDisabling || compactHeight) return
                adView.post {
                    adView.removeAllViews()
                    adView.addView(banner, 0)
                }
            }
        }
        // The listener is set before initialize so that callbacks raised during setup already
        // reach it.
        adsManager = AdsManager().also {
            it.listener = adsListener
            it.initialize(this)
        }
        // Both the banner and the interstitial are requested only while isCannotLoadAd() returns
        // false.
        if (!isCannotLoadAd()) {
            adsListener.onClearBanner()
            (adsManager.currentAds as AdmobAds).loadBanner()
        }
        if (!isCannotLoadAd()) (adsManager.currentAds as AdmobAds).loadInterstitial()
        // Billing shares the banner clearing with the ads listener. When purchases are unavailable
        // it posts PurchaseRunnable with code 3 to the UI thread, but only while the activity is
        // not finishing.
        billingManager = BillingManager(this, object : AdsListener {
            override fun onClearBanner() {
                adsListener.onClearBanner()
            }

            override fun onPurchasesUnavailable() {
                if (!isFinishing) runOnUiThread(PurchaseRunnable(this@MainActivity, 3))
            }
        })
        // memoryClass is in megabytes, so this is one eighth of it in kilobyte units. For example,
        // 256 gives 32768.
        val memoryClass = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).memoryClass
        val cacheSize = memoryClass * 1024 / 8
        val previewCache = PreviewCache(cacheSize)
        val handler = Handler(Looper.getMainLooper())
        // The preview thread receives a main-looper handler, the cache and the file helper. Its
        // listener is attached before start so the first finished preview already reaches
        // previewThreadListener.
        previewThread = PreviewThread(handler, previewCache, fileHelper)
        previewThread.setPreviewThreadListener(previewThreadListener)
        previewThread.start()
        previewThread.getLooper()
        // From Android R on, no storage permission is requested. Below it, a granted permission
        // goes through checkImportFiles, and a missing one starts the request, which pauses the
        // activity while checkPermission is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionGranted = true
            startInitialScreen()
            checkHistory()
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
                checkImportFiles()
            } else {
                checkPermission = true
                grantStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val decorView = window.decorView
            // The decor background fills the bar areas that the insets padding leaves around the
            // content.
            decorView.setBackgroundColor(getColor(R.color.m3_surface))
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { v: View, windowInsets: WindowInsetsCompat ->
                val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
        }
        // Brings back the interstitial flag written by onSaveInstanceState, so a recreated
        // activity keeps whether it has already been shown.
        if (savedInstanceState != null) {
            adsManager.isInterstitialShowed =
                savedInstanceState.getBoolean("EXTRA_INTERSTITIAL_SHOWED", false)
        }
    }

    override fun onLowMemory() {
    }

    override fun onPause() {
        // Previews are not delivered while paused. onResume attaches the listener again.
        previewThread.mPreviewThreadListener = null
        (adsManager.currentAds as AdmobAds).bannerAdUnit?.pause()
        if (!this.checkPermission) {
            val history = mSurface.history
            // A pointer of -1 means the history holds no state, so there is nothing to save.
            if (history.pointer != -1) {
                val state = history.currentState
                // The bitmap is read before pausing the surface. Its reference is handed to the
                // background task, which recycles it when done.
                val bitmap = mSurface.bitmap
                mSurface.pause()
                if (bitmap != null) {
                    // Kept so the next onResume can restore the same state without reading it back
                    // from disk.
                    currentState = state
                    val projectName = currentProjectName
                    val hasStrokes = mSurface.hasStrokes
                    // Snapshot of the layers for the background save
                    val layersSnapshot = mSurface.acquireLayers()
                    // The save runs off the main thread. Only IOException is caught and logged,
                    // and finally closes the layer snapshot and recycles the bitmap whether or not
                    // the write succeeded.
                    EXECUTOR_SERVICE.submit(Runnable {
                        try {
                            fileHelper.savePreview(state, bitmap, hasStrokes, projectName, layersSnapshot)
                        } catch (e: IOException) {
                            Log.e("Privetro", "Failed to write Pause preview on the disk", e)
                        } finally {
                            layersSnapshot.close()
                            bitmap.recycle()
                        }
                    })
                }
            }
        }
        super.onPause()
    }

    override fun onResume() {
        // Defaults to "1" when the preference is missing or stored with a type that makes
        // getString throw ClassCastException.
        var orientation: String? = "1"
        super.onResume()
        previewThread.setPreviewThreadListener(previewThreadListener)
        (adsManager.currentAds as AdmobAds).bannerAdUnit?.resume()
        // Product details and purchases are refreshed only when the billing client is already
        // connected.
        if (billingManager.billingClient.isReady()) {
            billingManager.queryProductDetails()
            billingManager.queryPurchases()
        }
        try {
            orientation = Prefs.instance.sharedPreferences.getString("canvas_orientation", "1")
        } catch (e: ClassCastException) {
        }
        requestedOrientation = Integer.parseInt(orientation)
        // The default canvas size is set from the configuration before the surface resumes.
        mSurface.initDefaultCanvasSizeFromConfig()
        mSurface.resume()
        // After an activity result, the canvas already holds the loaded project, so the saved
        // pause state is skipped once.
        if (this.restored) {
            this.restored = false
        } else if (!checkPermission) {
            val state = currentState
            if (state != null) {
                val history = mSurface.history
                // A state without a size is not restored, but it is still dropped so it cannot be
                // used later.
                if (state.size != null) {
                    HistoryHelper.push(state)
                    history.restoreState(state)
                }
                currentState = null
            } else {
                // With no state kept from onPause, for example on the first resume after onCreate,
                // the state saved by the file helper is loaded.
                checkHistory()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSurface.pause()
        // The bitmap reference is cleared under the surface's monitor, the same lock that any
        // other code synchronizing on the surface holds.
        synchronized(mSurface) {
            mSurface.mBitmap = null
        }
        Log.d("Privetro", "Surface destroyed")
        // Pending preview requests and queued messages with what 0 are discarded before the thread
        // quits, so no preview is produced for a destroyed activity.
        previewThread.mRequestMap.clear()
        previewThread.requestHandler()?.removeMessages(0)
        previewThread.mRequestMap.clear()
        // The thread ends with the activity, so a recreated one does not leave it running.
        previewThread.quit()
        // Billing and ads are released, and the banner container is emptied through the ads
        // listener.
        billingManager.destroy()
        (adsManager.currentAds as AdmobAds).destroy()
        (adsManager.listener as AdsListener).onClearBanner()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("EXTRA_INTERSTITIAL_SHOWED", adsManager.isInterstitialShowed)
        super.onSaveInstanceState(outState)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With the preference on, both volume keys are consumed on down and on up, so the volume
        // never changes. Only ACTION_DOWN acts, and each key-repeat down event from holding a key
        // undoes or redoes one more step.
        if (Prefs.instance.sharedPreferences.getBoolean("volume_controls_enabled", false)) {
            val action = event.action
            when (event.keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (action == KeyEvent.ACTION_DOWN) redo()
                    return true
                }

                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (action == KeyEvent.ACTION_DOWN) undo()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * After each history step the undo and redo buttons are re-enabled or dimmed.
     */
    fun undo() {
        mSurface.history.undo()
        updateUndoRedoButtons()
    }

    fun redo() {
        mSurface.history.redo()
        updateUndoRedoButtons()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val picked = data!!.data
            var fpath = picked
            // Resolve the picked content to a file path when the provider exposes one.
            val path: String? = try {
                contentResolver.query(picked!!, arrayOf("_data"), null, null, null).use { cursor ->
                    if (cursor == null) {
                        picked.path
                    } else {
                        val columnIndex = cursor.getColumnIndex("_data")
                        cursor.moveToFirst()
                        cursor.getString(columnIndex)
                    }
                }
            } catch (e: Exception) {
                picked!!.path
            }
            // A file: Uri replaces the picked one only when the resolved path is readable.
            // Otherwise the content Uri is passed on unchanged.
            if (path != null) {
                val file = File(path)
                if (file.canRead()) fpath = Uri.fromFile(file)
            }
            if (fpath != null) {
                when (requestCode) {
                    1 -> {
                        open(fpath)
                        // As for a background below: the following onResume keeps the opened project.
                        this.restored = true
                    }
                    // The picked image is copied by the file helper, and the copy's Uri becomes
                    // the background. A history state is saved so that undo covers the change. A
                    // failed copy shows a toast and changes nothing.
                    BACKGROUND_INTENT_REQUEST_CODE -> try {
                        val backgroundUri = fileHelper.copyBackground(fpath)
                        mSurface.setBackgroundFile(backgroundUri)
                        this.restored = true
                        mSurface.history.saveState()
                    } catch (e: IOException) {
                        Toast.makeText(
                            this@MainActivity, R.string.background_not_found_issue,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * The quick-brush row is inflated only on some layouts, hence the nullable field.
     */
    fun hideQuickBrushes() {
        quickBrushRow?.let { it.visibility = View.GONE }
    }

    /**
     * Calling this again closes the menu. Any open zoom, actions, color or support hub panel is
     * closed first.
     */
    fun showBrushesMenu() {
        hideQuickBrushes()
        if (createDialog != null || !permissionGranted) return
        closeZoomMenu()
        closeActionsMenu()
        closeColorPickerMenu()
        closeSupportHub()
        // Closing the layers menu also slides the rail back into place, animated.
        layersMenu?.let { _ ->
            closeLayersMenu()
            applyLayersRailOffset(true)
        }
        if (brushesMenu == null) {
            brushesMenu = BrushesMenu(this)
            brushesMenu?.listener = object : AdsListener {
                override fun onClose() {
                    updateDockState()
                    closeBrushesMenu()
                }
            }
            parentLayout.addView(brushesMenu)
            // The menu opens anchored on the brushes button of the dock.
            brushesMenu?.open(findViewById(R.id.brushes_menu))
        } else {
            closeBrushesMenu()
        }
    }

    /**
     * updateDockState runs even when no menu is open, so callers can use this just to refresh the
     * dock.
     */
    fun closeBrushesMenu() {
        updateDockState()
        brushesMenu?.let { menu ->
            brushesMenu = null
            menu.listener = null
            menu.close { parentLayout.removeView(menu) }
        }
    }

    /**
     * The zoom menu does not toggle: a second call while it is open does nothing. It closes
     * through closeZoomMenu.
     */
    fun showZoomMenu() {
        if (zoomMenu != null) return
        hideQuickBrushes()
        closeBrushesMenu()
        closeActionsMenu()
        closeColorPickerMenu()
        layersMenu?.let {
            closeLayersMenu()
            applyLayersRailOffset(true)
        }
        zoomMenu = ZoomMenu(this).also { parentLayout.addView(it) }
        zoomMenu!!.open(tvZoomChip)
    }

    /**
     * Removed at once, without a close animation.
     */
    fun closeZoomMenu() {
        zoomMenu?.let {
            parentLayout.removeView(it)
            zoomMenu = null
        }
    }

    /**
     * The background color picker is removed outright, so only one color picker is ever on screen.
     */
    fun showColorPickerMenu() {
        hideQuickBrushes()
        if (createDialog != null || !permissionGranted) return
        closeBrushesMenu()
        closeZoomMenu()
        closeActionsMenu()
        bgColorPickerDialog?.let {
            it.listener = null
            parentLayout.removeView(it)
            bgColorPickerDialog = null
        }
        if (brushesColorPicker == null) {
            brushesColorPicker = BrushesColorPickerDialog(this)
            parentLayout.addView(brushesColorPicker)
            brushesColorPicker?.attach { closeColorPickerMenu() }
            val listener = object : AdsListener {
                // A chosen color is set on the surface brush and stored as the "paint.color"
                // preference that the dock's color dot reads.
                override fun onColorApply(color: Int) {
                    updateDockState()
                    mSurface.setBrush("paint.color", color)
                    Prefs.instance.setValue("paint.color", color)
                }
            }
            val paint = mSurface.paint
            // The picker starts from the surface's current paint.
            brushesColorPicker!!.open(this, paint, listener)
        } else {
            closeColorPickerMenu()
        }
    }

    /**
     * Brings every dock indicator in line with the surface and preferences: the rail, the brush
     * and eraser tints, the size of the width dot and the color dot.
     */
    fun updateDockState() {
        updateLayersRail()
        // Style 18 is the eraser.
        val erasing = mSurface.currentStyleId == 18
        // The brushes and eraser buttons get opposite tints, so exactly one of them looks active.
        ivMenuBrushes.isActivated = !erasing
        ivMenuBrushes.imageTintList = ColorStateList.valueOf(
            getColor(if (erasing) R.color.m3_on_surface_variant else R.color.m3_primary)
        )
        val eraserButton = findViewById<ImageView>(R.id.btn_canvas_eraser)
        eraserButton.isActivated = erasing
        eraserButton.imageTintList = ColorStateList.valueOf(
            getColor(if (erasing) R.color.m3_primary else R.color.m3_on_surface_variant)
        )
        // The dot on the brush button grows with the current stroke width.
        val widthDot = vBrushWidthDot
        if (widthDot != null) {
            val width = Prefs.instance.sharedPreferences
                .getFloat("paint.stroke.width", 8f)
            val values = resources.getIntArray(R.array.brush_width_value)
            // The stroke width is mapped to the nearest entry of brush_width_value, and the dot
            // grows linearly with that entry's index. Example: with 5 entries and index 2, the dot
            // is min + (max − min) · 2 / 4, halfway between. The max(…, 1) keeps a one-entry array
            // from dividing by zero.
            val index = Tools.nearestIndex(values, width)
            val minPx = resources.getDimension(R.dimen.brush_dot_min)
            val maxPx = resources.getDimension(R.dimen.brush_dot_max)
            val dotPx = Math.round(
                minPx + (maxPx - minPx) * index / Math.max(values.size - 1, 1)
            )
            val dotLp = widthDot.layoutParams
            // The layout params are set only when the size has changed, which avoids an extra
            // layout pass on every refresh.
            if (dotLp.width != dotPx) {
                dotLp.width = dotPx
                dotLp.height = dotPx
                widthDot.layoutParams = dotLp
            }
            widthDot.backgroundTintList = ColorStateList.valueOf(
                getColor(if (erasing) R.color.m3_on_surface_variant else R.color.m3_primary)
            )
            // Screen readers hear the brush label followed by the rounded width, for example "…,
            // 8".
            ivMenuBrushes.contentDescription = "${getString(R.string.brushes)}, " +
                    "${getString(R.string.brush_width)} ${Math.round(width)}"
        }
        // Color: the dot shows the current paint color.
        val color = Prefs.instance.sharedPreferences.getInt("paint.color", Color.RED)
        (vMenuColorPicker.background as? LayerDrawable)
            ?.findDrawableByLayerId(R.id.color_dot_fill)
            ?.setTint(color)
    }

    /**
     * Can be called from layout listeners, so it returns quietly while either lateinit field is
     * still unset.
     */
    fun updateZoomChip() {
        if (!::tvZoomChip.isInitialized || !::mSurface.isInitialized) return
        tvZoomChip.let { chip ->
            val helper = mSurface.panZoomHelper
            val fitScale = helper.fitScale()
            // The displayed zoom is mZoom relative to the fit scale. Example: fitScale 0.5 and
            // mZoom 2 give 100%. A fit scale of zero or less shows 100.
            val currentZoom = if (fitScale > 0f) helper.mZoom * fitScale else 0f
            val percent = if (currentZoom > 0f) Math.round(currentZoom * 100f) else 100
            // Setting an unchanged text would ask the layout that called this for another pass.
            val text = getString(R.string.zoom_value, percent)
            if (chip.text.toString() != text) chip.text = text
        }
    }

    /**
     * Works like closeBrushesMenu: the field is cleared first and the view is removed when the
     * close animation ends.
     */
    fun closeColorPickerMenu() {
        updateDockState()
        brushesColorPicker?.let {
            brushesColorPicker = null
            it.close { parentLayout.removeView(it) }
        }
    }

    /**
     * Calling this again closes the menu. The menu's own dismissal and its listener's onClose both
     * lead to closeLayersMenu.
     */
    fun showLayersMenu() {
        hideQuickBrushes()
        if (createDialog != null || !permissionGranted) return
        closeBrushesMenu()
        closeZoomMenu()
        closeActionsMenu()
        closeColorPickerMenu()
        if (layersMenu == null) {
            layersMenu = LayersMenu(this)
            layersMenu?.listener = object : AdsListener {
                override fun onClose() {
                    closeLayersMenu()
                }
            }
            parentLayout.addView(layersMenu)
            layersMenu?.attach { closeLayersMenu() }
            layersMenu!!.open(mSurface)
        } else {
            closeLayersMenu()
        }
    }

    /**
     * The rail is rebuilt after closing because the menu may have added, removed, hidden or
     * reordered layers.
     */
    fun closeLayersMenu() {
        val menu = layersMenu ?: return
        layersMenu = null
        menu.listener = null
        menu.close { parentLayout.removeView(menu) }
        updateLayersRail()
    }

    fun closeActionsMenu() {
        actionsMenu?.let {
            actionsMenu = null
            it.listener = null
            it.close { parentLayout.removeView(it) }
        }
    }

    /**
     * Does nothing when the projects list is already on top. Otherwise the drawing is saved
     * synchronously and the surface paused before the list is pushed.
     */
    fun showProjects() {
        if (screenHost.top() is ProjectsScreen) return
        hideQuickBrushes()
        val saved = saveCurrentProject()
        mSurface.pause()
        val screen = ProjectsScreen(this)
        LayoutInflater.from(this).inflate(R.layout.screen_projects, screen, true)
        screen.rvProjects = screen.findViewById(R.id.rv_projects)
        screen.emptyState = screen.findViewById(R.id.empty_state)
        // The 160 dp width is converted to pixels and passed to the grid layout manager.
        screen.rvProjects.layoutManager = GridAutofitLayoutManager(
            this, Tools.dpToPx(160)
        )
        val btnSupportHub: ImageView = screen.findViewById(R.id.btn_projects_support)
        val btnSettings: ImageView = screen.findViewById(R.id.btn_projects_settings)
        screen.fab = screen.findViewById(R.id.fab_new_drawing)
        screen.findViewById<View>(R.id.btn_empty_create).setOnClickListener {
            screen.openCreate()
        }
        btnSupportHub.setOnClickListener { screen.openSupportHub() }
        btnSettings.setOnClickListener { screen.openSettings() }
        screen.fab.setOnClickListener { screen.openCreate() }
        // The listener links the list to the activity: opening a project, creating one, and
        // opening the support hub, settings or ads.
        screen.setListener(object : AdsListener {
            override fun onClearBanner() {
                adView.removeAllViews()
            }

            override fun onOpen(uri: Uri) {
                open(uri)
            }

            override fun onCreate() = MainActivityListener(this@MainActivity).onCreate()

            // When the hub is closed without navigating elsewhere, showProjects runs, and it
            // returns at once while the list is still on top.
            override fun onOpenSupportHub() = showSupportHub(Runnable { showProjects() })
            override fun onShowSettings() = showSettingsMenu()
            override fun onEnableAds() = (adsManager.currentAds as AdmobAds).initializeAds()
            override fun onClose() = closeActiveScreen()
        })
        screenHost.push(screen)
        // An interstitial may follow only when the drawing was actually saved.
        if (saved) showInterstitialOnce()
    }

    /**
     * The completion callback is empty. What happens after the ad depends only on the ads manager.
     */
    fun showInterstitialOnce() {
        adsManager.showInterstitial(this) {}
    }

    fun closeActiveScreen() {
        screenHost.closeTop()
    }

    /**
     * The first-start flag is cleared before the onboarding is shown, so onboarding appears only
     * once even if the app is left halfway through.
     */
    fun startInitialScreen() {
        val prefs = Prefs.instance
        if (prefs.sharedPreferences.getBoolean("first_start", true)) {
            prefs.setValue("first_start", false)
            mSurface.pause()
            val screen = OnboardingScreen(this)
            screen.current = 0
            LayoutInflater.from(this).inflate(R.layout.screen_onboarding, screen, true)
            screen.pager = screen.findViewById(R.id.rv_onboarding)
            screen.dots = screen.findViewById(R.id.onboarding_dots)
            screen.btnNext = screen.findViewById(R.id.btn_onboarding_next)
            screen.btnSkip = screen.findViewById(R.id.btn_onboarding_skip)
            screen.pager.layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            screen.pager.adapter = OnboardingScreen.SlideAdapter()
            PagerSnapHelper().attachToRecyclerView(screen.pager)
            // The slide changes only when a page is fully visible, which ignores the partial
            // positions of a snap in progress.
            screen.pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    val lm = rv.layoutManager as LinearLayoutManager
                    val position = lm.findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        screen.setSlide(position)
                    }
                }
            })
            screen.dots.removeAllViews()
            // Three 8 dp dots with a 4 dp gap. The first dot has no start margin, so the row stays
            // centred. Example at density 2: 16 px dots, 8 px gaps.
            val dotSize = (resources.displayMetrics.density * 8f).toInt()
            val gap = dotSize / 2
            for (i in 0 until 3) {
                val dot = View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(dotSize, dotSize).apply {
                        marginStart = if (i == 0) 0 else gap
                    }
                    setBackgroundResource(R.drawable.onboarding_dot)
                }
                screen.dots.addView(dot)
            }
            screen.updateChrome()
            screen.btnNext.setOnClickListener { screen.advance() }
            screen.btnSkip.setOnClickListener { screen.finish() }
            screen.setListener(object : AdsListener {
                override fun onClearBanner() {
                    adView.removeAllViews()
                }
            })
            screenHost.push(screen)
        } else {
            showProjects()
        }
    }

    /**
     * Finished previews go only to a projects list on top of the stack. Anywhere else they are
     * dropped.
     */
    val previewThreadListener = object : PreviewThreadListener {
        override fun onPreviewReady(uri: Uri) {
            (screenHost.top() as? ProjectsScreen)?.onPreviewReady(uri)
        }
    }

    fun updateUndoRedoButtons() {
        val history = mSurface.history
        val canRedo = history.canRedo
        btnCanvasRedo.isEnabled = canRedo
        // Unavailable actions are disabled and dimmed to 20% opacity.
        btnCanvasRedo.alpha = if (canRedo) 1f else 0.2f
        val canUndo = history.canUndo
        btnCanvasUndo.isEnabled = canUndo
        btnCanvasUndo.alpha = if (canUndo) 1f else 0.2f
    }

    /**
     * Opened once. While it is set, the back callback routes back presses to it before anything
     * else.
     */
    fun showSettingsMenu() {
        if (settingsMenu != null) return
        settingsMenu = SettingsMenu(this)
        LayoutInflater.from(this).inflate(R.layout.settings_layout, settingsMenu)
        settingsMenu?.let { screen ->
            screen.isClickable = true
            screen.isFocusable = true
            screen.listener = object : AdsListener {
                // Clearing the field on close lets the next showSettingsMenu open a new one.
                override fun onClose() {
                    overlayContainer.removeView(screen)
                    settingsMenu = null
                }
            }
            overlayContainer.addView(screen)
            screen.init(this)
        }
    }

    /**
     * Hides the hub while action shows another view, then brings the hub back when that view goes
     * away. Without a hub, the action just runs.
     */
    fun openFromSupportHub(action: Runnable) {
        val hub = supportHub ?: return action.run()
        hub.visibility = View.GONE
        action.run()
        val top = screenHost.top()
        // If action left nothing on the stack, the hub is shown again at once.
        if (top == null) {
            hub.visibility = View.VISIBLE
            return
        }
        // The detach callback goes on whatever screen is on top afterwards. The identity check
        // also covers actions that closed or replaced the hub in the meantime, as donate does.
        top.setOnDetached(Runnable {
            // Show the hub again only if it is still the open one.
            if (supportHub === hub) {
                hub.navigated = false
                hub.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The field is cleared and the listener detached before removal. onClosed is taken and nulled
     * so it runs at most once, and only when the hub was not left by navigating to another screen.
     */
    fun closeSupportHub() {
        supportHub?.let { hub ->
            supportHub = null
            hub.listener = null
            overlayContainer.removeView(hub)
            val back = hub.onClosed
            hub.onClosed = null
            if (back != null && !hub.navigated) back.run()
        }
    }

    /**
     * Rebuilds the whole rail on every call, topmost layer first. Hidden layers are dimmed to 30%,
     * and the active layer is marked activated.
     */
    fun updateLayersRail() {
        val panel = layersPanel ?: return
        if (!::mSurface.isInitialized) return
        val layers = mSurface.layers
        if (layers == null || layers.layers.size < 2) {
            // The rail is hidden while there is only one layer.
            panel.visibility = View.GONE
            return
        }
        layersRailItems.removeAllViews()
        for (i in (layers.layers.size - 1) downTo 0) {
            val item = layoutInflater.inflate(R.layout.item_layer_rail, layersRailItems, false)
            val preview = item.findViewById<ImageView>(R.id.iv_rail_preview)
            preview.setImageBitmap(Layer.thumbnail(layers.get(i).bitmap))
            preview.alpha = if (layers.get(i).visible) 1f else 0.3f
            preview.isActivated = i == layers.activeIndex
            item.contentDescription = getString(R.string.layers_select)
            val index = i
            // A tap selects that layer, rebuilds the rail, and rebuilds the layers menu too when
            // it is open, so both show the same selection.
            item.setOnClickListener {
                mSurface.selectLayer(index)
                updateLayersRail()
                if (layersMenu != null) layersMenu?.rebuild()
            }
            layersRailItems.addView(item)
        }
        // Limit the rail height to the free space between the bars.
        val density = resources.displayMetrics.density
        // Each row counts as 50 dp. The space left is the gap between the top bar and the dock, or
        // the whole parent height on compact screens, minus 48 dp. Example: 4 layers at density 2
        // need 400 px, and with 300 px free the scroll area is fixed at 300 px and scrolls.
        val itemPx = Math.round(layers.layers.size * 50 * density)
        val dockTop = if (compactHeight) parentLayout.height else canvasDock.top - canvasTopBar.bottom
        val available = dockTop - Math.round(density * 48f)
        val rlp = layersRailScroll.layoutParams
        rlp.height = if (available > 0 && itemPx > available) available  // переполнение -> скролл
        else ViewGroup.LayoutParams.WRAP_CONTENT
        layersRailScroll.layoutParams = rlp
        panel.visibility = View.VISIBLE
        // The collapse offset is applied again without animation, since the rail width may have
        // changed.
        applyLayersRailOffset(false)
    }

    /**
     * Kept across rail rebuilds, so a collapsed rail stays collapsed when layers change.
     */
    var layersRailCollapsed = false

    /** Collapses or expands the layers rail. */
    fun toggleLayersRail() {
        layersRailCollapsed = !layersRailCollapsed
        btnLayersRailToggle.setImageResource(
            if (layersRailCollapsed) R.drawable.ic_chevron_right_vector
            else R.drawable.ic_chevron_left_vector
        )
        btnLayersRailToggle.contentDescription =
            getString(if (layersRailCollapsed) R.string.layers_rail_expand
                      else R.string.layers_rail_collapse)
        // The offset animates to its new position.
        applyLayersRailOffset(true)
    }

    /**
     * Shifts the whole panel by the rail's width when collapsed, and back to zero when expanded. A
     * hidden panel is left alone.
     */
    fun applyLayersRailOffset(animate: Boolean) {
        val panel = layersPanel ?: return
        if (panel.visibility != View.VISIBLE) return
        val target = if (layersRailCollapsed) layersRail.width.toFloat() else 0f
        // Cancelling first lets a quick second toggle start from the current position instead of
        // finishing the old animation.
        panel.animate().cancel()
        if (animate) {
            panel.animate().translationX(target)
                .setDuration(if (layersRailCollapsed) 120L else 160L)
                .setInterpolator(DecelerateInterpolator()).start()
        } else {
            panel.translationX = target
        }
    }

    /** Selects a brush and remembers it among the recent ones; the eraser (18) is not remembered. */
    fun applyBrush(styleId: Int) {
        // The style is applied in every case. Only the list of recent brushes skips style 18.
        mSurface.setStyleId(styleId)
        if (styleId != 18) {
            // The new brush goes first, older entries follow without duplicates, and the list
            // stops at four. Example: stored "5,3,7,2", applying 7 stores "7,5,3,2".
            val list = ArrayList<Int>()
            list.add(styleId)
            for (id in recentBrushes()) {
                if (id != styleId && list.size < 4) list.add(id)
            }
            val sb = StringBuilder()
            for (id in list) {
                if (sb.isNotEmpty()) sb.append(',')
                sb.append(id)
            }
            Prefs.instance.setValue("recent_brushes", sb.toString())
        }
        updateDockState()
    }

    /**
     * Although the button is named for actions, it opens the actions menu, a new one each time,
     * while no create dialog exists. With a create dialog present it only closes the actions menu.
     */
    fun showProjectsOrActionsMenu() {
        hideQuickBrushes()
        if (createDialog == null) {
            if (!permissionGranted) {
                return
            }
            closeBrushesMenu()
            closeZoomMenu()
            closeActionsMenu()
            if (bgColorPickerDialog != null) {
                bgColorPickerDialog?.listener = null
                parentLayout.removeView(bgColorPickerDialog)
                bgColorPickerDialog = null
            }
            actionsMenu = ActionsMenu(this)
            actionsMenu?.listener = object : AdsListener {
                // Opens the project picker with request code 1. The result arrives in
                // onActivityResult.
                override fun onShowProjects() {
                    // Below Android R, without read access to storage, the picker does not open
                    // and nothing else happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        || ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        fileHelper.openIntent(this@MainActivity, 1)
                    }
                }

                override fun onBackground() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        || ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The result comes back in onActivityResult under
                        // BACKGROUND_INTENT_REQUEST_CODE.
                        fileHelper.backgroundIntent(
                            this@MainActivity,
                            BACKGROUND_INTENT_REQUEST_CODE
                        )
                    }
                }

                override fun onClose() {
                    closeActionsMenu()
                }

                // Starts from the surface's current background color. Applying a color sets it,
                // records a history state and closes the actions menu. The actions menu is also
                // closed as soon as the picker opens.
                override fun onBgColorPicker() {
                    if (bgColorPickerDialog == null) {
                        val bgPaint = Paint()
                        bgPaint.color = mSurface.backgroundColor
                        bgColorPickerDialog = BgColorPickerDialog(this@MainActivity)
                        bgColorPickerDialog?.listener = object : AdsListener {
                            override fun onColorApply(color: Int) {
                                mSurface.setBackgroundColor(color)
                                mSurface.history.saveState()
                                closeActionsMenu()
                            }
                        }
                        parentLayout.addView(bgColorPickerDialog)
                        bgColorPickerDialog?.attach { parentLayout.removeView(bgColorPickerDialog) }
                        bgColorPickerDialog?.open(bgPaint) { closeActionsMenu() }
                        closeActionsMenu()
                    }
                }
            }
            parentLayout.addView(actionsMenu)
            actionsMenu?.open()
        } else {
            closeActionsMenu()
        }
    }

    fun closeCreateDialog() {
        createDialog?.let { dialog ->
            createDialog = null
            dialog.setListener(null)
            dialog.close { overlayContainer.removeView(dialog) }
        }
    }

    /**
     * Opens once. A second call while the hub exists does nothing. onClosed is held by the hub and
     * run by closeSupportHub.
     */
    fun showSupportHub(onClosed: Runnable?) {
        if (supportHub != null) return
        supportHub = SupportHub(this).also { hub ->
            LayoutInflater.from(hub.context).inflate(R.layout.support_hub, hub, true)
            hub.findViewById<View>(R.id.btn_hub_back).setOnClickListener { hub.close() }
            hub.buildWays()
            hub.updateRank()
            // The field is set inside the block so the non-null accesses that follow and the hub's
            // callbacks already see this hub.
            supportHub = hub
            supportHub!!.setOnClosed(onClosed)
            supportHub!!.setListener(object : AdsListener {
                override fun onClearBanner() {
                    adView.removeAllViews()
                }

                override fun onSponsorRequested() = openFromSupportHub(Runnable { showSponsorScreen() })

                override fun onVideoRequested() = openFromSupportHub(Runnable { showCoffeeScreen() })

                // The donate screen is no Screen: the hub closes (navigated, so onClosed does not
                // run) and the donate screen's back opens a new hub.
                override fun onDonateRequested() =
                    openFromSupportHub(Runnable { closeSupportHub(); showSupportProject() })
            })
            // The offers are built again once billing prices are known. The first build ran before
            // the prices were set.
            supportHub!!.prices = billingManager.productPrices
            supportHub!!.buildWays()
            // The hub covers the whole overlay.
            overlayContainer.addView(supportHub, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Returns true only when a project was actually written. That requires permission, an
     * initialized surface, a non-empty history, at least one stroke, and both a state and a
     * bitmap.
     */
    fun saveCurrentProject(): Boolean {
        if (permissionGranted && ::mSurface.isInitialized) {
            val history = mSurface.history
            if (history.pointer == -1) {
                return false
            }
            if (mSurface.hasStrokes) {
                val state = history.currentState
                val bitmap = mSurface.bitmap
                if (state != null && bitmap != null) {
                    val layersSnapshot = mSurface.acquireLayers()
                    // The write runs on the calling thread. The layer snapshot is closed and the
                    // bitmap recycled in every case, and an I/O error or running out of memory
                    // returns false.
                    try {
                        // The returned name is kept so the next save overwrites the same project.
                        currentProjectName = fileHelper.saveProject(
                            state, bitmap, currentProjectName, layersSnapshot
                        )
                    } catch (e: IOException) {
                        Log.wtf("Privetro", "Не удалось сохранить проект", e)
                        return false
                    } catch (e: OutOfMemoryError) {
                        Log.wtf("Privetro", "Не удалось сохранить проект", e)
                        return false
                    } finally {
                        layersSnapshot.close()
                        bitmap.recycle()
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Loads the state saved by the file helper. Running out of memory shows a toast, and any other
     * failure is ignored, leaving the canvas as it was.
     */
    fun checkHistory() {
        try {
            val state = fileHelper.savedState
            if (state != null) {
                val history = mSurface.history
                if (state.size != null) {
                    HistoryHelper.push(state)
                    history.restoreState(state)
                }
            }
        } catch (e: OutOfMemoryError) {
            Toast.makeText(
                this@MainActivity,
                R.string.out_of_memory_issue,
                Toast.LENGTH_LONG
            ).show()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Opens the first screen, then runs a one-off copy of projects from the old internal folder to
     * external storage. The copy runs while PREF_FILES_IMPORTED_V2 is still true, and the flag is
     * set to false once either branch below is reached.
     */
    fun checkImportFiles() {
        startInitialScreen()
        if (!Prefs.instance.sharedPreferences.getBoolean("PREF_FILES_IMPORTED_V2", true)) {
            return
        }
        val path = File(filesDir, "Privetro Projects")
        if (path.exists() && (path.listFiles() == null || path.listFiles()!!.isNotEmpty())) {
            val context = applicationContext
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                || Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED_READ_ONLY
            ) {
                val oldDirectory = File(context.filesDir, "Privetro Projects")
                if (oldDirectory.exists() && (oldDirectory.listFiles() == null || oldDirectory.listFiles()!!.isNotEmpty())) {
                    val newDirectory = File(Environment.getExternalStorageDirectory(), "privetro")
                    if (newDirectory.exists() || newDirectory.mkdirs()) {
                        for (file in oldDirectory.listFiles()!!) {
                            val fname = file.name
                            // && binds tighter than ||, so the copied files are names containing
                            // "background_", .png or .skr files whose names contain "image_", and
                            // the two autosave files. Example: "image_3.png" is copied and
                            // "notes.txt" is not.
                            if (fname.contains("background_")
                                || (fname.endsWith(".png") || fname.endsWith(".skr")) && fname.contains(
                                    "image_"
                                )
                                || fname == "autosave.png" || fname == "autosave.skr"
                            ) {
                                copyFileQuietly(
                                    oldDirectory.absolutePath + File.separator + file.name,
                                    newDirectory.absolutePath + File.separator + file.name,
                                    context
                                )
                            }
                        }
                    }
                }
            }
            // The history is loaded again so a migrated autosave can reach the canvas.
            checkHistory()
            Prefs.instance.setValue("PREF_FILES_IMPORTED_V2", false)
        } else {
            Prefs.instance.setValue("PREF_FILES_IMPORTED_V2", false)
        }
    }

    /**
     * Copies in 1 KB chunks and then asks the media scanner to index the copy, with an extra scan
     * broadcast below Android Q. Errors are logged and never thrown to the caller.
     */
    private fun copyFileQuietly(
        inputPath: String,
        outputPath: String,
        applicationContext: Context
    ) {
        var `in`: InputStream? = null
        var out: OutputStream? = null
        try {
            `in` = FileInputStream(inputPath)
            out = FileOutputStream(outputPath)
            val buffer = ByteArray(1024)
            var read: Int
            while (`in`.read(buffer).also { read = it } != -1) {
                out.write(buffer, 0, read)
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    applicationContext.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(outputPath))
                        )
                    )
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            MediaScannerConnection.scanFile(
                applicationContext, arrayOf(outputPath), null, null
            )
        } catch (fnfe1: FileNotFoundException) {
            val message = fnfe1.message
            Log.e("tag", message!!)
        } catch (e: Exception) {
            val message = e.message
            Log.e("tag", message!!)
        } finally {
            try {
                `in`?.close()
                out?.flush()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prices are set and the tiers rebuilt after the screen is pushed, so the tier views exist by
     * then.
     */
    fun showSponsorScreen() {
        val screen = SponsorScreen(this)
        LayoutInflater.from(screen.context).inflate(R.layout.screen_sponsor, screen, true)
        screen.tiersContainer = screen.findViewById(R.id.sponsor_tiers)
        screen.title = screen.findViewById(R.id.tv_sponsor_title)
        screen.findViewById<View>(R.id.btn_sponsor_back).setOnClickListener { screen.close() }
        screen.setListener(object : AdsListener {
            override fun onClose() {
                closeActiveScreen()
            }

            // A sponsor already subscribed switches tiers; anyone else subscribes.
            override fun onSubscriptionChosen(itemId: String) {
                // When SponsorKit.isOpen() returns true, the "support_sub" subscription is changed
                // to itemId. Otherwise a new purchase of itemId starts.
                if (SponsorKit.isOpen()) billingManager.changeSubscription(this@MainActivity, "support_sub", itemId)
                else billingManager.purchase(this@MainActivity, itemId)
            }
        })
        screenHost.push(screen)
        screen.prices = billingManager.productPrices
        screen.rebuild()
    }

    fun showCoffeeScreen() {
        val screen = CoffeeScreen(this)
        LayoutInflater.from(screen.context).inflate(R.layout.screen_coffee, screen, true)
        screen.btnWatch = screen.findViewById(R.id.btn_coffee_watch)
        screen.tvWatch = screen.findViewById(R.id.tv_coffee_watch)
        screen.tvStatus = screen.findViewById(R.id.tv_coffee_status)
        screen.ranksRow = screen.findViewById(R.id.coffee_ranks_row)
        screen.ranksBar = screen.findViewById(R.id.pb_coffee_ranks)
        screen.tvRankNow = screen.findViewById(R.id.tv_coffee_rank_now)
        screen.tvRankNext = screen.findViewById(R.id.tv_coffee_rank_next)
        // Code 0 is the back button and code 1 the watch button. Both are handled by
        // CoffeeScreenClickListener.
        screen.findViewById<View>(R.id.btn_coffee_back).setOnClickListener(CoffeeScreenClickListener(screen, 0))
        screen.btnWatch.setOnClickListener(CoffeeScreenClickListener(screen, 1))
        screen.setListener(object : CoffeeScreenListener {})
        screenHost.push(screen)
    }

    /**
     * The donate view is not a Screen: it is added straight to the overlay, and the back callback
     * finds it through supportProject.
     */
    fun showSupportProject() {
        val project = SupportProject(this, null, 0)
        LayoutInflater.from(this).inflate(R.layout.support_layout, project, true)
        project.binding = SupportLayoutBinding.bind(project)
        project.findViewById<View>(R.id.iv_support_back)
            .setOnClickListener(SupportProjectClickListener(project, 0))
        val donateRows = intArrayOf(R.id.ll_donate_1, R.id.ll_donate_2, R.id.ll_donate_3, R.id.ll_donate_4,
            R.id.ll_donate_5, R.id.ll_donate_6, R.id.ll_donate_7, R.id.ll_donate_8)
        // The back arrow uses code 0, and the eight donate rows get 1 to 8. Example: ll_donate_3
        // gets 3.
        for ((index, row) in donateRows.withIndex()) {
            project.findViewById<View>(row)
                .setOnClickListener(SupportProjectClickListener(project, index + 1))
        }
        project.setListener(MainActivityListener(this))
        project.updatePrices(billingManager.productPrices)
        project.checkDonateCounters()
        supportProject = project
        overlayContainer.addView(project, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * A null tier counts as empty. An unchanged tier returns early, so the celebration dialog
     * appears once per real change.
     */
    fun applySponsorTier(tier: String?) {
        val newTier = tier.orEmpty()
        val prefs = Prefs.instance
        if (newTier == prefs.sharedPreferences.getString("sponsor_tier", "")) return
        prefs.setValue("sponsor_tier", newTier)

        (screenHost.top() as? SponsorScreen)?.let { sponsor ->
            sponsor.rebuild()
            // The celebration dialog appears only when a sponsor screen is on top and the new tier
            // is not empty. Its share button offers the tier text through a chooser.
            if (newTier.isNotEmpty()) {
                val celebrate = LayoutInflater.from(sponsor.context).inflate(
                    R.layout.dialog_sponsor_done, sponsor, false
                )
                val tierName = sponsor.context.getString(
                    SponsorScreen.nameOf(newTier)
                )
                val dialog = AlertDialog.Builder(sponsor.context)
                    .setTitle(
                        sponsor.context.getString(R.string.sponsor_done_title, tierName)
                    )
                    .setView(celebrate)
                    .setNegativeButton(
                        R.string.sponsor_done_share
                    ) { _, _ ->
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(
                                Intent.EXTRA_TEXT,
                                sponsor.context.getString(
                                    R.string.sponsor_done_share_text, tierName
                                )
                            )
                        }
                        sponsor.context.startActivity(
                            Intent.createChooser(
                                send,
                                sponsor.context.getString(
                                    R.string.sponsor_done_share
                                )
                            )
                        )
                    }
                    .create()
                celebrate.findViewById<View>(R.id.btn_sponsor_done_ok)
                    .setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
        // The hub is refreshed whatever screen is on top, since it may be hidden behind one.
        supportHub?.let {
            // Refresh the hub's rank and offers.
            it.updateRank()
            it.prices = billingManager.productPrices
            it.buildWays()
        }
    }

    /**
     * Each purchased product ID raises its own stored counter. The counter is pre-incremented, so
     * the new value is the one written. IDs not listed in the when are ignored.
     */
    fun onGotDonate(tiers: ArrayList<String>) {
        Toast.makeText(applicationContext, R.string.payment_was_successful, Toast.LENGTH_SHORT)
            .show()
        for (tier in tiers) {
            val prefs = Prefs.instance
            when (tier) {
                "donate_3_v2" -> {
                    prefs.setValue("PREF_DONATE_3_DOLLARS_COUNTER", ++prefs.donate3DollarsCounter)
                }
                "donate_5_v2" -> {
                    prefs.setValue("PREF_DONATE_5_DOLLARS_COUNTER", ++prefs.donate5DollarsCounter)
                }
                "donate_100_v2" -> {
                    prefs.setValue("PREF_DONATE_100_DOLLARS_COUNTER", ++prefs.donate100DollarsCounter)
                }
                "donate_1_5_v2" -> {
                    prefs.setValue("PREF_DONATE_1_DOLLAR_COUNTER", ++prefs.donate1DollarCounter)
                }
                "donate_10_v2" -> {
                    prefs.setValue("PREF_DONATE_10_DOLLARS_COUNTER", ++prefs.donate10DollarsCounter)
                }
                "donate_15_v2" -> {
                    prefs.setValue("PREF_DONATE_15_DOLLARS_COUNTER", ++prefs.donate15DollarsCounter)
                }
                "donate_30_v2" -> {
                    prefs.setValue("PREF_DONATE_30_DOLLARS_COUNTER", ++prefs.donate30DollarsCounter)
                }
                "donate_50_v2" -> {
                    prefs.setValue("PREF_DONATE_50_DOLLARS_COUNTER", ++prefs.donate50DollarsCounter)
                }
            }
        }
        // Every subscription product among the purchases is applied in turn, so when there are
        // several, the last one is the tier that stays.
        for (tier in tiers) {
            if (Arrays.asList(*Security.SUBSCRIPTIONS_PRODUCTS).contains(tier)) {
                applySponsorTier(tier)
            }
        }
        supportProject?.checkDonateCounters()
        // The in-memory flag stops any further banner from loading, and the stored preference
        // keeps ads off after a restart. The current banner is then removed and its container
        // hidden.
        Prefs.instance.isDonateAdsDisabling = true
        Prefs.instance.setValue("PREF_DONATE_ADS_DISABLING", true)
        adView.removeAllViews()
        adView.visibility = View.GONE
        (adsManager.listener as AdsListener).onClearBanner()
        (adsManager.currentAds as AdmobAds).clearBanner()
    }

    companion object {

        /**
         * Builds a flattened image of a saved state, layered from bottom to top: background color,
         * paper texture, optional background image, then the drawing. It can shrink the result by
         * powers of two. Returns null when there is no state, no size, or memory or reading fails.
         */
        @JvmStatic
        fun getBitmapFromMemoryFile(
            historyState: HistoryState?,
            inputBitmap: Bitmap,
            paintBackground: Boolean,
            viewSize: Boolean
        ): Bitmap? {
            if (historyState == null) return null
            val size = historyState.size ?: return null
            val imageWidth: Int
            val imageHeight: Int
            val bgWidth: Int
            val bgHeight: Int
            // With viewSize, the target is a sixth of the screen in each dimension. Otherwise the
            // target is the state's own size, so no sampling happens.
            if (viewSize) {
                imageWidth = Resources.getSystem().displayMetrics.widthPixels / 6
                imageHeight = Resources.getSystem().displayMetrics.heightPixels / 6
            } else {
                imageWidth = size.x
                imageHeight = size.y
            }
            var samplingScale = 1
            if (size.y > imageHeight || size.x > imageWidth) {
                val halfHeight = size.y / 2
                val halfWidth = size.x / 2
                // The scale doubles while halving again would still cover the target in both
                // dimensions. Example: a 3000×2000 state with a 180×320 target stops at scale 4,
                // giving 750×500.
                while (halfHeight / samplingScale >= imageHeight && halfWidth / samplingScale >= imageWidth) {
                    samplingScale *= 2
                }
            }
            bgWidth = size.x / samplingScale
            bgHeight = size.y / samplingScale
            return try {
                // A mutable copy, so the caller's bitmap is never scaled or changed here.
                var wrk = inputBitmap.copy(inputBitmap.config!!, true)
                if (samplingScale != 1) {
                    wrk = Bitmap.createScaledBitmap(wrk, bgWidth, bgHeight, true)
                }
                var bgColor = 0
                var backgroundBitmap: Bitmap? = null
                if (paintBackground) {
                    val settings = historyState.settings
                    // Setting 20, when present, supplies the color. Otherwise the result is white
                    // without a background file and transparent with one. With paintBackground
                    // false the color stays 0, which is transparent.
                    bgColor = if (settings != null && settings.containsKey(20)) {
                        settings[20] as Int
                    } else if (historyState.backgroundFilePath == null) {
                        Color.WHITE
                    } else {
                        Color.TRANSPARENT
                    }
                    if (historyState.backgroundFilePath != null) {
                        val exifInterface = ExifInterface(
                            File(historyState.backgroundFilePath!!.path!!).path
                        )
                        val orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                        )
                        val rotation = Tools.exifToDegrees(orientation)
                        val matrix = Matrix()
                        // The EXIF rotation is applied only when an orientation tag is defined.
                        // The rotated image is then scaled to exactly the sampled size.
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotation.toFloat())
                        }
                        backgroundBitmap = Tools.decodeSampledBitmapFromFile(
                            File(historyState.backgroundFilePath!!.path!!)
                                .absolutePath, bgWidth, bgHeight)
                        backgroundBitmap = Bitmap.createScaledBitmap(
                            if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                                Bitmap.createBitmap(
                                    backgroundBitmap, 0, 0,
                                    backgroundBitmap.width,
                                    backgroundBitmap.height,
                                    matrix, true
                                ) else backgroundBitmap,
                            bgWidth, bgHeight, true
                        )
                    }
                }
                val bitmap = Bitmap.createBitmap(
                    bgWidth, bgHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                canvas.drawColor(bgColor)
                // Paper texture sits above the solid background
                PaperTexture.draw(canvas,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    Surface.paperTexture())
                if (backgroundBitmap != null) {
                    canvas.drawBitmap(backgroundBitmap, 0f, 0f, Paint())
                }
                // Everything is drawn at the origin with no scaling, so the drawing covers the
                // output only as far as its own size reaches.
                canvas.drawBitmap(wrk, 0f, 0f, Paint())
                bitmap
            } catch (e: OutOfMemoryError) {
                null
            } catch (e: IOException) {
                null
            }
        }

        /** Up to four recently used brushes (never the eraser), topped up from the brush list. */
        @JvmStatic
        fun recentBrushes(): List<Int> {
            // Tokens that are empty or not numbers are skipped. The list is then topped up from
            // StylesFactory.BRUSHES, skipping 18 and duplicates, and cut to four. Example: stored
            // "12,x,5" gives 12, 5 and then the first two other brushes.
            val list = ArrayList<Int>()
            val stored = Prefs.instance.sharedPreferences
                .getString("recent_brushes", "")!!
            for (token in stored.split(",")) {
                if (token.isNotEmpty()) {
                    try {
                        list.add(token.toInt())
                    } catch (ignored: NumberFormatException) {
                    }
                }
            }
            for (id in StylesFactory.BRUSHES) {
                if (list.size >= 4) break
                if (id != 18 && !list.contains(id)) list.add(id)
            }
            return list.subList(0, Math.min(4, list.size))
        }

        /** Clears the positioning rules of [lp] and applies up to two new ones. */
        @JvmStatic
        fun align(lp: RelativeLayout.LayoutParams, horizontal: Int, vertical: Int) {
            // All eight placement rules are cleared first, so earlier anchors cannot conflict with
            // the new ones. A zero argument adds no rule on that axis.
            intArrayOf(
                RelativeLayout.ALIGN_PARENT_START, RelativeLayout.ALIGN_PARENT_END,
                RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.ABOVE, RelativeLayout.BELOW
            ).forEach { lp.removeRule(it) }
            if (horizontal != 0) lp.addRule(horizontal)
            if (vertical != 0) lp.addRule(vertical)
        }

        /**
         * Distinguishes background picker results from request code 1, the project picker, in
         * onActivityResult.
         */
        private const val BACKGROUND_INTENT_REQUEST_CODE = 2

        @JvmField
        val EXECUTOR_SERVICE: ListeningExecutorService

        /**
         * A cached thread pool, wrapped with Guava's listeningDecorator unless it already is a
         * listening executor. onPause submits its preview saves here.
         */
        init {
            val exec = Executors.newCachedThreadPool()
            EXECUTOR_SERVICE =
                if (exec is ListeningExecutorService) exec else if (exec is ScheduledExecutorService) MoreExecutors.listeningDecorator(exec
                ) else MoreExecutors.listeningDecorator(exec)
        }

        /**
         * Drops only the last extension. Example: "/x/My.sketch.skr" gives "My.sketch". A name
         * starting with its only dot, such as ".skr", is kept whole, and a Uri without a path
         * gives null.
         */
        @JvmStatic
        fun projectNameOf(uri: Uri): String? {
            val path = uri.path ?: return null
            val name = File(path).name
            val dot = name.lastIndexOf('.')
            return if (dot > 0) name.substring(0, dot) else name
        }
    }

    fun open(uri: Uri) {
        val history = mSurface.history
        // The current drawing is discarded before reading, so a null result from read leaves an
        // empty canvas, without a name: it never saves over the project opened last.
        for (state in history.history) {
            state?.clean()
        }
        history.clear()
        mSurface.clear()
        currentProjectName = null
        try {
            // A null result returns at once, leaving the cleared canvas with no name.
            val state = fileHelper.read(uri) ?: return
            if (state.backgroundFilePath != null) {
                try {
                    // The background is copied through the file helper, and the project then
                    // points at the copy. If copying fails, the error is printed and the original
                    // path is kept.
                    state.backgroundFilePath = fileHelper.copyBackground(
                        state.backgroundFilePath
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            val restoredHistory = mSurface.history
            // A state without a size is not pushed or restored, but the layers and the name are
            // still applied.
            if (state.size != null) {
                HistoryHelper.push(state)
                restoredHistory.restoreState(state)
            }
            // Restore the saved layer stack, if the project has one.
            val pack = FileHelper.readLayers(uri)
            mSurface.restoreLayers(pack)
            // The name is set last. An out-of-memory failure anywhere above leaves it null, so the
            // partly loaded canvas is saved under a new name.
            currentProjectName = projectNameOf(uri)
        } catch (e: OutOfMemoryError) {
            Toast.makeText(this, R.string.out_of_memory_issue, Toast.LENGTH_LONG).show()
        }
    }
}
