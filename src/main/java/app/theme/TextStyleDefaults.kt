/*
 * Builds one Typography a single time when the object initializes. It uses twelve bold-to-normal
 * TextStyles in the default family and fills the headline, title, body and label slots.
 * ThemedContainer passes the result to MaterialTheme.
 */
package app.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object TextStyleDefaults {
   /**
    * Assigned exactly once, in the init block below.
    */
   val textStyles: Typography

   init {
      // FontFamily.Default is the platform's default typeface.
      val family = FontFamily.Default
      // Size and line height step down together: headings use 24/32, 20/28 and 18/26. All styles
      // share one family.
      val headingLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = family, letterSpacing = 0.sp, lineHeight = 32.sp)
      val headingMedium = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = family, letterSpacing = 0.sp, lineHeight = 28.sp)
      val headingSmall = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = family, letterSpacing = 0.sp, lineHeight = 26.sp)
      // TitleLarge matches headingSmall in size, spacing and line height, and differs only by the
      // weight argument.
      val titleLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = family, letterSpacing = 0.sp, lineHeight = 26.sp)
      // titleMedium and bodyLarge share 15/22; they differ in weight and in letter spacing (0.15
      // against 0.25).
      val titleMedium = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = family, letterSpacing = 0.15.sp, lineHeight = 22.sp)
      // titleSmall, bodyMedium and labelLarge all use 13/18 and differ in weight and spacing.
      val titleSmall = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = family, letterSpacing = 0.1.sp, lineHeight = 18.sp)
      val bodyLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = family, letterSpacing = 0.25.sp, lineHeight = 22.sp)
      val bodyMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, fontFamily = family, letterSpacing = 0.25.sp, lineHeight = 18.sp)
      // bodySmall and labelMedium share 11/16; spacing is 0.4 against 0.5.
      val bodySmall = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal, fontFamily = family, letterSpacing = 0.4.sp, lineHeight = 16.sp)
      val labelLarge = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = family, letterSpacing = 0.1.sp, lineHeight = 18.sp)
      val labelMedium = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = family, letterSpacing = 0.5.sp, lineHeight = 16.sp)
      // The smallest style, 10/14. Letter spacing rises as size falls, from 0 on headings to 0.5
      // on the small labels.
      val labelSmall = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium, fontFamily = family, letterSpacing = 0.5.sp, lineHeight = 14.sp)
      // The twelve styles fill the headline, title, body and label slots; the display slots keep
      // Material's defaults.
      textStyles = Typography(
         headlineLarge = headingLarge, headlineMedium = headingMedium, headlineSmall = headingSmall,
         titleLarge = titleLarge, titleMedium = titleMedium, titleSmall = titleSmall,
         bodyLarge = bodyLarge, bodyMedium = bodyMedium, bodySmall = bodySmall,
         labelLarge = labelLarge, labelMedium = labelMedium, labelSmall = labelSmall,
      )
   }
}
