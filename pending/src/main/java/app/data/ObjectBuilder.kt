/*
 * Holds an integer kind and three untyped slots, value, extra and source, and each constructor
 * fills the slots with different objects. Each method casts the slots to the types it needs, so a
 * method only works on a builder that a matching constructor, or direct field writes, set up. A
 * mismatched builder fails with ClassCastException or a null error. The kind-1 constructors feed
 * createViewModel and getOrCreateViewModel, and the kind-12 constructor feeds the three layout
 * methods. The Context constructor with kind 9 puts an alias in source; setKeyScheme is then
 * called, then buildAndroidKeystoreKey. The two key builders expect parameters in source, material
 * in value and an optional ID in extra.
 */
package app.data

import app.network.ConnectionHelper
import app.network.DaoFactory
import adapter.DaoStatement
import app.network.DatabaseQuery
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.View
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.v0_2
import androidx.lifecycle.x0_2
import androidx.lifecycle.z0_2
import com.lorlarix.osbot.data.local.AppDatabase_Impl
import app.functions.SwitchedLambda
import app.coroutine.ArgumentBuilderHolder
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.ProviderException
import java.util.Arrays
import javax.crypto.KeyGenerator

/**
 * All four fields are public and mutable, so callers may fill them directly before calling a build
 * method instead of going through a constructor.
 */
class ObjectBuilder {
    /**
     * Only toString reads kind, and only kind 3 changes its output; the constructors here set 0,
     * 1, 3, 5, 6, 7, 10 or 12, or the value a caller passes.
     */
    @JvmField
    var kind: Int

    @JvmField
    var value: Any? = null

    @JvmField
    var extra: Any? = null

    @JvmField
    var source: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    override fun toString(): String {
        return when (kind) {
            3 -> {
                // These casts follow the slot order of the Uri constructor: source holds the uri,
                // value the action and extra the mime type.
                val mimeType: String? = extra as String?
                val action: String? = value as String?
                val builder = StringBuilder("NavDeepLinkRequest{")
                val uri: Uri? = source as Uri?
                if (uri != null) {
                    builder.append(" uri=")
                    builder.append(uri.toString())
                }
                if (action != null) {
                    builder.append(" action=")
                    builder.append(action)
                }
                if (mimeType != null) {
                    builder.append(" mimetype=")
                    builder.append(mimeType)
                }
                builder.append(" }").toString()
            }

            else -> super.toString()
        }
    }

    /**
     * Key material is only read once source is non-null, so a missing source and missing material
     * give the same error. The optional ID comes from extra as an Int.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivKey(): eb.r_2 {
        val params: eb.s_2? = source as eb.s_2?
        val keyData: o0.g_2? = if (params == null) null else value as o0.g_2?
        if (params == null || keyData == null) {
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }
        // params.b must equal the length of keyData.k's array; for example, b of 32 with a
        // 16-element array throws.
        if (params.b != (keyData.k as rb.a_2).a.size) {
            throw GeneralSecurityException("Key size mismatch")
        }
        val variant: eb.j = params.c
        // Only variant eb.j.k is built without an ID, so every other variant needs a non-null Int
        // in extra; the next check also makes eb.j.k reject a set ID.
        if (variant !== eb.j.k && (extra as Int?) == null) {
            throw GeneralSecurityException(
                "Cannot create key without ID requirement with parameters with ID requirement"
            )
        }
        if (variant === eb.j.k && (extra as Int?) != null) {
            throw GeneralSecurityException(
                "Cannot create key with ID requirement with parameters without ID requirement"
            )
        }
        // eb.j.k gets an empty prefix, and the other two variants get 5 bytes: a marker byte, then
        // the ID in ByteBuffer's default big-endian order. For example, ID 0x01020304 under eb.j.j
        // gives 00 01 02 03 04.
        val outputPrefix = when (variant) {
            eb.j.k -> {
                rb.a_2.a(ByteArray(0))
            }

            eb.j.j -> {
                rb.a_2.a(
                    ByteBuffer.allocate(5)
                        .put(0.toByte())
                        .putInt(extra as Int)
                        .array()
                )
            }

            eb.j.i -> {
                rb.a_2.a(
                    ByteBuffer.allocate(5)
                        .put(1.toByte())
                        .putInt(extra as Int)
                        .array()
                )
            }

            else -> {
                // Reached only for variant values other than the three listed.
                throw IllegalStateException(
                    "Unknown AesGcmSivParameters.Variant: " + (source as eb.s_2).c
                )
            }
        }

        // extra is passed through as the ID, so it is null exactly when the variant is eb.j.k.
        return eb.r_2(params, keyData, outputPrefix, extra as Int?)
    }

    /**
     * AES256_GCM is the only scheme accepted. It is stored in extra for buildAndroidKeystoreKey
     * and throws if value already holds a KeyGenParameterSpec.
     */
    fun setKeyScheme(scheme: m4.h_2) {
        when (scheme) {
            m4.h_2.AES256_GCM -> {
                if ((value as KeyGenParameterSpec?) != null) {
                    throw IllegalArgumentException("KeyScheme set after setting a KeyGenParamSpec")
                } else {
                    extra = scheme
                }
            }

            else -> throw IllegalArgumentException("Unsupported scheme: " + scheme)
        }
    }

