// Stand-in for the uk.lgl mod-menu loader called at MainActivity start: not the real library; Start
// does nothing here.
package uk.lgl;

import android.content.Context;

public class MainActivity {
    public static void Start(Context context) {
    }
}
