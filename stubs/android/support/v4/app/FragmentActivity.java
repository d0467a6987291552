// Stand-in for the Android Support Library's FragmentActivity type, which Glide 3.7.0 refers to
// (Glide.with overloads, RequestManagerRetriever). The support library is not on Maven Central and
// the app uses androidx, so no object is ever of this type: Glide takes its Activity path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