    /**
     * A scheme in extra or a spec in value is required. With AES256_GCM, a fresh spec replaces
     * value, and the spec in use is then checked against fixed requirements before the key is
     * generated.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun buildAndroidKeystoreKey(): ie.z_2 {
        val scheme: m4.h_2? = extra as m4.h_2?
        if (scheme == null && (value as KeyGenParameterSpec?) == null) {
            throw IllegalArgumentException(
                "build() called before setKeyGenParameterSpec or setKeyScheme."
            )
        }

        if (scheme == m4.h_2.AES256_GCM) {
            // source must already be a String alias, such as the one the Context constructor
            // stores for kind 9; otherwise this cast throws.
            value = KeyGenParameterSpec.Builder(
                source as String,
                KeyProperties.PURPOSE_ENCRYPT or
                        KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
        }

        val keySpec: KeyGenParameterSpec = (value as KeyGenParameterSpec?)
            ?: throw NullPointerException("KeyGenParameterSpec was null after build() check")

        if (keySpec.keySize != 256) {
            throw IllegalArgumentException(
                "invalid key size, want 256 bits got " + keySpec.keySize + " bits"
            )
        }
        // Arrays.equals demands exactly one mode, GCM, so a spec listing both GCM and CBC is
        // rejected.
        if (!Arrays.equals(keySpec.blockModes, arrayOf(KeyProperties.BLOCK_MODE_GCM))) {
            throw IllegalArgumentException(
                "invalid block mode, want GCM got " + Arrays.toString(keySpec.blockModes)
            )
        }
        // The purposes must equal ENCRYPT|DECRYPT exactly, so a spec that also adds SIGN fails
        // here.
        if (keySpec.purposes != (KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)) {
            throw IllegalArgumentException(
                "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + keySpec.purposes
            )
        }
        if (!Arrays.equals(keySpec.encryptionPaddings, arrayOf(KeyProperties.ENCRYPTION_PADDING_NONE))) {
            throw IllegalArgumentException(
                "invalid padding mode, want NoPadding got " + Arrays.toString(keySpec.encryptionPaddings)
            )
        }
        // When authentication is required, the validity must be at least 1 second; 0 or -1 means
        // per-operation auth and is rejected.
        if (keySpec.isUserAuthenticationRequired && keySpec.userAuthenticationValidityDurationSeconds < 1) {
            throw IllegalArgumentException(
                "per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)"
            )
        }

        // Generates the key in the Android keystore unless the alias already exists
        synchronized(m4.i_2.a) {
            // Holding the lock while checking and generating means two concurrent builds can't
            // both see the alias as missing and both generate.
            val keystoreAlias: String = keySpec.keystoreAlias
            val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
            // An AndroidKeyStore instance must be loaded before it can be queried; null passes no
            // load parameters.
            keyStore.load(null)
            // An existing key is kept as is, and the spec is not compared against the one it was
            // made with.
            if (!keyStore.containsAlias(keystoreAlias)) {
                try {
                    val keyGenerator: KeyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                    keyGenerator.init(keySpec)
                    keyGenerator.generateKey()
                } catch (e: ProviderException) {
                    // ProviderException is unchecked, so it is wrapped to surface as the declared
                    // GeneralSecurityException.
                    throw GeneralSecurityException(e.message, e)
                }
            }
        }

        return ie.z_2(
            value as KeyGenParameterSpec,
            keySpec.keystoreAlias
        )
    }

    /**
     * Follows the same slot layout and ID rules as buildAesGcmSivKey. Here lb.c_2.o is the no-ID
     * variant, lb.c_2.n and lb.c_2.m share the 0 marker, and lb.c_2.l uses 1.
     */
    @Throws(GeneralSecurityException::class)
    fun buildHmacKey(): lb.j {
        val params: lb.l_2? = source as lb.l_2?
        val keyData: o0.g_2? = if (params == null) null else value as o0.g_2?
        if (params == null || keyData == null) {
            throw GeneralSecurityException("Cannot build without parameters and/or key material")
        }
        if (params.b != (keyData.k as rb.a_2).a.size) {
            throw GeneralSecurityException("Key size mismatch")
        }
        val variant: lb.c_2 = params.d
        if (variant !== lb.c_2.o && (extra as Int?) == null) {
            throw GeneralSecurityException(
                "Cannot create key without ID requirement with parameters with ID requirement"
            )
        }
        if (variant === lb.c_2.o && (extra as Int?) != null) {
            throw GeneralSecurityException(
                "Cannot create key with ID requirement with parameters without ID requirement"
            )
        }
        // An ID of 7 under lb.c_2.l gives the bytes 01 00 00 00 07.
        val allBytes: ByteArray = when (variant) {
            lb.c_2.o -> {
                ByteArray(0)
            }

            lb.c_2.n, lb.c_2.m -> {
                ByteBuffer.allocate(5)
                    .put(0.toByte())
                    .putInt(extra as Int)
                    .array()
            }

            lb.c_2.l -> {
                ByteBuffer.allocate(5)
                    .put(1.toByte())
                    .putInt(extra as Int)
                    .array()
            }

            else -> {
                throw IllegalStateException(
                    "Unknown HmacParameters.Variant: " + (source as lb.l_2).d
                )
            }
        }
        val outputPrefix: rb.a_2 = rb.a_2.a(allBytes)
        // The result is built from the parameters and the prefix only.
        return lb.j(
            source as lb.l_2, outputPrefix
        )
    }

