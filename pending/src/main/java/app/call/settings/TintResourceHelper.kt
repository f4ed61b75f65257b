/*
 * Picks tint color lists for appcompat drawable resources and builds two kinds of drawable: the
 * rating-bar layer stack and color-filtered copies. getTintList first tests a few ids one by one,
 * then looks the id up in the id arrays that the no-argument constructor stores in the untyped
 * fields, using the companion's contains. Button ids go through createButtonTint, which pairs four
 * state sets with colors derived from theme attributes. The other two constructors put database
 * statements and adapters, or a task runner, in those same fields, so which methods work depends
 * on the constructor used.
 */
package app.call.settings

import app.compat.g_2
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.v2_2
import androidx.appcompat.widget.v_2
import androidx.appcompat.widget.y3_2
import app.network.DatabaseAdapter
import app.network.DatabaseStatement
import c3.a_2
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase_Impl
import ef.c_2
import jf.i_2

/**
 * The untyped fields hold database adapters, drawable id lists or task runner state,
 * depending on the constructor used.
 */
class TintResourceHelper {
    var messageBatchDao: Any? = null
    /**
     * database is the only val and every constructor sets it: to the database, to the task runner,
     * or to the array of three text-field drawable ids.
     */
    val database: Any
    var recordQueryDao: Any? = null
    var callQueryDao: Any? = null
    var recordUpdateDao: Any? = null
    var callBatchDao: Any? = null

    constructor(database: CallDatabase_Impl) {
        this.database = database
         recordQueryDao = DatabaseStatement(database, 20)
        recordUpdateDao = DatabaseStatement(database, 21)
         DatabaseStatement(database, 22)
        this.callQueryDao = DatabaseStatement(database, 23)
        this.messageBatchDao = DatabaseAdapter(database, 7)
         callBatchDao = DatabaseAdapter(database, 8)
    }

    /**
     * Keeps the task runner in database and puts i_2.a in callQueryDao, leaving the other fields
     * null.
     */
    constructor(taskRunner: c_2) {
        this.database = taskRunner
        callQueryDao = i_2.a
    }

    /**
     * Returns the tint for drawable id i, or null when no rule covers it. Ids are tested in a
     * fixed order and the first match wins, so an id placed in two arrays takes the earlier rule.
     * The array lookups cast the fields to IntArray, which matches the layout the no-argument
     * constructor sets up.
     */
    fun getTintList(context: Context, i: Int): ColorStateList? {
        if (i == R.drawable.abc_edit_text_material) return g_2.c(context, R.color.abc_tint_edittext)
        if (i == R.drawable.abc_switch_track_mtrl_alpha) return g_2.c(context, R.color.abc_tint_switch_track)
        if (i == R.drawable.abc_switch_thumb_material) {
            return run z@{
                val disabledStates: IntArray
                val colors = IntArray(3)
                // When the theme's colorSwitchThumbNormal gives no list, or a list that is not
                // stateful, the three colors are read one by one from attributes; otherwise the
                // disabled and default colors come from that list.
                val colorStateList = y3_2.d(context, R.attr.colorSwitchThumbNormal)
                if (colorStateList == null || !colorStateList.isStateful) {
                    disabledStates = y3_2.b
                    colors[0] = y3_2.b(context, R.attr.colorSwitchThumbNormal)
                    val activatedStates = y3_2.e
                    colors[1] = y3_2.c(context, R.attr.colorControlActivated)
                    val defaultStates = y3_2.f
                    colors[2] = y3_2.c(context, R.attr.colorSwitchThumbNormal)
                    // ColorStateList tests its state sets in array order and uses the first that
                    // matches, so the colors must stay paired by index with y3_2.b, y3_2.e and
                    // y3_2.f.
                    return@z ColorStateList(arrayOf(disabledStates, activatedStates, defaultStates), colors)
                }
                disabledStates = y3_2.b
                // getColorForState returns the given fallback 0 when the list has no entry
                // matching these states.
                colors[0] = colorStateList.getColorForState(disabledStates, 0)
                colors[1] = y3_2.c(context, R.attr.colorControlActivated)
                colors[2] = colorStateList.defaultColor
                ColorStateList(arrayOf(y3_2.b, y3_2.e, y3_2.f), colors)
            }
        }
        if (i == R.drawable.abc_btn_default_mtrl_shape) return createButtonTint(context, y3_2.c(context, R.attr.colorButtonNormal))
        // With 0 as the button color, the last entry of the list is 0 and the two middle entries
        // are a_2.b of the highlight color and 0.
        if (i == R.drawable.abc_btn_borderless_material) return createButtonTint(context, 0)
        if (i == R.drawable.abc_btn_colored_material) return createButtonTint(context, y3_2.c(context, R.attr.colorAccent))
        // Both spinner ids skip the array lookups and reach the spinner tint at the end.
        if (i != R.drawable.abc_spinner_mtrl_am_alpha && i != R.drawable.abc_spinner_textfield_background_material) {
            // Lookups run in this order: messageBatchDao, then recordUpdateDao, then callQueryDao,
            // then the seek-bar thumb id; anything else yields null.
            return if (contains(messageBatchDao as IntArray, i)) y3_2.d(context, R.attr.colorControlNormal)
            else if (contains(recordUpdateDao as IntArray, i)) g_2.c(context, R.color.abc_tint_default)
            else if (contains(callQueryDao as IntArray, i)) g_2.c(context, R.color.abc_tint_btn_checkable)
            else if (i == R.drawable.abc_seekbar_thumb_material) g_2.c(context, R.color.abc_tint_seek_thumb)
             else null
        }
        return g_2.c(context, R.color.abc_tint_spinner)
    }

