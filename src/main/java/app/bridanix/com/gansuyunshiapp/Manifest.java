/*
 * Declares two permission name strings as compile-time constants in a nested permission class,
 * namespaced with this app's package.
 */
package app.bridanix.com.gansuyunshiapp;

public  final  class Manifest {

    public static final class permission {

        /**
         * For 3 Pusher receive message
         */
        public static final String MIPUSH_RECEIVE = "app.bridanix.com.gansuyunshiapp.permission.MIPUSH_RECEIVE";

        public static final String gansuyunshiapp = "getui.permission.GetuiService.app.bridanix.com.gansuyunshiapp";

    }
}
