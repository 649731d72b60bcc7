/*
 * Holds the name string of the app's custom TT_PANGOLIN permission.
 */
package top.bdz.buduozhuan;

public final class Manifest {

    public static final class permission {
        public static final String TT_PANGOLIN = "top.bdz.buduozhuan.openadsdk.permission.TT_PANGOLIN";
    }
}