    /**
     * Fills the fields with groups of drawable ids. getTintList reads only three of them:
     * messageBatchDao (tinted from colorControlNormal), recordUpdateDao (abc_tint_default) and
     * callQueryDao (the checkable button ids). database, callBatchDao and recordQueryDao hold the
     * text-field, activated and multiply-background groups.
     */
    constructor()  {
        val textFieldIds = IntArray(3)
        textFieldIds[0] = R.drawable.abc_textfield_search_default_mtrl_alpha
        textFieldIds[1] = R.drawable.abc_textfield_default_mtrl_alpha
        textFieldIds[2] = R.drawable.abc_ab_share_pack_mtrl_alpha
        database = textFieldIds
        val controlNormalIds = IntArray(7)
        controlNormalIds[0] = R.drawable.abc_ic_commit_search_api_mtrl_alpha
        controlNormalIds[1] = R.drawable.abc_seekbar_tick_mark_material
        controlNormalIds[2] = R.drawable.abc_ic_menu_share_mtrl_alpha
        controlNormalIds[3] = R.drawable.abc_ic_menu_copy_mtrl_am_alpha
        controlNormalIds[4] = R.drawable.abc_ic_menu_cut_mtrl_alpha
        controlNormalIds[5] = R.drawable.abc_ic_menu_selectall_mtrl_alpha
        controlNormalIds[6] = R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        messageBatchDao = controlNormalIds
        val activatedIds = IntArray(7)
        activatedIds[0] = R.drawable.abc_textfield_activated_mtrl_alpha
        activatedIds[1] = R.drawable.abc_textfield_search_activated_mtrl_alpha
        activatedIds[2] = R.drawable.abc_cab_background_top_mtrl_alpha
        activatedIds[3] = R.drawable.abc_text_cursor_material
        activatedIds[4] = R.drawable.abc_text_select_handle_left_mtrl
        activatedIds[5] = R.drawable.abc_text_select_handle_middle_mtrl
        activatedIds[6] = R.drawable.abc_text_select_handle_right_mtrl
        callBatchDao = activatedIds
        val multiplyBackgroundIds = IntArray(3)
        multiplyBackgroundIds[0] = R.drawable.abc_popup_background_mtrl_mult
        multiplyBackgroundIds[1] = R.drawable.abc_cab_background_internal_bg
        multiplyBackgroundIds[2] = R.drawable.abc_menu_hardkey_panel_mtrl_mult
        recordQueryDao = multiplyBackgroundIds
        val defaultTintIds = IntArray(2)
        defaultTintIds[0] = R.drawable.abc_tab_indicator_material
        defaultTintIds[1] = R.drawable.abc_textfield_search_material
        recordUpdateDao = defaultTintIds
        callQueryDao = intArrayOf(R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim)
    }


