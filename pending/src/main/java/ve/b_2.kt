package ve

abstract class b_2 {
    companion object {
        // Only checks that the instance is an a_2; nothing is looked up
        @JvmStatic
        fun a(instance: b_2, kClass: zd.c_2<*>) {
            // Throws ClassCastException if instance is any other subclass of b_2.
            instance as a_2
        }
    }
}
