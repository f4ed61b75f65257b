package app.theme;

import b2.a0_2;

import g2.b_2;
import g2.k_2;
import g2.p_2;

import app.call.ui.v7_2;

public abstract class TextStyleDefaults {
   public static final v7_2 textStyles;

   static {
      b_2 family = p_2.a;
      // Size and line height step down together: headings use 24/32, 20/28 and 18/26. All styles
      // share one family and the same trailing int.
      a0_2 headingLarge = new a0_2(0L, ua.e_2.D(24), k_2.p, family, ua.e_2.D(0), ua.e_2.D(32), 16645977);
      a0_2 headingMedium = new a0_2(0L, ua.e_2.D(20), k_2.p, family, ua.e_2.D(0), ua.e_2.D(28), 16645977);
      a0_2 headingSmall = new a0_2(0L, ua.e_2.D(18), k_2.p, family, ua.e_2.D(0), ua.e_2.D(26), 16645977);
      // TitleLarge matches headingSmall in size, spacing and line height, and differs only by the
      // weight argument.
      a0_2 titleLarge = new a0_2(0L, ua.e_2.D(18), k_2.o, family, ua.e_2.D(0), ua.e_2.D(26), 16645977);
      a0_2 titleMedium = new a0_2(0L, ua.e_2.D(15), k_2.o, family, ua.e_2.C(0.15), ua.e_2.D(22), 16645977);
      a0_2 titleSmall = new a0_2(0L, ua.e_2.D(13), k_2.o, family, ua.e_2.C(0.1), ua.e_2.D(18), 16645977);
      a0_2 bodyLarge = new a0_2(0L, ua.e_2.D(15), k_2.m, family, ua.e_2.C(0.25), ua.e_2.D(22), 16645977);
      a0_2 bodyMedium = new a0_2(0L, ua.e_2.D(13), k_2.m, family, ua.e_2.C(0.25), ua.e_2.D(18), 16645977);
      a0_2 bodySmall = new a0_2(0L, ua.e_2.D(11), k_2.m, family, ua.e_2.C(0.4), ua.e_2.D(16), 16645977);
      a0_2 labelLarge = new a0_2(0L, ua.e_2.D(13), k_2.n, family, ua.e_2.C(0.1), ua.e_2.D(18), 16645977);
      a0_2 labelMedium = new a0_2(0L, ua.e_2.D(11), k_2.n, family, ua.e_2.C(0.5), ua.e_2.D(16), 16645977);
      a0_2 labelSmall = new a0_2(0L, ua.e_2.D(10), k_2.n, family, ua.e_2.C(0.5), ua.e_2.D(14), 16645977);
      // Twelve styles are passed positionally, so their order here must match the parameters of
      // v7_2.
      textStyles = new v7_2(headingLarge, headingMedium, headingSmall, titleLarge, titleMedium, titleSmall, bodyLarge, bodyMedium, bodySmall, labelLarge, labelMedium, labelSmall, 7);
   }
}
