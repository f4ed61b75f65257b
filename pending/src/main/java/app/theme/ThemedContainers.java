/*
 * Applies the app theme around composed content: ThemedContainer settles light or dark, picks the
 * matching color scheme and AppColors palette, hands the host View and theme flag to a StateAction
 * outside edit mode, and renders content inside both. lightStyle and darkStyle are built once at
 * class load.
 */
package app.theme;

import android.view.View;

import app.core.StateAction;

import app.ui.compose3.ComposeLambda;

import app.util5.AppUtils;

import app.call.ui.d2_2;
import app.call.ui.k1_2;
import app.call.ui.n1_2;

import app.task.coroutine.l1_2;
import app.task.coroutine.o;
import app.task.coroutine.p_2;

import app.platform.s0_2;

public abstract class ThemedContainers {
   public static final k1_2 lightStyle;
   public static final k1_2 darkStyle;

   public static final void ThemedContainer(boolean darkTheme, u0.a_2 content, o composer, int changed) {
      composer.R(-850569188);
      // With changed 16, (16 | 2) & 91 is 18, so the body is skipped when composer.z() is true;
      // with changed 0 the result is 2, so the body runs.
      if (((changed | 2) & 91) == 18 && composer.z()) {
         composer.L();
      } else {
         composer.N();
         // The darkTheme argument is kept only when bit 0 of changed is set and composer.y() is
         // false; otherwise AppUtils.isDarkTheme replaces it, so the passed value is ignored.
         if ((changed & 1) != 0 && !composer.y()) {
            composer.L();
         } else {
            darkTheme = AppUtils.isDarkTheme(composer);
         }

         composer.s();
         k1_2 colorScheme;
         if (darkTheme) {
            colorScheme = darkStyle;
         } else {
            colorScheme = lightStyle;
         }

         View view = (View)composer.k(s0_2.f);
         composer.Q(1276062724);
         // isInEditMode is true in layout preview tools, where the StateAction is not handed to
         // p_2.h.
         if (!view.isInEditMode()) {
            p_2.h(new StateAction(view, darkTheme, 3), composer);
         }

         composer.r(false);
         AppColors colors;
         if (darkTheme) {
            colors = AppColorPalettes.darkPalette;
         } else {
            colors = AppColorPalettes.lightPalette;
         }

         p_2.a(AppColorPalettes.paletteMaterial.a(colors), u0.f_2.b(composer, -884458276, new ComposeLambda(13, colorScheme, content)), composer, 48);
      }

      l1_2 scope = composer.t();
      // Saves darkTheme, content and changed in the scope's d field through d2_2; darkTheme here
      // is the value after the isDarkTheme step.
      if (scope != null) {
         scope.d = new d2_2(darkTheme, content, changed);
      }

   }

   static {
      // The light scheme comes from the n1_2.e factory with ColorTokens and a trailing literal;
      // the dark one is built directly, mixing ColorTokens with l0.c_2 values.
      lightStyle = n1_2.e(ColorTokens.lightSchemePrimary, ColorTokens.lightSchemeOnPrimary, ColorTokens.lightSchemePrimaryContainer, ColorTokens.lightSchemePrimary, ColorTokens.schemeSecondary, ColorTokens.lightSchemeOnPrimary, ColorTokens.lightSchemeBackground, ColorTokens.lightSchemePrimary, ColorTokens.lightSchemeOnPrimary, ColorTokens.lightSchemePrimary, ColorTokens.lightSchemeSurfaceVariant, ColorTokens.lightSchemeOnSurfaceVariant, ColorTokens.lightSchemePrimary, ColorTokens.lightSchemeOnPrimary, ColorTokens.schemeError, ColorTokens.lightSchemeOnPrimary, ColorTokens.lightSchemeOutline, ColorTokens.lightSchemeOutlineVariant, -217571440);
      darkStyle = new k1_2(ColorTokens.darkSchemePrimary, ColorTokens.darkSchemeOnPrimary, ColorTokens.darkSchemePrimaryContainer, ColorTokens.darkSchemePrimary, l0.c_2.b, ColorTokens.schemeSecondary, ColorTokens.darkSchemeOnPrimary, l0.c_2.h, l0.c_2.d, l0.c_2.p, l0.c_2.e, l0.c_2.q, l0.c_2.f, ColorTokens.darkSchemeOnPrimary, ColorTokens.darkSchemePrimary, ColorTokens.darkSchemeOnPrimary, ColorTokens.darkSchemePrimary, ColorTokens.darkSchemeSurfaceVariant, ColorTokens.darkSchemeOnSurfaceVariant, ColorTokens.darkSchemePrimary, ColorTokens.darkSchemePrimary, ColorTokens.darkSchemeOnPrimary, ColorTokens.schemeError, ColorTokens.darkSchemePrimary, l0.c_2.a, l0.c_2.c, ColorTokens.darkSchemeOutline, ColorTokens.darkSchemeOutlineVariant, l0.c_2.g, l0.c_2.i, l0.c_2.o, l0.c_2.j, l0.c_2.k, l0.c_2.l, l0.c_2.m, l0.c_2.n);
   }
}