    /**
     * Kind 0: source holds the database, value the DaoFactory built with 9, and extra the
     * DaoStatement built with 2.
     */
    constructor(db: AppDatabase_Impl) : this(0) {
        this.source = db
        this.value = DaoFactory(db, 9)
        DaoStatement(db, 1)
        extra = DaoStatement(db, 2)
        DatabaseQuery(db, 24)
        DatabaseQuery(db, 25)
    }

    /**
     * Delegates through the Int-flags constructor, which ends with b4.a_2.b as extras.
     */
    constructor(store: ViewModelStore, factory: x0_2) : this(store, factory, 0)

    /**
     * Kind 3: the slot layout that toString prints.
     */
    constructor(
        uri: Uri, action: String?,
        mimetype: String?
    ) : this(3) {
        this.source = uri
        this.value = action
        this.extra = mimetype
    }

    /**
     * Kind 5: the lambda gets this builder itself. value is assigned before extra, so extra is
     * still null while rc.a_2.x runs.
     */
    constructor(view: View) : this(5) {
        this.source = view
        this.value = rc.a_2.x(ed.f_2.NONE, SwitchedLambda(15, this))
        this.extra = ArgumentBuilderHolder(view)
    }

    /**
     * Kind 1: these are the three slots getOrCreateViewModel reads, in the same order.
     */
    constructor(
        store: ViewModelStore,
        factory: x0_2, defaultCreationExtras: b4.b_2
    ) : this(1) {
        this.source = store
        this.value = factory
        this.extra = defaultCreationExtras
    }

