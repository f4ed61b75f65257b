/*
 * Builds the app's two fixed color palettes, light and dark, once at class initialization from
 * ColorTokens, plus a shared paletteMaterial object seeded with DefaultAppColors.INSTANCE.
 * ThemedContainer picks one palette by theme and passes it to paletteMaterial.a.
 */
package app.theme;

import e1.e0_2;

import app.task.coroutine.k2_2;

public abstract class AppColorPalettes {
   public static final AppColors lightPalette;
   public static final AppColors darkPalette;
   public static final k2_2 paletteMaterial;

   static {
      // Arguments are positional in AppColors constructor order; several light slots reuse a
      // token, such as lightDivider for divider, reasoningBorder, toolResultBorder and
      // timelineConnector, and lightPageBg for both pageBg and topBarBg.
      lightPalette = new AppColors(ColorTokens.lightPageBg, ColorTokens.lightCardBg, ColorTokens.lightTextPrimary, ColorTokens.lightTextSecondary, ColorTokens.lightTextHint, ColorTokens.lightIconDefault, ColorTokens.lightDivider, ColorTokens.lightPrimary, ColorTokens.lightUserBubbleBg, ColorTokens.lightInputBorder, ColorTokens.groupLabel, ColorTokens.lightFillSecondary, ColorTokens.lightSliderTrackBg, ColorTokens.dangerText, ColorTokens.lightPageBg, ColorTokens.lightDialogBg, ColorTokens.lightTextDescription, ColorTokens.lightCardBg, ColorTokens.lightDivider, ColorTokens.lightToolResultBg, ColorTokens.lightDivider, ColorTokens.lightWeakText, ColorTokens.lightTextSecondary, ColorTokens.lightToolDivider, ColorTokens.lightChevronIcon, ColorTokens.lightDivider, ColorTokens.lightToolResultBg, ColorTokens.lightTextDescription, e0_2.c(2583691263L));
      // Dark palette follows the same order but has its own darkTopBarBg; groupLabel, dangerText
      // and the shimmerHighlight value are identical to the light palette's.
      darkPalette = new AppColors(ColorTokens.darkPageBg, ColorTokens.darkCardBg, ColorTokens.darkTextPrimary, ColorTokens.darkTextSecondary, ColorTokens.darkTextHint, ColorTokens.darkIconDefault, ColorTokens.darkDivider, ColorTokens.darkPrimary, ColorTokens.darkUserBubbleBg, ColorTokens.darkInputBorder, ColorTokens.groupLabel, ColorTokens.darkFillSecondary, ColorTokens.darkSliderTrackBg, ColorTokens.dangerText, ColorTokens.darkTopBarBg, ColorTokens.darkDialogBg, ColorTokens.darkTextDescription, ColorTokens.darkCardBg, ColorTokens.darkReasoningBorder, ColorTokens.darkToolResultBg, ColorTokens.darkReasoningBorder, ColorTokens.darkTextHint, ColorTokens.darkTextSecondary, ColorTokens.darkReasoningBorder, ColorTokens.darkChevronIcon, ColorTokens.darkReasoningBorder, ColorTokens.darkToolResultBg, ColorTokens.darkTextDescription, e0_2.c(2583691263L));
      // Built from DefaultAppColors.INSTANCE rather than from either palette above.
      paletteMaterial = new k2_2(DefaultAppColors.INSTANCE);
   }
}