    companion object {

        /**
         * Linear scan that returns true at the first element equal to i; an empty array returns
         * false.
         */
        fun contains(
            intArray: IntArray,
            i: Int
        ): Boolean {
            for (value in intArray) {
                if (value == i) {
                    return true
                }
            }
            return false
        }


        /**
         * Builds a four-entry list for a button whose normal color is i. The first state set gets
         * the theme's colorButtonNormal, the next two get a_2.b of colorControlHighlight and i,
         * and the last gets i itself. States and colors are paired by index, so both arrays must
         * keep the same length and order.
         */
        fun createButtonTint(
            context: Context,
            i: Int
        ): ColorStateList {
            val colorControlHighlight = y3_2.c(context, R.attr.colorControlHighlight)
            val colors = IntArray(4)
            colors[0] = y3_2.b(context, R.attr.colorButtonNormal)
            val disabledStates = y3_2.b
            val pressedStates = y3_2.d
            colors[1] = a_2.b(colorControlHighlight, i)
            colors[2] = a_2.b(colorControlHighlight, i)
            colors[3] = i
            return ColorStateList(arrayOf(disabledStates, pressedStates, y3_2.c, y3_2.f), colors)
        }


        /**
         * Builds a three-layer rating drawable whose star cells are the pixel size of dimension
         * resource i. A star already held as a BitmapDrawable of exactly that size is reused; any
         * other star is drawn scaled into a new square ARGB_8888 bitmap. For example, a dimension
         * of 16 px with a star 144 px wide does not match, so the star is drawn into a new 16×16
         * bitmap.
         */
        fun createRatingDrawable(
            drawableManager: v2_2,
            context: Context,
            i: Int
        ): LayerDrawable {
            val dimensionPixelSize = context.resources.getDimensionPixelSize(i)
            val starDrawable = drawableManager.c(context, R.drawable.abc_star_black_48dp)
            val halfStarDrawable = drawableManager.c(context, R.drawable.abc_star_half_black_48dp)
            var bitmapDrawable: BitmapDrawable
            val bitmapDrawable2: BitmapDrawable
            if (starDrawable is BitmapDrawable
                && (starDrawable as BitmapDrawable).getIntrinsicWidth() == dimensionPixelSize
                && (starDrawable as BitmapDrawable).getIntrinsicHeight() == dimensionPixelSize
            ) {
                bitmapDrawable2 = starDrawable as BitmapDrawable
                // A second wrapper around the same bitmap, so the tile mode set below applies only
                // to the progress layer and not to starDrawable.
                bitmapDrawable = BitmapDrawable(bitmapDrawable2.bitmap)
            } else {
                val createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(createBitmap)
                starDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize)
                starDrawable.draw(canvas)
                bitmapDrawable = BitmapDrawable(createBitmap)
                bitmapDrawable2 = BitmapDrawable(createBitmap)
            }
            // Only the progress layer repeats horizontally, so it fills the bar's width with
            // stars.
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT)
            val layerDrawable: BitmapDrawable
            if (halfStarDrawable is BitmapDrawable
                && (halfStarDrawable as BitmapDrawable).getIntrinsicWidth() == dimensionPixelSize
                && (halfStarDrawable as BitmapDrawable).getIntrinsicHeight() == dimensionPixelSize
            ) {
                layerDrawable = halfStarDrawable as BitmapDrawable
            } else {
                val createBitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888)
                val canvas2 = Canvas(createBitmap2)
                halfStarDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize)
                halfStarDrawable.draw(canvas2)
                layerDrawable = BitmapDrawable(createBitmap2)
            }
            // Array order sets the ids below: index 0 is the background (full star, not tiled), 1
            // the secondary progress (half star), 2 the tiled progress layer.
            val drawableArr = arrayOf<Drawable>(bitmapDrawable2, layerDrawable, bitmapDrawable)
            val layerDrawable2 = LayerDrawable(drawableArr)
            layerDrawable2.setId(0, android.R.id.background)
            layerDrawable2.setId(1, android.R.id.secondaryProgress)
            layerDrawable2.setId(2, android.R.id.progress)
            return layerDrawable2
        }


        /**
         * Applies a color filter of color i to a mutated copy of drawable; a null mode falls back
         * to v_2.b.
         */
        fun tintDrawable(
            drawable: Drawable,
            i: Int,
            mode: PorterDuff.Mode?
        ) {
            var mode = mode
            // mutate gives the drawable its own state, so the filter does not alter other
            // drawables loaded from the same resource.
            val mutate = drawable.mutate()
            if (mode == null) {
                mode = v_2.b
            }
            // The filter comes from v2_2.e while the lock on v_2's class object is held, so
            // concurrent callers make that call one at a time.
            val filter: PorterDuffColorFilter = synchronized(v_2::class.java) {
                v2_2.e(i, mode)
            }
            mutate.setColorFilter(filter)
        }
    }
}