    /**
     * Uses the owner's own default creation extras when it has them; otherwise b4.a_2.b is used.
     */
    constructor(
        owner: ViewModelStoreOwner,
        factory: x0_2
    ) : this(
        owner.viewModelStore,
        factory,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else b4.a_2.b
    )

    /**
     * flags is stored nowhere; the extras always default to b4.a_2.b.
     */
    constructor(
        store: ViewModelStore,
        factory: x0_2, flags: Int
    ) : this(store, factory, b4.a_2.b)

    constructor(context: Context, locationManager: LocationManager) : this(6) {
        this.extra = i.q0_2()
        this.source = context
        this.value = locationManager
    }

    /**
     * Kind 12: source is the list collectMatchConstraintWidgets refills, value is the state
     * measureWidget reuses each call, and extra is the container layoutWidget updates.
     */
    constructor(container: v2.i_2) : this(12) {
        this.source = ArrayList<v2.h_2>()
        this.value = w2.b_2()
        this.extra = container
    }

    /**
     * Throws ClassCastException if helper's fields hold other types.
     */
    constructor(helper: ConnectionHelper) : this(7) {
        this.source = c9.f_2(8)
        this.value = helper.primary as h9.i_2
        this.extra = helper.secondary as k9.c_2
    }

    constructor(
        parser: org.jsoup.parser.x_2
    ) : this(10) {
        this.source = parser
        this.extra = parser.d()
        this.value = h9.e_2(0)
    }

    /**
     * Class a.b.MyModel gives the key
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:a.b.MyModel". Local and anonymous classes
     * have a null canonicalName, so they are rejected.
     */
    fun createViewModel(kClass: Class<*>): ViewModel {
        val canonicalName: String = kClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key: String =
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        return getOrCreateViewModel(kClass, key)
    }

    /**
     * Needs a kind-1 builder. An instance stored under path is reused only if it is of kClass; a
     * missing entry fails isInstance(null) and, like a wrong-class entry, goes on to creation.
     */
    fun getOrCreateViewModel(kClass: Class<*>, path: String): ViewModel {
        val factory: x0_2? = value as x0_2?
        val store: ViewModelStore = source as ViewModelStore
        val map = store.a
        val found: ViewModel? = map.get(path) as ViewModel?
        if (kClass.isInstance(found)) {
            // A factory that is a z0_2 has its a called on each reused instance before it is
            // returned.
            val onRequery: z0_2? = if (factory is z0_2) factory else null
            if (onRequery != null) {
                onRequery.a(found!!)
            }
            return found as ViewModel
        }
        val extras = b4.c_2(extra as b4.b_2)
        // The path is put into the extras under v0_2.b so the factory can see which key it is
        // creating for.
        extras.a.put(v0_2.b, path)

        val created: ViewModel
        // AbstractMethodError comes up when the factory class lacks an implementation of g, so the
        // one-argument c is tried instead. A null factory throws NullPointerException in either
        // branch.
        created = try {
            factory!!.g(kClass, extras)
        } catch (e: AbstractMethodError) {
            factory!!.c(kClass)
        }

        // put returns the entry it replaced, such as a model of another class under the same path,
        // and that model gets b() called.
        val previous: ViewModel? = map.put(path, created) as ViewModel?
        previous?.b()
        return created
    }

