package com.renlano.main

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStub
import com.sun.net.httpserver.HttpServer
import com.renlano.main.bg.Executable
import com.renlano.main.utils.Util
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Plays Android's part that Robolectric leaves to its caller: services the app starts are created
 * and run (on the bound instance when the app has bound one), activities the app starts are
 * launched in turn, and other views (browser pages, store) are recorded in [opened].
 */
class Host {
    companion object {
        const val PORT = 8585
        private var stub: BackendStub? = null

        /** The backend stand-in, started once per JVM; null when another process already serves the port. */
        fun backend(): BackendStub? {
            if (stub == null) try {
                stub = BackendStub.start(PORT)
            } catch (e: IOException) {
                println("backend stand-in already running on port $PORT")
            }
            return stub
        }

        /** Stops the stand-in (every server goes dead) until [restartBackend]. */
        fun stopBackend() {
            stub?.stop()
            stub = null
        }

        fun restartBackend() {
            stopBackend()
            backend()
        }

        const val BASE = "http://localhost:$PORT/"

        /** A server on this machine that answers every request with [body], to point Basepath at. */
        fun answering(body: String): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }

        fun baseOf(server: HttpServer) = "http://localhost:${server.address.port}/"
    }

    val app = RuntimeEnvironment.getApplication()
    var current: Activity? = null
    private var controller: ActivityController<out Activity>? = null
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val services = HashMap<ComponentName, Service>()
    private val created = ArrayList<Service>()
    val opened = ArrayList<Intent>()
    val screens = ArrayList<String>()
    private var startId = 0
    /** Intents the app bound, which Robolectric also lists among the started ones. */
    private val binds = Collections.newSetFromMap(IdentityHashMap<Intent, Boolean>())
    private val keeper = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    init {
        // marks each entry that bindService adds to Robolectric's list of started intents
        val instrumentation = shadowOf(ShadowInstrumentation.getInstrumentation())
        val field = ShadowInstrumentation::class.java.getDeclaredField("startedServices").also { it.isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val started = field.get(instrumentation) as List<Intent.FilterComparison>
        field.set(instrumentation, object : ArrayList<Intent.FilterComparison>(started) {
            override fun add(element: Intent.FilterComparison): Boolean {
                if (Throwable().stackTrace.take(4).any { it.methodName == "bindService" }) binds.add(element.intent)
                return super.add(element)
            }
        })
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        controller = c
        controllers.add(c)
        current = c.get()
        screens.add(screen())
        return c.get()
    }

    /** Runs the main looper and hands on what the app started, until nothing is left to do. */
    fun idle() {
        val shadowApp = shadowOf(app)
        do {
            shadowOf(Looper.getMainLooper()).idle()
            var work = false
            while (true) {
                val intent = shadowApp.nextStartedService ?: break
                work = true
                startService(intent)
            }
            while (true) {
                val intent = shadowApp.nextStartedActivity ?: break
                work = true
                startActivity(intent)
            }
        } while (work)
    }

    /** Idles until [done] holds, letting the app's background threads (HTTP, AsyncTask) finish. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        idle()
        return done()
    }

    /** The instance of a service the app bound (bindRealServices), by reflection: Robolectric has no API for it. */
    private fun boundService(component: ComponentName): Service? {
        val instrumentation = shadowOf(ShadowInstrumentation.getInstrumentation())
        val services = ShadowInstrumentation::class.java.getDeclaredField("realBoundServices")
                .also { it.isAccessible = true }.get(instrumentation) ?: return null
        val records = services.javaClass.getDeclaredField("records").also { it.isAccessible = true }.get(services) as Map<*, *>
        val record = records[component] ?: return null
        return record.javaClass.getDeclaredField("service").also { it.isAccessible = true }.get(record) as Service?
    }

    private fun startService(intent: Intent) {
        val component = intent.component ?: return
        if (binds.remove(intent)) return
        var service = services[component]
        if (service == null) {
            service = boundService(component)
            // a started service outlives its bindings: hold one for it
            if (service != null) app.bindService(Intent().setComponent(component), keeper, 0)
            else service = Robolectric.buildService(Class.forName(component.className).asSubclass(Service::class.java), intent)
                    .create().get().also { created.add(it) }
            services[component] = service!!
        }
        service.onStartCommand(intent, 0, ++startId)
    }

    private fun startActivity(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
        if (intent.component?.packageName != app.packageName && info?.packageName != app.packageName) {
            opened.add(intent)
            return
        }
        val name = intent.component?.className ?: info!!.name
        val top = current
        if (top != null && top.javaClass.name == name && !top.isFinishing &&
                info?.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            controller!!.newIntent(intent)
            return
        }
        launch(Class.forName(name).asSubclass(Activity::class.java), intent)
    }

    /** The current screen: activity name, then the visible texts of its window and of a shown dialog. */
    fun screen(): String {
        val texts = ArrayList<String>()
        current?.let { collect(it.window.decorView, texts) }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            texts.add("[dialog]")
            collect(dialog.window!!.decorView, texts)
        }
        return (current?.javaClass?.simpleName ?: "-") + ": " + texts.joinToString(" | ")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    fun screenshot(file: File) {
        val view = current!!.window.decorView
        val bitmap = Bitmap.createBitmap(Math.max(view.width, 1), Math.max(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Points the app at the stand-in, as a finished endpoint search would. */
    fun storeBasepath() = Util.saveStringbyKey(app, BASE, "Basepath")

    /** Registers an account on the stand-in, as the sign-up screen does. */
    fun register(email: String, password: String = "secret1") {
        val body = FormBody.Builder().add("email", email)
                .add("hpassword", Util.get_SHA_512_SecurePassword(password)).build()
        OkHttpClient().newCall(Request.Builder().url(BASE + "rest/user/register3").post(body).build()).execute().close()
    }

    /** Signs in through the sign-in screen and returns the dashboard it opens. */
    fun signIn(email: String, password: String = "secret1"): DashboardActivity {
        storeBasepath()
        val signIn = launch(SignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.et_email).setText(email)
        signIn.findViewById<EditText>(R.id.et_password).setText(password)
        signIn.findViewById<View>(R.id.btn_login).performClick()
        waitFor { current is DashboardActivity }
        return current as DashboardActivity
    }

    /** Picks an entry of the dashboard's drawer menu. */
    fun menu(id: Int) {
        current!!.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Ends the screens and services the app left running and the VPN stand-in's route. */
    fun close() {
        for (c in controllers.reversed()) try {
            c.pause().stop().destroy()
        } catch (e: RuntimeException) {
        }
        if (services.isNotEmpty()) try {
            app.unbindService(keeper)
        } catch (e: RuntimeException) {
        }
        for (s in created) s.onDestroy()
        shadowOf(Looper.getMainLooper()).idle()
        Executable.killAll()
    }
}
