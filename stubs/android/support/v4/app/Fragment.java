// Stand-in for the Android Support Library's Fragment type, which Glide 3.7.0 refers to (see
// FragmentActivity here); no object is ever of this type.
package android.support.v4.app;

public class Fragment {
}