    /**
     * Needs a kind-12 builder. It fills the shared state from the widget, lets measurer.b measure,
     * copies e, f, h and g back to the widget, and returns the i flag that was cleared before
     * measuring.
     */
    fun measureWidget(
        orientation: Int,
        measurer: androidx.constraintlayout.widget.i_2,
        constraintWidget: v2.h_2
    ): Boolean {
        val measureState: w2.b_2 = value as w2.b_2
        val behaviours: Array<v2.g_2> = constraintWidget.T
        val defaults: IntArray = constraintWidget.t

        measureState.a = behaviours[0]
        measureState.b = behaviours[1]
        measureState.c = constraintWidget.q()
        measureState.d = constraintWidget.k()
        measureState.i = false
        measureState.j = orientation

        val horizontalMatchDim: Boolean =
            measureState.a == v2.g_2.MATCH_CONSTRAINT
        val verticalMatchDim: Boolean =
            measureState.b == v2.g_2.MATCH_CONSTRAINT
        // Both flags test the same widget.X, so a positive X marks every MATCH_CONSTRAINT side as
        // a ratio side.
        val horizontalRatio: Boolean = (horizontalMatchDim
                && (constraintWidget.X > 0.0f))
        val verticalRatio: Boolean = (verticalMatchDim
                && (constraintWidget.X > 0.0f))

        // A side with a ratio whose default behaviour is 4 is measured as fixed
        if (horizontalRatio && (defaults[0] == 4)) {
            measureState.a = v2.g_2.FIXED
        }

        if (verticalRatio && (defaults[1] == 4)) {
            measureState.b = v2.g_2.FIXED
        }

        measurer.b(constraintWidget, measureState)

        constraintWidget.O(measureState.e)
        constraintWidget.L(measureState.f)
        constraintWidget.E = measureState.h
        constraintWidget.I(measureState.g)
        // Resetting j keeps the reused state from carrying this orientation into the next call.
        measureState.j = 0
        return measureState.i
    }

    /**
     * Both paddings are zeroed while O and L apply the size, then restored with negatives clamped
     * to 0; c0 of -5 comes back as 0 and 8 stays 8.
     */
    fun layoutWidget(
        layout: v2.i_2, optimizationLevel: Int, width: Int,
        height: Int
    ) {
        val paddingLeft: Int = layout.c0
        val paddingTop: Int = layout.d0
        layout.c0 = 0
        layout.d0 = 0
        layout.O(width)
        layout.L(height)
        if (paddingLeft < 0) {
            layout.c0 = 0
        } else {
            layout.c0 = paddingLeft
        }
        if (paddingTop < 0) {
            layout.d0 = 0
        } else {
            layout.d0 = paddingTop
        }

        // The optimization level goes to the container held in extra, which need not be the layout
        // argument, and U() then runs on it.
        val widgetContainer: v2.i_2 = extra as v2.i_2
        widgetContainer.t0 = optimizationLevel
        widgetContainer.U()
    }

    fun collectMatchConstraintWidgets(layout: v2.i_2) {
        @Suppress("UNCHECKED_CAST")
        val constraintWidgets: ArrayList<v2.h_2> =
            source as ArrayList<v2.h_2>

        // Clearing first stops widgets from earlier passes from piling up in the shared list.
        constraintWidgets.clear()
        val size: Int = layout.q0.size

        for (index in 0..<size) {
            val widget: v2.h_2 = layout.q0[index] as v2.h_2
            val behaviours: Array<v2.g_2> = widget.T

            // A widget with both sides MATCH_CONSTRAINT is still added only once; an empty q0
            // leaves the list empty, but the flag below is set anyway.
            if ((behaviours[0] == v2.g_2.MATCH_CONSTRAINT) || (behaviours[1] == v2.g_2.MATCH_CONSTRAINT)) {
                constraintWidgets.add(widget)
            }
        }

        layout.s0.b = true
    }

    /**
     * Kind 9 stores the key alias that buildAndroidKeystoreKey later reads from source; every
     * other kind stores c9.f_2(3) and the context.
     */
    constructor(context: Context, kind: Int) : this(kind) {
        when (kind) {
            9 -> {
                context.applicationContext
                this.source = "_androidx_security_master_key_"
            }

            else -> {
                this.value = c9.f_2(3)
                this.extra = context
            }
        }
    }

    companion object {
        /**
         * Starts null, and nothing in this class assigns it.
         */
        @JvmField
        var instance: ObjectBuilder? = null
    }
}
